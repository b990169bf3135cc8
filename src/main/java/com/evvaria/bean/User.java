/*
 * User account record: id, login name, nickname, sex, avatar, address, contact, registration time,
 * age, mobile number and two payment account names. An Order holds one for the seller and one for
 * the buyer. ActivityPlaceList reads the logged-in user's id to tag its update request.
 */
package com.evvaria.bean;

import java.io.Serializable;

public class User implements Serializable {
	public int id;
	public String username;
	public String nickname;
	public int sex;
	public String headUrl;
	public String address;
	public String contact;
	public String registeTime;
	public int age;
	public String mobilenum;
	/**
	 * alipay and weixin start as empty strings, so an account that was never set reads as "" and
	 * not null.
	 */
	public String alipay = "";
	public String weixin = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * username can be set but has no getter.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/**
	 * address has a getter but no setter.
	 */
	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getRegisteTime() {
		return registeTime;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getMobilenum() {
		return mobilenum;
	}

	public void setMobilenum(String mobilenum) {
		this.mobilenum = mobilenum;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
}

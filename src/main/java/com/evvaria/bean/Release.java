/*
 * A posted request (need) with its author, type, size, description, price, bid count, state, time
 * and images. An Order can point to one through its release field. Setters cover what a poster
 * fills in, plus id and userID. Bid count, state and time are only read.
 */
package com.evvaria.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Release implements Serializable {
	public int id;
	public int userID;
	public User user;
	public int type;
	public int width;
	public int height;
	public String need;
	public String needDetail;
	public float price;
	public int bidCount;
	/**
	 * Same state numbering as Order.orderState; read-only through accessors.
	 */
	public int orderState;
	public String releaseTime;
	/**
	 * Created empty and returned as the live list, so callers can add images directly.
	 */
	public ArrayList<Image> imageList = new ArrayList<Image>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * userID has a setter but no getter; it is read only through the public field.
	 */
	public void setUserID(int userID) {
		this.userID = userID;
	}

	public User getUser() {
		return user;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getNeed() {
		return need;
	}

	public void setNeed(String need) {
		this.need = need;
	}

	public String getNeedDetail() {
		return needDetail;
	}

	public void setNeedDetail(String needDetail) {
		this.needDetail = needDetail;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getBidCount() {
		return bidCount;
	}

	public int getOrderState() {
		return orderState;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public ArrayList<Image> getImageList() {
		return imageList;
	}
}

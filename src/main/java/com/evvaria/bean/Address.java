/*
 * Serializable record of a delivery address: receiver, phone, district, address line, zip code and
 * an isDefault flag, all read through getters. It also holds selected, the only field with a
 * setter and so the one that changes after the object is filled.
 */
package com.evvaria.bean;

import java.io.Serializable;

public class Address implements Serializable {
	public int id;
	public String receiveName;
	public String mobileNum;
	public String district;
	public String address;
	public String zipCode;
	public boolean isDefault;
	public boolean selected;

	public int getId() {
		return id;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

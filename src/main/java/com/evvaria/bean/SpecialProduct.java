/*
 * One product shown inside a Special, with its own display name, description and commendImg.
 * commendImg defaults to an empty string rather than null.
 */
package com.evvaria.bean;

public class SpecialProduct {
	public Product product;
	public String productName;
	public String productDesc;
	public String commendImg = "";

	public Product getProduct() {
		return product;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getCommendImg() {
		return commendImg;
	}
}

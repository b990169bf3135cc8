/*
 * Order record used by both the buyer's and the seller's lists: ids, price, state, both users, the
 * Product or Release it came from, the address, the logistics and three time stamps. All fields
 * are public and filled by direct assignment. Only orderState has a setter, so it is the one value
 * screens are expected to change after loading.
 */
package com.evvaria.bean;

import java.io.Serializable;

public class Order implements Serializable {
	public int id;
	public String orderID;
	/**
	 * Index into PayManager's status text tables, 0 to 6; any other value makes getPayStatus
	 * return an empty string.
	 */
	public int orderState;
	public float orderPrice;
	public int type;
	public int sellerID;
	public User seller;
	public User buyer;
	public Product product;
	public Release release;
	public Address address;
	public Logistics logistics;
	/**
	 * Empty, not null, until a message is assigned.
	 */
	public String orderMsg = "";
	public String createTime;
	public String payTime;
	public String receiveTime;

	public int getId() {
		return id;
	}

	public String getOrderID() {
		return orderID;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public float getOrderPrice() {
		return orderPrice;
	}

	public int getType() {
		return type;
	}

	public int getSellerID() {
		return sellerID;
	}

	public User getSeller() {
		return seller;
	}

	public User getBuyer() {
		return buyer;
	}

	public Product getProduct() {
		return product;
	}

	public Release getRelease() {
		return release;
	}

	public Address getAddress() {
		return address;
	}

	public Logistics getLogistics() {
		return logistics;
	}

	public String getOrderMsg() {
		return orderMsg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}
}

/*
 * Shipping record: carrier, dispatch number, creation time and delivery Address. It is
 * Serializable so it can be stored inside a serialized Order.
 */
package com.evvaria.bean;

import java.io.Serializable;

public class Logistics implements Serializable {
	public String logistics;
	public String sendOrder;
	public String createTime;
	public Address address;

	public String getLogistics() {
		return logistics;
	}

	public String getSendOrder() {
		return sendOrder;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Address getAddress() {
		return address;
	}
}

/*
 * One bid: the bidder's userID and User, and the desc text that BidAdapter shows.
 */
package com.evvaria.bean;

public class Bid {
	public int userID;
	public User user;
	public String desc;

	public int getUserID() {
		return userID;
	}

	public User getUser() {
		return user;
	}

	public String getDesc() {
		return desc;
	}
}

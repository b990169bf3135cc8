/*
 * Holds one user's comment on a product: ids, author name, text and creation time, read through
 * getters. The Rating is created with the object, so getRating returns a live instance, never
 * null, unless the field is reassigned.
 */
package com.evvaria.bean;

public class Comment {
	public int id;
	public int userID;
	public int productID;
	public String userName;
	public String comment;
	public String createTime;
	public Rating rating = new Rating();

	public int getId() {
		return id;
	}

	public int getUserID() {
		return userID;
	}

	public int getProductID() {
		return productID;
	}

	public String getUserName() {
		return userName;
	}

	public String getComment() {
		return comment;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Rating getRating() {
		return rating;
	}
}

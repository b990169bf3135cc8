/*
 * Plain holder of userID, info and stylePrize, with a getter for each and no setters.
 */
package com.evvaria.bean;

public class ApplyArtistInfo {
	public int userID;
	public String info;
	public String stylePrize;

	public int getUserID() {
		return userID;
	}

	public String getInfo() {
		return info;
	}

	public String getStylePrize() {
		return stylePrize;
	}
}

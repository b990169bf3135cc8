/*
 * Artwork product record: owner, name, description, writer, price, size, type, images, view,
 * comment and like counters, upload data, a shop link and an optional Advertisement. VideoPage
 * reads its id to request the product's videos. Setters cover only the descriptive fields an
 * editor changes. Counters, images and ids are set through the public fields.
 */
package com.evvaria.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
	public int id;
	public int userID;
	public User user;
	public String productName;
	/**
	 * Starts as an empty string, so a product without a description reads as "" rather than null.
	 */
	public String productInfo = "";
	public String writerName;
	public float price;
	public int width;
	public int height;
	public int type;
	public String homeImg;
	public String commendImg;
	/**
	 * Created empty, so getImageList does not return null while the field stays untouched. The
	 * getter hands out this same list, so adding to the result changes the product.
	 */
	public ArrayList<Image> imageList = new ArrayList<Image>();
	public int viewCount;
	public int commentCount;
	public int likeCount;
	public String uploadTime;
	public int uploadType;
	public String weidianurl;
	public Advertisement advertisement;
	/**
	 * UI selection flag kept on the record itself. Its accessors are named getIsSelected and
	 * setIsSelected, not isSelected.
	 */
	public boolean isSelected;

	public int getId() {
		return id;
	}

	public int getUserID() {
		return userID;
	}

	public User getUser() {
		return user;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public String getWriterName() {
		return writerName;
	}

	public void setWriterName(String writerName) {
		this.writerName = writerName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHomeImg() {
		return homeImg;
	}

	public String getCommendImg() {
		return commendImg;
	}

	public ArrayList<Image> getImageList() {
		return imageList;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public int getUploadType() {
		return uploadType;
	}

	public String getWeidianurl() {
		return weidianurl;
	}

	public void setWeidianurl(String weidianurl) {
		this.weidianurl = weidianurl;
	}

	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

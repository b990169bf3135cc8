/*
 * A themed collection with a name, description, image, optional video link, type and comment
 * count. videoUrl starts empty, so a collection without a video reads as "" instead of null.
 */
package com.evvaria.bean;

import java.io.Serializable;

public class Special implements Serializable {
	public int id;
	public String specialName;
	public String specialDesc;
	public String specialImg;
	public String videoUrl = "";
	public int type;
	public int commentCount;

	public int getId() {
		return id;
	}

	public String getSpecialName() {
		return specialName;
	}

	public String getSpecialDesc() {
		return specialDesc;
	}

	public String getSpecialImg() {
		return specialImg;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getType() {
		return type;
	}

	public int getCommentCount() {
		return commentCount;
	}
}

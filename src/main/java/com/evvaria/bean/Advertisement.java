/*
 * Serializable holder for advType, advSpecialID and advUrl, each read through a getter.
 */
package com.evvaria.bean;

import java.io.Serializable;

public class Advertisement implements Serializable {
	public int advType;
	public int advSpecialID;
	public String advUrl;

	public int getAdvType() {
		return advType;
	}

	public int getAdvSpecialID() {
		return advSpecialID;
	}

	public String getAdvUrl() {
		return advUrl;
	}
}

/*
 * Stand-in for the Tencent QQ open SDK (not served): the session of one Tencent instance; its openid is set
 * by a successful login and cleared by logout.
 */
package com.tencent.connect.auth;

public class QQToken {
	private String openId;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}

/*
 * Pairs a sender's user name with one message text, read through getters.
 */
package com.evvaria.bean;

public class UserMessage {
	public String msgUserName;
	public String message;

	public String getMsgUserName() {
		return msgUserName;
	}

	public String getMessage() {
		return message;
	}
}

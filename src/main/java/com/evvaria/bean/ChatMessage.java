/*
 * Chat message record. ChatMessageAdapter compares senderID with the logged-in user's id and
 * unescapes message before display.
 */
package com.evvaria.bean;

public class ChatMessage {
	public int id;
	public int senderID;
	public String message;
	public String sendTime;

	public int getId() {
		return id;
	}

	public int getSenderID() {
		return senderID;
	}

	public String getMessage() {
		return message;
	}

	public String getSendTime() {
		return sendTime;
	}
}

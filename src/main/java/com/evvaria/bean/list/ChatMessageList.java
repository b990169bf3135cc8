/*
 * Wrapper holding a list of ChatMessage beans; it carries no retcode.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.ChatMessage;

import java.util.ArrayList;

public class ChatMessageList {
    public ArrayList<ChatMessage> messageList;
}

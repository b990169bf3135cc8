/*
 * Response bean pairing BaseBean's retcode with a list of UserMessage entries.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.UserMessage;

import java.util.ArrayList;

public class MessageList extends BaseBean {
    public ArrayList<UserMessage> messageList;
}

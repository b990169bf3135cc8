/*
 * Response bean pairing BaseBean's retcode with a list of User entries.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.User;

import java.util.ArrayList;

public class UserList extends BaseBean {
    public ArrayList<User> userList;
}

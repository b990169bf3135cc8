/*
 * Response bean pairing BaseBean's retcode with a list of Comment entries.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.Comment;

import java.util.ArrayList;

public class CommentList extends BaseBean {
    public ArrayList<Comment> commentList;
}

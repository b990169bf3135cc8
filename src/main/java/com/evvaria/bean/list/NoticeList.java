/*
 * Response bean pairing BaseBean's retcode with a list of Notice entries.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.Notice;

import java.util.ArrayList;

public class NoticeList extends BaseBean {
    public ArrayList<Notice> noticeList;
}

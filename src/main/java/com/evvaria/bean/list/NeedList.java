/*
 * Response bean with retcode and a list of Release entries, named needList.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.Release;

import java.util.ArrayList;

public class NeedList extends BaseBean {
    public ArrayList<Release> needList;
}

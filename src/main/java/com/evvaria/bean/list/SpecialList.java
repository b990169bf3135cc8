/*
 * Response bean pairing BaseBean's retcode with a list of Special entries.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.Special;

import java.util.ArrayList;

public class SpecialList extends BaseBean {
    public ArrayList<Special> specialList;
}

/*
 * Response bean pairing BaseBean's retcode with a list of Bid entries.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.Bid;

import java.util.ArrayList;

public class BidList extends BaseBean {
    public ArrayList<Bid> bidList;
}

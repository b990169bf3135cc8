/*
 * Wrapper holding a list of Order beans; unlike most lists here, no retcode.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.Order;

import java.util.ArrayList;

public class OrderList {
    public ArrayList<Order> orderList;
}

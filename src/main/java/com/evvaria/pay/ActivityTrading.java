/*
 * Same order screen as ActivityMyOrder; the instance initializer sets isSeller before onCreate
 * reads it.
 */
package com.evvaria.pay;

/**
 * 我的交易: 作为卖家的全部订单
 */
public class ActivityTrading extends ActivityMyOrder {
	{
		isSeller = true;
	}
}

/*
 * Static helpers for orders: an order number built from time and a random part, status text by
 * state and role, a state update reported to a Handler, an Alipay payment, and a parser for the
 * payment result string. Both network calls block. Each runs on a new Thread, and only the Handler
 * message comes back to the caller's thread.
 */
package com.evvaria.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.bean.Order;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 订单与支付: 订单号, 状态文字, 状态更新, 支付宝支付
 */
public class PayManager {

	/**
	 * Partner and seller ids put into every payment request built by payAli.
	 */
	private static final String ALIPAY_PARTNER = "ALIPAY_PARTNER_PLACEHOLDER";
	private static final String ALIPAY_SELLER = "ALIPAY_SELLER_PLACEHOLDER";

	// 订单状态 0..6 的文字, 买家与卖家
	private static final int[] BUYER_STATUS = { R.string.order_state_unpaid, R.string.order_state_paid,
			R.string.order_state_sent, R.string.order_state_received, R.string.order_state_done,
			R.string.order_state_closed, R.string.order_state_deposit };
	/**
	 * Indexed by the same states as BUYER_STATUS. Both arrays must stay the same length, because
	 * getPayStatus checks the range against BUYER_STATUS only.
	 */
	private static final int[] SELLER_STATUS = { R.string.order_state_seller_unpaid,
			R.string.order_state_seller_paid, R.string.order_state_seller_sent, R.string.order_state_received,
			R.string.order_state_done, R.string.order_state_closed, R.string.order_state_seller_deposit };

	// 订单号: 时间加四位随机数
	public static String getOutTradeNo() {
		// A 14-digit time stamp followed by nextInt(9000) + 1000, a value from 1000 to 9999,
		// giving 18 characters. Two numbers made in the same second differ only by chance in the
		// last four digits.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ (1000 + new Random().nextInt(9000));
	}

	public static String getPayStatus(int orderState, boolean isSeller) {
		// Example: state -1 or 7 gives ""; state 3 gives the same received text for either role.
		if (orderState < 0 || orderState >= BUYER_STATUS.length) {
			return "";
		}
		return StringUtils.getString((isSeller ? SELLER_STATUS : BUYER_STATUS)[orderState]);
	}

	/**
	 * Posts the order's new state (reqType 62) on a worker thread. The reply goes to handler as what 2
	 * (RESULT_CONFIRM_RECEIVE) for state 4, else what 1 (RESULT_CANCEL_ORDER), with obj = the reply text,
	 * arg1 = flag (1 = delete the order, sent as isDelete) and arg2 = the order's id.
	 */
	public static void postUpdate(final int flag, final Order order, final Handler handler, final int state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Keys and values pair by position.
				String[] key = { "order_id", "order_status", "isDelete" };
				String[] value = { order.getOrderID(), state + "", flag + "" };
				Message msg = Message.obtain();
				// A blocking post; whatever HttpUtil returns becomes msg.obj.
				msg.obj = HttpUtil.doPost(key, value, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_UPDATE_ORDER_STATUS);
				msg.what = state == 4 ? PageOrderList.RESULT_CONFIRM_RECEIVE : PageOrderList.RESULT_CANCEL_ORDER;
				msg.arg1 = flag;
				msg.arg2 = order.getId();
				// The message is handled on the handler's own thread, usually the one that created
				// it.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Pays with Alipay off the main thread; the result string comes back to handler as what 1.
	 */
	public static void payAli(String info, float price, final Activity activity, final Handler handler,
			String orderID) {
		// Each field is key="value", joined by &. The price uses two decimals in Locale.US, so
		// 12.5 becomes "12.50" with a dot on any device locale.
		final String orderInfo = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_SELLER
				+ "\"&out_trade_no=\"" + orderID + "\"&subject=\"" + info + "\"&body=\"" + info
				+ "\"&total_fee=\"" + String.format(Locale.US, "%.2f", price)
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				// PayTask.pay blocks until the payment flow ends, so it runs on this worker
				// thread.
				msg.obj = new PayTask(activity).pay(orderInfo, true);
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 支付结果 k="v"&k2="v2" 的各项
	public static Map<String, String> getResult(String result) {
		Map<String, String> map = new HashMap<String, String>();
		// Splits on & and then at the first =, so a value may contain = but not &.
		for (String pair : StringUtils.getString(result).split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 skips pieces that have no = or an empty key.
			if (eq > 0) {
				// Strips one leading and one trailing quote. For example, memo="abc" maps memo to
				// abc.
				map.put(pair.substring(0, eq), pair.substring(eq + 1).replaceAll("^\"|\"$", ""));
			}
		}
		return map;
	}
}

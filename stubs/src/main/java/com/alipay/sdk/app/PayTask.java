/*
 * Stand-in for the Alipay SDK (not served; there is no Alipay to pay with): pay answers at once with the result
 * string of a user cancel, resultStatus={6001};memo={用户取消};result={}, unless a test's setTestPaid(true) made
 * it answer paid: resultStatus={9000};memo={};result={<orderInfo>&success="true"}. Callers run it off the
 * main thread, as with the real SDK.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean testPaid;

	/** Test hook: true makes the next payments answer paid; false (the default) answers unpaid. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/**
	 * The activity is ignored here, while Alipay's PayTask uses it to open its payment screen.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}

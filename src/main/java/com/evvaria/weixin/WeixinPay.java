/*
 * Payment follows the same pattern as WeixinHelper. regToWx binds a pay screen and registers the
 * same app id, pay remembers the order and sends a PayReq, and onResp reports success for that
 * order or shows a cancel toast.
 */
package com.evvaria.weixin;

import com.evvaria.R;
import com.evvaria.pay.ActivityPay;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付: 支付成功后交给支付界面更新订单
 */
public class WeixinPay implements IWXAPIEventHandler {

	private static WeixinPay weixinPay;
	private IWXAPI api;
	private ActivityPay payActivity;
	private String orderID;

	public static WeixinPay getInstance() {
		if (weixinPay == null) {
			weixinPay = new WeixinPay();
		}
		return weixinPay;
	}

	public void regToWx(ActivityPay activity) {
		payActivity = activity;
		api = WXAPIFactory.createWXAPI(activity, WeixinHelper.APP_ID);
		api.registerApp(WeixinHelper.APP_ID);
		// 微信的回复交给 onResp
		api.handleIntent(activity.getIntent(), this);
	}

	/**
	 * body and price make the prepay order of WeChat's merchant service, which gives prepayId and
	 * sign; this app has no such service, so the request goes without them.
	 */
	public void pay(String orderID, String body, float price) {
		// Kept so onResp can name the order; a second pay before the answer arrives overwrites it.
		this.orderID = orderID;
		PayReq req = new PayReq();
		req.appId = WeixinHelper.APP_ID;
		// The order ID doubles as the nonce.
		req.nonceStr = orderID;
		// Seconds since the epoch as text: 12345678 ms gives "12345".
		req.timeStamp = System.currentTimeMillis() / 1000 + "";
		req.packageValue = "Sign=WXPay";
		api.sendReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			payActivity.handleWeixinPaySuccess(orderID);
		} else {
			// Every non-OK result, failures included, shows the cancel message.
			UIUtils.showToast(StringUtils.getString(R.string.user_cancel_pay), payActivity);
		}
	}
}

/*
 * Stand-in for the WeChat open SDK (not served; there is no WeChat app): makes the IWXAPI handle. sendReq
 * answers on the main looper to the handler given to handleIntent (none given: sendReq returns false): a SendAuth.Req with a SendAuth.Resp
 * carrying errCode 0 and the openid a test handed in (setTestOpenId), else ERR_USER_CANCEL; a PayReq with a
 * BaseResp whose errCode is 0 only after a test's setTestPaid(true), else ERR_USER_CANCEL (unpaid).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static String testOpenId;
	private static boolean testPaid;

	/** Test hook: the openid the next sign-ins answer with; null (the default) makes them answer a cancel. */
	public static void setTestOpenId(String openId) {
		testOpenId = openId;
	}

	/** Test hook: true makes the next pay requests answer paid; false (the default) answers unpaid. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/**
	 * appId is ignored here, while the SDK keeps it for its requests.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				this.handler = handler;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				final IWXAPIEventHandler h = handler;
				final BaseResp resp;
				if (h == null) {
					return false;
				} else if (req instanceof SendAuth.Req) {
					resp = new SendAuth.Resp();
					resp.openId = testOpenId;
					resp.errCode = testOpenId != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				} else if (req instanceof PayReq) {
					resp = new BaseResp();
					resp.errCode = testPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				} else {
					return false;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						h.onResp(resp);
					}
				});
				return true;
			}
		};
	}
}

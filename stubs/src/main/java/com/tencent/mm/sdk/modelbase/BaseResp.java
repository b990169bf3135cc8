/*
 * Stand-in for the WeChat open SDK (not served): an answer handed to IWXAPIEventHandler.onResp; errCode 0 is
 * success, openId names the signed-in WeChat user of a successful sign-in.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		/**
		 * The SDK also defines further codes, such as ERR_COMM and ERR_AUTH_DENIED.
		 */
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String openId;
}

/*
 * Stand-in for the WeChat open SDK (not served): receives the answers of IWXAPI.sendReq on the main looper.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	/**
	 * There is no onReq here, unlike the SDK's handler.
	 */
	void onResp(BaseResp resp);
}

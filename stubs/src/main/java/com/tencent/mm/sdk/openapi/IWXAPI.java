/*
 * Stand-in for the WeChat open SDK (not served): the app's handle on WeChat. There is no WeChat app to come
 * back through an entry Activity, so the answers of sendReq go to the handler last given to handleIntent
 * (the intent itself is not read).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

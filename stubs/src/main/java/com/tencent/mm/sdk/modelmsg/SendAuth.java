/*
 * Stand-in for the WeChat open SDK (not served): the sign-in request and its answer. The stand-in has no token
 * server to trade a code for an openid, so the answer carries the openid itself (BaseResp.openId).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
	}
}

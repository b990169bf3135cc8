/*
 * Stand-in for the WeChat open SDK (not served): a WeChat Pay request (the fields WeixinPay fills); the
 * stand-in answers it with a BaseResp, unpaid unless a test set it paid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	/**
	 * The partnerId, prepayId and sign fields of the SDK's PayReq are missing here.
	 */
	public String appId, nonceStr, timeStamp, packageValue;
}

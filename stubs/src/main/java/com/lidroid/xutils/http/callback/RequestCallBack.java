/*
 * Stand-in for xUtils' RequestCallBack (xUtils is not served): what com.evvaria.utils.HttpUtil.loadData
 * calls on the main thread with the reply or the failure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/**
	 * Progress hooks such as onStart and onLoading are missing here, unlike in xUtils.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

/*
 * Stand-in for the Tencent QQ open SDK (not served): receives the answers of Tencent.login and
 * UserInfo.getUserInfo on the main looper.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

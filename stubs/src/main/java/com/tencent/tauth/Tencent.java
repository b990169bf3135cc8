/*
 * Stand-in for the Tencent QQ open SDK (not served; there is no QQ app to sign in with): login answers on the
 * main looper with {"openid":<id>} only when a test handed an openid in through setTestOpenId, else onCancel.
 * The session is valid from that answer until logout.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {
	private static String testOpenId;
	private QQToken token = new QQToken();

	/** Test hook: the openid the next logins answer with; null (the default) makes them answer a cancel. */
	public static void setTestOpenId(String openId) {
		testOpenId = openId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Only the openid counts here, while the QQ SDK also needs an unexpired access token.
	 */
	public boolean isSessionValid() {
		return token.getOpenId() != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = testOpenId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onCancel();
				} else {
					token.setOpenId(openId);
					listener.onComplete(new JSONObject(Collections.singletonMap("openid", openId)));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * The body is empty here, while in the QQ SDK this call hands the login result coming back
	 * from QQ to the listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Stand-in for the Tencent QQ open SDK (not served): getUserInfo answers on the main looper with the profile a
 * test handed in through setTestProfile ({"nickname":..,"gender":"男"|"女","figureurl_qq_2":<url>}) when the
 * token is signed in, else onCancel.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
	private static Map<String, String> testProfile;
	private QQToken token;

	/** Test hook: the profile getUserInfo answers with; a null nickname (the default) makes it answer a cancel. */
	public static void setTestProfile(String nickname, String gender, String figureUrl) {
		testProfile = null;
		if (nickname != null) {
			testProfile = new HashMap<String, String>();
			testProfile.put("nickname", nickname);
			testProfile.put("gender", gender);
			testProfile.put("figureurl_qq_2", figureUrl);
		}
	}

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final Map<String, String> profile = token.getOpenId() == null ? null : testProfile;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (profile == null) {
					listener.onCancel();
				} else {
					listener.onComplete(new JSONObject(profile));
				}
			}
		});
	}
}

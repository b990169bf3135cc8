/*
 * Receives the QQ profile after a QQ login and stores the nickname, head image URL and sex in the
 * shared User, then saves it. Each field is then pushed to the server in its own request before
 * LoginActivity is finished. SDK callbacks are relayed through a Handler bound to the thread that
 * built this object, which is the main thread when LoginActivity's handler creates it.
 */
package com.evvaria.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHelper implements IUiListener {
	private Context mContext;
	
	public static final int ON_COMPLETE = 1;
	public static final int ON_ERROR = 2;
	public static final int ON_CANCEL = 3;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ON_COMPLETE:
				JSONObject response = (JSONObject) msg.obj;
                handleSuccess(response);
                break;
			}		
		}
	};
	/**
	 * Shared by all three update threads, which only read it.
	 */
	String[] params = new String[]{"userID", "type", "value"};
	String[] values = new String[3];	
	public QQHelper(Context context, String scope) {
		this.mContext = context;
	}

	private void handleSuccess(JSONObject response) {
		try {
			String nickname = response.getString("nickname");
			String figureurl_qq_2 = response.getString("figureurl_qq_2");
			String sexStr = response.getString("gender");
			// sex is 1 when gender equals the localized male string and 0 otherwise.
			int sex = 0;
			if (sexStr.equals(StringUtils.getString(R.string.male))) {
				sex = 1;
			} else {
				sex = 0;
			}
			ArrayList<String> valuesArray = new ArrayList<String>();
			LoginManager.getInstance().getUser().setNickname(nickname);
			LoginManager.getInstance().getUser().setHeadUrl(figureurl_qq_2);
			LoginManager.getInstance().getUser().setSex(sex);
			LoginManager.getInstance().saveUserInfo(mContext);
			
			// One request per field, each shaped {userID, field, value}; for user 7 with sex 1 the
			// second is {"7","sex","1"}.
			for (int i = 0; i < 3; i++) {
				valuesArray.clear();
				valuesArray.add(LoginManager.getInstance().getUser().getId() + "");
				if (i == 0) {
					valuesArray.add("nickname");
					valuesArray.add(nickname);
				} else if (i == 1) {
					valuesArray.add("sex");
					valuesArray.add(sex + "");
				} else if (i == 2) {
					valuesArray.add("head_url");
					valuesArray.add(figureurl_qq_2);
				}
				// each request gets its own array so later iterations don't overwrite it
				values = valuesArray.toArray(new String[3]);
				final String[] requestValues = values;
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.doPost(params, requestValues, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_UPDATE_USER);
					}
				}).start();
			}		
			((LoginActivity) mContext).finish();
		} catch (JSONException e) {
			e.printStackTrace();
			// the login itself succeeded: the screen closes without the profile
			((LoginActivity) mContext).finish();
		}	
	}
	
	@Override
	public void onCancel() {
		Message msg = mHandler.obtainMessage();
		msg.what = ON_CANCEL;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Object response) {
		Message msg = mHandler.obtainMessage();
		msg.what = ON_COMPLETE;
		msg.obj = response;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(UiError e) {
		Message msg = mHandler.obtainMessage();
		msg.what = ON_ERROR;
		msg.obj = e;
		mHandler.sendMessage(msg);
	}
}

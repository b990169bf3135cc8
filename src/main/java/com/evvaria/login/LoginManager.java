/*
 * Holds the process-wide login state in a lazily created singleton: the current User, the shop ID
 * and whether the login came through QQ or WeChat. Activities post their own requests and pass the
 * raw reply to parseResultStr, which updates the user and reports the result code to their
 * Handler. saveUserInfo and loadUserInfo mirror this state into shared preferences, and
 * cleanUserInfo wipes both memory and storage. user starts null, so loadUserInfo or cleanUserInfo
 * must run before isLogin or checkLogin.
 */
package com.evvaria.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.Tencent;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.bean.User;
import com.evvaria.upload.PhotoManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	public static final String LOGIN_PARAM_USERNAME = "username";
	public static final String LOGIN_PARAM_USERID = "userid";
	public static final String LOGIN_RESULT = "登录结果";
	public static final String LOGIN_PARAM_RESULT = "result";
	/**
	 * Result codes read from the server's result field and copied into Message.arg1; 0 means the
	 * reply could not be read.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int REGISTER_SUCCESS = 2;
	public static final int LOGIN_FAILED = -1;
	public static final int REGISTER_FAILED = -2;
	public static final String KEY_MY_USER = "loginUser";	
	public static final String KEY_QQ_LOGIN = "qqlogin";	
	public static final String KEY_WEIXIN_LOGIN = "weixinlogin";
	private static LoginManager loginManager;
	private User user = null;
	private int shopID = 0;
	private boolean qqLogin = false;
	private boolean weixinLogin = false;
	
	public boolean isWeixinLogin() {
		return weixinLogin;
	}

	public void setWeixinLogin(boolean weixinLogin) {
		this.weixinLogin = weixinLogin;
	}
	
	public boolean isQqLogin() {
		return qqLogin;
	}

	public void setQqLogin(boolean qqLogin) {
		this.qqLogin = qqLogin;
	}
	/**
	 * A positive shop ID means the user runs a shop; 0 is the reset value.
	 */
	public boolean isOpenShop() {
		return shopID > 0;
	}
	
	public int getShopID() {
		return shopID;
	}

	public void setShopID(int shopID) {
		this.shopID = shopID;
	}
	
	/**
	 * Created on the first call and shared afterwards, so flags set in one activity are seen by
	 * the next.
	 */
	public static LoginManager getInstance() {
		if (loginManager == null) {
			loginManager = new LoginManager();
		}
		return loginManager;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Given a reply such as {"result":1,"user":"{...}"}, result becomes 1 and a fresh User filled
	 * from the user string replaces the current one. If parsing fails before result is read,
	 * result stays 0, the text stays empty and the handler treats the reply as a failure. If the
	 * user field is missing or empty, the current user is kept.
	 */
	public void parseResultStr(String returnStr, Handler handler, Context context){
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			result = jsonObject.getInt(LoginManager.LOGIN_PARAM_RESULT);
			String userStr = jsonObject.getString("user");
			if (!userStr.equals("")) {
				User backUser = new User();
				JsonHelper.toJavaBean(backUser, userStr);
				user = backUser;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String loginResultStr = "";
		switch (result) {
		case LOGIN_SUCCESS:
			loginResultStr = StringUtils.getString(R.string.login_success);
			break;
		case REGISTER_SUCCESS:
			loginResultStr = StringUtils.getString(R.string.register_success);
			break;
		case LOGIN_FAILED:
			loginResultStr = StringUtils.getString(R.string.login_failed);
			break;
		case REGISTER_FAILED:
			loginResultStr = StringUtils.getString(R.string.register_failed);
			break;		
		default:
			break;
		}
		// Always sends a what=1 message, even after a parse failure, so the caller's handler
		// always gets a reply.
		Message message = Message.obtain();
		message.obj = loginResultStr;
		message.arg1 = result;
		message.what = 1;
		handler.sendMessage(message);
	}
	
	public boolean isLogin() {
		// Requires user to be non-null; id 0 is the logged-out value set by cleanUserInfo.
		return user.getId() > 0;
	}

	public boolean checkLogin(Context context) {
		if (isLogin()) {
			return true;
		} else {
			// When nobody is logged in, opens the login screen and returns false so the caller
			// skips its action.
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		}
	}

	public void loadUserInfo(Context context) {
		// Reads back the "1"/"0" strings written by saveUserInfo, defaulting to "0" when nothing
		// is stored.
		qqLogin = StringUtils.booleanValue(SharePrefUtil.getString(context, KEY_QQ_LOGIN, "0"), false);
		weixinLogin = StringUtils.booleanValue(SharePrefUtil.getString(context, KEY_WEIXIN_LOGIN, "0"), false);
		// A blank User is the fallback when nothing was saved, so user is non-null after this
		// call.
		user = new User();
		Object obj = SharePrefUtil.getObj(context, KEY_MY_USER);
		if( obj != null){
			user = (User)obj;
		}	
	}
	
	public void saveUserInfo(Context context) {
		if(user!= null){
			SharePrefUtil.saveObj(context, KEY_MY_USER, user);
		}
		String qqLoginStr = "0";
		if (qqLogin) {
			qqLoginStr = "1";
		}
		SharePrefUtil.saveString(context, KEY_QQ_LOGIN, qqLoginStr);
		String weixinLoginStr = "0";
		if (weixinLogin) {
			weixinLoginStr = "1";
		}
		SharePrefUtil.saveString(context, KEY_WEIXIN_LOGIN, weixinLoginStr);
	}
	
	public void cleanUserInfo(Context context) {
		user = new User();
		user.setId(0);
		user.setUsername("");
		user.setSex(0);
		user.setNickname("");
		setQqLogin(false);
		setWeixinLogin(false);
		shopID = 0;
		PhotoManager.getInstance().setHeadBitmap(null);
		PhotoManager.getInstance().setShopMainBitmap(null);
		// Clears the stored preferences too, so the next loadUserInfo starts blank.
		SharePrefUtil.clear(context);
	}

	public void logout(Activity activity) {
		// Only a QQ login has an SDK session to end.
		if (isQqLogin()) {
			Tencent tencent = Tencent
					.createInstance(LoginActivity.QQ_APP_ID, activity.getApplicationContext());
			tencent.logout(activity);	
		}
		cleanUserInfo(activity);
		activity.finish();
	}
	
	/**
	 * When nobody is logged in, it only opens the login screen. Otherwise it posts on a worker
	 * thread and hands the raw reply string to handler in a message whose what is tag.
	 */
	public static void updateFollowStatus(final Context context, final Handler handler, final int tag, final int userID, final boolean isFollow) {
		if (LoginManager.getInstance().checkLogin(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] params = new String[]{"userID", "fansID", "isFollow"};
					// isFollow is inverted: true sends "0" and false sends "1". For userID 42,
					// current user 7 and isFollow true, the values are {"42","7","0"}.
					String[] values = new String[]{userID+"", LoginManager.getInstance().getUser().getId() + "", (isFollow)?0+"":1+""};

					String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_UPDATE_FOLLOW);
					Message message = Message.obtain();
					message.obj = returnConnection;
					message.what = tag;
					handler.sendMessage(message);		
				}
			}).start();
		}
		
	}
}

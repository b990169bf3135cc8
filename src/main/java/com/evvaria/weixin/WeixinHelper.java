/*
 * regToWx binds the helper to a login screen and registers with WeChat, and it must run before
 * login. login sends an auth request, and onResp turns WeChat's answer into onWeixinLogin with the
 * openId, or into onCancelLogin.
 */
package com.evvaria.weixin;

import com.evvaria.login.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录: 授权成功后以 openid 交给登录界面登录服务器, 取消或失败时通知登录界面
 */
public class WeixinHelper implements IWXAPIEventHandler {

	static final String APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	private static WeixinHelper weixinHelper;
	private IWXAPI api;
	private LoginActivity loginActivity;

	/**
	 * Created lazily on the first call; later calls share it, along with the last registered
	 * activity.
	 */
	public static WeixinHelper getInstance() {
		if (weixinHelper == null) {
			weixinHelper = new WeixinHelper();
		}
		return weixinHelper;
	}

	public void regToWx(LoginActivity activity) {
		loginActivity = activity;
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		// 微信的回复交给 onResp
		api.handleIntent(activity.getIntent(), this);
	}

	public void login() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "evvaria_login";
		// When sendReq returns false, WeChat never got the request, so the screen is told at once.
		if (!api.sendReq(req)) {
			loginActivity.onCancelLogin();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any code other than ERR_OK, a cancel or an error alike, counts as a cancelled login.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			loginActivity.onWeixinLogin(resp.openId);
		} else {
			loginActivity.onCancelLogin();
		}
	}

	/**
	 * Ends a WeChat login once the server has logged the user in (its user is saved already). WeChat's
	 * own profile (nickname, head, sex) would come from WeChat's web API, which this app cannot reach, so
	 * the user keeps the profile the server holds.
	 */
	public void getUserData() {
		loginActivity.finish();
	}
}

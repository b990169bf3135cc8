/*
 * Signs a user in with a typed username and password or through QQ or WeChat, then hands the
 * outcome to the shared LoginManager. Every path ends in a background POST.
 * LoginManager.parseResultStr parses the reply and posts it to this activity's handler as a what=1
 * message, so the result is handled on the main thread. For QQ and WeChat, the login-type flag is
 * set on LoginManager before the request. After success the handler reads that flag to fetch the
 * third-party profile instead of closing at once, and a failed reply clears both flags.
 */
package com.evvaria.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.setting.ActivityAgreement;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.MD5;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.weixin.WeixinHelper;

import org.json.JSONException;
import org.json.JSONObject;

/*-
 * 安全登陆
 */
public class LoginActivity extends StatActivity implements View.OnClickListener,
		IUiListener {
	/**
	 * Login types passed to doPostOther; they decide which third-party flag is raised on
	 * LoginManager.
	 */
	private static final int OTHER_LOGIN_QQ = 1;
	private static final int OTHER_LOGIN_WEIXIN = 2;
	/**
	 * Scope string handed to QQHelper's constructor after a successful QQ login.
	 */
	public static final String SCOPE = "get_simple_userinfo";
	public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	
	private ProgressDialog progressDialog;
	EmojiconEditText userNameEdtxt;
	EmojiconEditText passwordEdtxt;
	/**
	 * Written on the main thread just before a worker thread starts, so the worker reads the
	 * values as they were at the click.
	 */
	String username;
	String password;
	
	TextView weixinLoginTv;
	TextView qqLoginTv;
	TextView agreementTv;
	
	Tencent tencent;
	
	private UserInfo mInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// One SDK instance per screen. Its session state decides whether the QQ button logs in or
		// out, and onActivityResult must forward to it.
		tencent = Tencent
			.createInstance(QQ_APP_ID, getApplicationContext());
		
		WeixinHelper.getInstance().regToWx(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(StringUtils.getString(R.string.logining));

		userNameEdtxt = (EmojiconEditText) findViewById(R.id.user_name_EditText);
		passwordEdtxt = (EmojiconEditText) findViewById(R.id.password_EditText);

		ImageView backBtnImage = (ImageView) findViewById(R.id.back_btn_image);
		backBtnImage.setOnClickListener(this);

		TextView registerBtn = (TextView) findViewById(R.id.txt_register);
		registerBtn.setOnClickListener(this);
		
		RelativeLayout loginBtnBar = (RelativeLayout) findViewById(R.id.login_btn_bar);
		loginBtnBar.setOnClickListener(this);
		
		weixinLoginTv = (TextView) findViewById(R.id.wechat_login_tv);
		weixinLoginTv.setOnClickListener(this);
		qqLoginTv = (TextView) findViewById(R.id.qq_login_tv);
		qqLoginTv.setOnClickListener(this);
		agreementTv = (TextView) findViewById(R.id.agreement_tv);
		// Wrapped in <u> and parsed with Html.fromHtml so the agreement link shows underlined.
		agreementTv.setText(Html.fromHtml("<u>" + StringUtils.getString(R.string.service_agreement) + "</u>"));
		agreementTv.setOnClickListener(this);	
	}

	// send request to server
	private void doPost(String username, String password) {
		String[] params = new String[]{LoginManager.LOGIN_PARAM_USERNAME, "password"};
		String[] values = new String[]{username,password};

		// Runs on a worker thread started from onClick because HttpUtil.doPost blocks on the
		// network; parseResultStr then posts the outcome back through handler.
		String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_LOGIN_URL, ServerConfig.REQUEST_LOGIN);
		LoginManager.getInstance().parseResultStr(returnConnection, handler, this);
	}
	
	/**
	 * Raises the flag before the request because the handler sees only the numeric result and
	 * needs it to tell a QQ or WeChat login from a password login.
	 */
	private void doPostOther(String username, String password, int type) {
		if (type == OTHER_LOGIN_QQ) {
			LoginManager.getInstance().setQqLogin(true);
		} else if (type == OTHER_LOGIN_WEIXIN) {
			LoginManager.getInstance().setWeixinLogin(true);
		}
		String[] params = new String[]{LoginManager.LOGIN_PARAM_USERNAME, "password"};
		String[] values = new String[]{username,password};

		// Same endpoint as the password login but with the REQUEST_OTHER_LOGIN action; the open ID
		// stands in as the username.
		String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_LOGIN_URL, ServerConfig.REQUEST_OTHER_LOGIN);
		LoginManager.getInstance().parseResultStr(returnConnection, handler, this);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// arg1 holds the server result code. msg.obj is the localized text, which is an
				// empty string with arg1 0 when the reply could not be parsed.
				int result = msg.arg1;
				UIUtils.showToast(msg.obj.toString(), getApplicationContext());
				if (result == LoginManager.LOGIN_SUCCESS || result == LoginManager.REGISTER_SUCCESS) {// 登录成功
					LoginManager.getInstance().saveUserInfo(LoginActivity.this);
					// After a QQ login the profile is fetched before closing, and QQHelper
					// finishes this activity. After WeChat, WeixinHelper.getUserData takes over
					// and this screen is not finished here.
					if (LoginManager.getInstance().isQqLogin()) {
						mInfo = new UserInfo(LoginActivity.this, tencent.getQQToken());
						mInfo.getUserInfo(new QQHelper(LoginActivity.this, SCOPE));
					} else if (LoginManager.getInstance().isWeixinLogin()) {
						WeixinHelper.getInstance().getUserData();
					} else {
						finish();
					}
				} else {
					// a failed third-party login leaves no flag for the next login to follow
					LoginManager.getInstance().setQqLogin(false);
					LoginManager.getInstance().setWeixinLogin(false);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.agreement_tv:
			Intent intent = new Intent(LoginActivity.this,ActivityAgreement.class);
			startActivity(intent);
			break;
		case R.id.txt_register:
			Intent intent_register = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(intent_register);
			// Finishes so that Back from the registration screen does not return here.
			finish();
			break;
		case R.id.login_btn_bar:
			progressDialog.show();
			// Read on the main thread; empty fields are posted as they are.
			username = userNameEdtxt.getText().toString();
			password = passwordEdtxt.getText().toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					doPost(username, password);

				}

			}).start();
			break;
		case R.id.qq_login_tv:
			progressDialog.show();
			// With a valid session the button logs out instead, so the next tap starts a fresh
			// login.
			if (!tencent.isSessionValid()) {
				// This activity is the listener, so the result arrives in onComplete, onCancel or
				// onError.
				tencent.login(LoginActivity.this, "all", LoginActivity.this);
			} else {
				tencent.logout(LoginActivity.this);
			}
			break;
		case R.id.wechat_login_tv:
			progressDialog.show();
			WeixinHelper.getInstance().login();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCancel() {
		onCancelLogin();
	}

	@Override
	public void onComplete(Object response) {		
        // A null response or a JSON object with no keys is ignored; only a reply carrying openid
        // continues to doOtherLogin.
        if (null == response) {
        	return;
        }
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            return;
        }
        try {
			String openid = jsonResponse.getString("openid");
			doOtherLogin(openid, LoginActivity.OTHER_LOGIN_QQ);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(UiError e) {
	}

	/**
	 * Takes a WeChat open ID down the same path as a QQ one.
	 */
	public void onWeixinLogin(String openID) {
		doOtherLogin( openID, LoginActivity.OTHER_LOGIN_WEIXIN);
	}

	public void onCancelLogin() {
		progressDialog.dismiss();
		UIUtils.showToast(StringUtils.getString(R.string.user_cancel_login), LoginActivity.this);
	}

	/**
	 * Both credentials derive from the open ID: the username is the ID and the password is its MD5
	 * digest, so one account always yields the same pair. type is final so the worker Runnable can
	 * capture it.
	 */
	private void doOtherLogin(String openID, final int type) {
		username = openID;
		password = MD5.GetMD5Code(username);
		new Thread(new Runnable() {
			@Override
			public void run() {
				doPostOther(username, password, type);

			}

		}).start();
	
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the QQ login screen's result to the SDK, which then calls this activity's
		// IUiListener methods.
		progressDialog.dismiss();
        tencent.onActivityResult(requestCode, resultCode, data);
    }
}

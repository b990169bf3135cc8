/*
 * Registers a new account from a username, a password and its confirmation. Input is checked on
 * the main thread, then a worker thread posts it and LoginManager.parseResultStr reports the
 * result to this activity's handler. On REGISTER_SUCCESS the returned user is saved and the screen
 * closes; any other result only shows its message.
 */
package com.evvaria.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

public class RegisterActivity extends StatActivity {

	EmojiconEditText userNameEdtxt;
	EmojiconEditText passwordEdtxt;
	EmojiconEditText pwdConfirmEdtxt;
	String username;
	String password;
	String pwdConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		userNameEdtxt = (EmojiconEditText) findViewById(R.id.user_name_EditText);
		passwordEdtxt = (EmojiconEditText) findViewById(R.id.password_EditText);
		pwdConfirmEdtxt = (EmojiconEditText) findViewById(R.id.pwdConfirm_EditText);

		ImageView backBtnImage = (ImageView) findViewById(R.id.back_btn_image);
		backBtnImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout registerBtnBar = (RelativeLayout) findViewById(R.id.register_btn_bar);
		registerBtnBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				username = userNameEdtxt.getText().toString();
				password = passwordEdtxt.getText().toString();
				pwdConfirm = pwdConfirmEdtxt.getText().toString();
				boolean isChecked = checkRegister();
				if (isChecked) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							doPost(username, password);
						}
					}).start();
				}
			}
		});

	}

	// send request to server
	private void doPost(String username, String password) {
		// Same parameter names as the login request; only the REQUEST_REGISTER action differs.
		String[] params = new String[]{LoginManager.LOGIN_PARAM_USERNAME, "password"};
		String[] values = new String[]{username,password};
		String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_LOGIN_URL, ServerConfig.REQUEST_REGISTER);
		LoginManager.getInstance().parseResultStr(returnConnection, handler, this);
	}

	/**
	 * Empty username or password fails first, then the confirmation must match exactly, so "abc"
	 * against "abd" is rejected. Each failure shows its own toast and returns false.
	 */
	private boolean checkRegister() {
		boolean canRegster = false;
		if (username.equals("") || password.equals("")) {
			UIUtils.showToast(StringUtils.getString(R.string.user_password_not_null), this);
		} else {
			if (!password.equals(pwdConfirm)) {
				UIUtils.showToast(StringUtils.getString(R.string.password_not_confirm), this);
			} else {
				canRegster = true;
			}
		}
		return canRegster;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				int result = msg.arg1;
				UIUtils.showToast(msg.obj.toString(), getApplicationContext());
				// Only REGISTER_SUCCESS closes the screen. A LOGIN_SUCCESS code or an unparsable
				// reply (code 0, empty text) leaves it open.
				if (result == LoginManager.REGISTER_SUCCESS) {// 注册成功
					LoginManager.getInstance().saveUserInfo(RegisterActivity.this);
					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

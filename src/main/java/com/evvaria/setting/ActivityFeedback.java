/*
 * Feedback form that posts the content and contact text with the current user's id. send reads
 * both fields on the UI thread, and doPost then runs the request on a new thread. The reply
 * reaches handler as message 1: a positive integer closes the screen, and anything else shows the
 * failed toast.
 */
package com.evvaria.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

/**
 * 反馈页面
 *
 */
public class ActivityFeedback extends StatActivity implements View.OnClickListener {

	ImageView backBtn;
	TextView sendBtn;
	String contact;
	String content;
	EditText contactEditText;
	EditText contentEditText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentEditText = (EditText) findViewById(R.id.write_comment_EditText);
		contactEditText = (EditText) findViewById(R.id.contact_EditText);

		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		sendBtn = (TextView) findViewById(R.id.send_comment_btn);
		sendBtn.setOnClickListener(this);
	}

	/**
	 * Copies the two fields into content and contact, which doPost reads later on the worker
	 * thread.
	 */
	private void setValue() {
		content = contentEditText.getText().toString();
		contact = contactEditText.getText().toString();
	}

	private void doPost() {
		String[] params = { "userID", "content", "contact" };
		String[] values = { LoginManager.getInstance().getUser().getId() + "",
				content, contact };
		String returnConnection = HttpUtil.doPost(params, values,
				ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SEND_FEEDBACK);
		Message message = Message.obtain();
		message.obj = returnConnection;
		message.what = 1;
		handler.sendMessage(message);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A reply that isn't a number falls back to 0 and counts as failure.
				int result = StringUtils.intValue(msg.obj.toString(), 0);
				if (result > 0) {
					finish();
				} else {
					UIUtils.showToast(
							StringUtils.getString(R.string.send_failed),
							getApplicationContext());
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	private void send() {
		// setValue must run before the thread starts, because doPost reads only the fields, never
		// the views.
		setValue();
		new Thread(new Runnable() {

			@Override
			public void run() {
				doPost();
			}
		}).start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.send_comment_btn:
			send();
			break;
		}
	}
}

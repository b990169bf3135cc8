/*
 * Artist application form. On creation it asks the server for the user's current application; when
 * one exists, it fills the two fields and sets the title to the in-progress text. Tapping send
 * posts the user id with the info and prize text. The reply is read as an integer: a positive
 * value closes the screen, and anything else shows the failed toast. Both requests run on their
 * own threads and report back through handler, which tells them apart by RESULT_SAVE and
 * RESULT_APPLY_STATE.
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
import com.evvaria.bean.ApplyArtistInfo;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import org.json.JSONObject;

public class ActivityApplyArtist extends StatActivity implements View.OnClickListener  {
    /**
     * Message codes for handler: the reply to a send, and the reply to the state query.
     */
    private static final int RESULT_SAVE = 1;
    private static final int RESULT_APPLY_STATE = 2;
	private ImageView backBtn;
	TextView sendBtn;
	TextView titleTv;
	EditText infoEditText;
	EditText prizeEditText;
	String info;
	String prize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_apply_artist);
		
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		
		sendBtn = (TextView) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.title_tv);

		infoEditText = (EditText) findViewById(R.id.artist_info_EditText);
		prizeEditText = (EditText) findViewById(R.id.artist_prize_EditText);
		
		getApplyState();
	}
	
	private void getApplyState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] params = { "userID"};
				// The user id comes from LoginManager's current user, so a logged-in user is
				// expected.
				String[] values = { LoginManager.getInstance().getUser().getId()+""};
				String returnConnection = HttpUtil.doPost(params, values,
						ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_APPLY_ARTIST_STATE);
				Message message = Message.obtain();
				message.obj = returnConnection;
				message.what = RESULT_APPLY_STATE;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	private void send() {
		// The field text is read here on the UI thread and stored in fields before the worker
		// thread reads them.
		info = infoEditText.getText().toString();
		prize = prizeEditText.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] params = { "userID", "info", "prize" };
				String[] values = { LoginManager.getInstance().getUser().getId()+"" , info, prize };
				String returnConnection = HttpUtil.doPost(params, values,
						ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_APPLY_ARTIST);
				Message message = Message.obtain();
				message.obj = returnConnection;
				message.what = RESULT_SAVE;
				handler.sendMessage(message);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_SAVE:
				// The reply is read as an int with 0 as the fallback, so only a value above zero
				// counts as success.
				int result = StringUtils.intValue(msg.obj.toString(), 0);
				if (result > 0) {
					finish();
				} else {
					UIUtils.showToast(
							StringUtils.getString(R.string.send_failed),
							ActivityApplyArtist.this);
				}
				break;
			case RESULT_APPLY_STATE:
				ApplyArtistInfo info;
				try { 
					// The reply's "info" member is itself a string, which JsonHelper maps onto a
					// new ApplyArtistInfo.
					JSONObject obj = new JSONObject(msg.obj.toString());
					
					String infoStr = obj.getString("info");
					info = new ApplyArtistInfo();
					JsonHelper.toJavaBean(info, infoStr);
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error returns and leaves the fields and the title as they were.
					return;
				}
					
				// 已有申请记录时回填内容并显示申请中
				if (info != null && info.getUserID() > 0) {
					infoEditText.setText(info.getInfo());
					prizeEditText.setText(info.getStylePrize());
					titleTv.setText(StringUtils.getString(R.string.apply_ing));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.send_btn:
			send();
			break;
		}
	}
}

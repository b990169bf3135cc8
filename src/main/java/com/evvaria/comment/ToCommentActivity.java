/*
 * Screen where the logged-in user writes a comment on one product and rates it on four bars.
 * onCreate reads the Product from the launching intent, which sets productID and uploadType before
 * initRating uses uploadType to hide the rating rows. Tapping send copies the text and ratings
 * into fields on the UI thread, then a worker thread posts them and also posts a notice to the
 * product owner. The server reply comes back through handler, which closes the screen on success
 * or shows a failure toast.
 */
package com.evvaria.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.bean.Product;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

public class ToCommentActivity extends StatActivity implements View.OnClickListener{

	ImageView backBtn;
	TextView sendBtn;
	EmojiconEditText contentEditText;
	private RatingBar artistryBar, originalBar, priceAcceptBar, compositeBar;
	private RelativeLayout artistryLay, originalLay, priceAcceptLay, compositeLay;
	String content;
	float artistry, original, priceAccept, composite;
	
	int productID;
	int uploadType;// 产品类型 1：常规产品，2：转让产品
	
	/**
	 * Filled from the "product" extra in onCreate. doPost reads the owner's id from it for the
	 * notice.
	 */
	Product product = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_comment);
		
		Intent intent = getIntent();
		if(intent != null){
			// The extra must be present, because productID and uploadType are read from it here
			// and initRating, which runs afterwards, depends on uploadType.
			product = (Product)getIntent().getSerializableExtra("product");
			productID = product.getId();
			uploadType = product.getUploadType();
		}
		contentEditText = (EmojiconEditText)findViewById(R.id.write_comment_EditText);
		
		initTopBar();
        
		initRating();
	}
	
	private void initTopBar() {
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		
		sendBtn = (TextView) findViewById(R.id.send_comment_btn);
		sendBtn.setOnClickListener(this);
	}
	
	private void initRating() {
		artistryLay = (RelativeLayout)findViewById(R.id.artistry_lay);
		originalLay = (RelativeLayout)findViewById(R.id.original_lay);
		priceAcceptLay = (RelativeLayout)findViewById(R.id.priceAccept_lay);
		compositeLay = (RelativeLayout)findViewById(R.id.composite_lay);
		
		artistryBar = (RatingBar) findViewById(R.id.artistry_ratingBar);
		originalBar = (RatingBar) findViewById(R.id.original_ratingBar);
		priceAcceptBar = (RatingBar) findViewById(R.id.priceAccept_ratingBar);
		compositeBar = (RatingBar) findViewById(R.id.composite_ratingBar);
		
		// With indicator mode off, the user can change each bar by touch.
		artistryBar.setIsIndicator(false);
		originalBar.setIsIndicator(false);
		priceAcceptBar.setIsIndicator(false);
		compositeBar.setIsIndicator(false);
		
		if(uploadType == 2){// 表示转让产品的评价
			// Hiding the rows does not stop setValue from reading the bars, so a comment of this
			// type still sends whatever ratings the bars hold.
			artistryLay.setVisibility(View.GONE);
			originalLay.setVisibility(View.GONE);
			priceAcceptLay.setVisibility(View.GONE);
			compositeLay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity. doPost sends to
	 * it from the worker thread, and finish and the toast therefore run on the UI thread. Message
	 * 1 carries the raw server reply in obj; a reply parsed to a positive number closes the
	 * screen, and one parsed to 0 shows send_failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				int result = StringUtils.intValue(msg.obj.toString(), 0);
				if(result > 0) {
					finish();
				}else {
					UIUtils.showToast(StringUtils.getString(R.string.send_failed), getApplicationContext());
				}
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Runs on the worker thread and reads only fields filled by onCreate and setValue, never the
	 * views. keys and values are parallel arrays, so values[i] is sent under keys[i].
	 */
	private void doPost() {

		int uploadID = LoginManager.getInstance().getUser().getId();
		String userID = uploadID + "";
		String productID = this.productID + "";

		int keysLength = 7;
		String[] keys = new String[keysLength];
		keys[0] = "userID";
		keys[1] = "productID";
		keys[2] = "comment";
		keys[3] = "artistry";
		keys[4] = "original";
		keys[5] = "priceAccept";
		keys[6] = "composite";

		String[] values = new String[keysLength];
		values[0] = userID;
		values[1] = productID;
		// Escaped the same way as replies: converted by stringToUnicode, then every backslash
		// doubled.
		values[2] = StringUtils.stringToUnicode(content).replace("\\", "\\\\");
		// Ratings are sent as float strings; for example, a rating of 3.5 goes out as "3.5".
		values[3] = artistry + "";
		values[4] = original + "";
		values[5] = priceAccept + "";
		values[6] = composite + "";

		String returnConnection = HttpUtil.doPost(keys, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SEND_COMMENT);
		Message message = Message.obtain();
		message.obj = returnConnection;
		message.what = 1;
		// The result is handed over before the notice is posted, so the screen may close while the
		// notice request is still running, and the notice goes out whatever the result.
		handler.sendMessage(message);

		String noticeKeys[] = { "op_type", "user_id", "param_1",
				"param_2", "param_4" };
		String noticeValues[] = { "2", product.getUserID() + "", userID,
				productID,  StringUtils.stringToUnicode(content).replace("\\", "\\\\") };
		HttpUtil.doPost(noticeKeys, noticeValues, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_ADD_NOTICE);

	}
	
	/**
	 * Must run on the UI thread before the worker starts, since it reads the views.
	 */
	private void setValue() {
		content = contentEditText.getText().toString();
		
		artistry = artistryBar.getRating();
		original = originalBar.getRating();
		priceAccept = priceAcceptBar.getRating();
		composite = compositeBar.getRating();
	}
	
	private void send() {
		setValue();
		
		// Only an exact empty string is rejected; text made of spaces passes.
		if(content.equals("")) {
			UIUtils.showToast(StringUtils.getString(R.string.no_message_tips), this);
			return;
		}
		
		// Each tap that passes the check starts its own post, so repeated taps send repeated
		// comments.
		new Thread(new Runnable() {

			@Override
			public void run() {
				doPost();
			}
			
		}).start();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.send_comment_btn:
			send();
			break;
		}
		
	}

}

/*
 * Shows the signed-in user's profile and lets each field be edited, with each edit sent to the
 * server and applied locally once the server confirms it. onCreate wires the rows, then initData
 * fetches the profile over HTTP, and processData fills the value views and the user field. Tapping
 * a row opens a dialog through showDialog or the sex chooser. processDialog posts the change on a
 * background thread, and the handler writes the returned value into the view, into user and into
 * LoginManager's user, then saves. The head image is redrawn in onCreate and onResume, so a photo
 * picked through PopupWindows and onActivityResult shows up on return.
 */
package com.evvaria.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.bean.User;
import com.evvaria.login.LoginManager;
import com.evvaria.pay.ActivityAddressList;
import com.evvaria.place.ActivityPlaceList;
import com.evvaria.upload.PhotoManager;
import com.evvaria.upload.PopupWindows;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料界面
 *
 */
public class ActivityMyInfo extends StatActivity implements View.OnClickListener {

	/**
	 * Value views beside each row; processData fills them after the profile loads, and the handler
	 * overwrites one after a confirmed edit.
	 */
	private ImageView backBtn;
	private TextView nicknameTextView;
	private TextView sexTextView;
	private TextView ageTextView;
	private TextView mobilenumTextView;
	private TextView fromPlaceTextView;
	private TextView contactTextView;
	private TextView alipayTextView;
	private TextView weixinTextView;

	/**
	 * Clickable rows; a row's view id doubles as the edit type that travels through showDialog,
	 * processDialog, Message.what and the handler's switch.
	 */
	private RelativeLayout applyLayout;
	private RelativeLayout nicknameLay;
	private RelativeLayout sexLay;
	private RelativeLayout ageLay;
	private RelativeLayout mobilenumLay;
	private RelativeLayout fromPlaceLay;
	private RelativeLayout contactLay;
	private RelativeLayout alipayLay;
	private RelativeLayout weixinLay;
	private RelativeLayout receiveAddressLay;
	private RelativeLayout sendAddressLay;
	private RelativeLayout headLay;
	private Button logoutBtn;

	private ImageView headImg;
	
	/**
	 * Profile from the last successful load; it stays null until processData runs, and while it is
	 * null the edit dialogs do not open.
	 */
	User user = null;

	/**
	 * Form field names for the update request, matched by position with the three-entry array
	 * processDialog builds: user id, field name, new value.
	 */
	String[] params = new String[] { "userID", "type", "value" };
	/**
	 * Last array handed to a background post; each post reads its own final copy, not this field.
	 */
	String[] values = new String[3];
	// 修改未保存 (服务器没有回复所存的值)
	private static final int EDIT_FAILED = 0;

	/**
	 * Receives the background post's result on the main thread, where views may be touched; an
	 * Android resource id is never 0, so EDIT_FAILED cannot clash with a row id.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_FAILED:
				UIUtils.showToast(StringUtils.getString(R.string.send_failed), ActivityMyInfo.this);
				break;
			case R.id.nickname_bar:
				nicknameTextView.setText(msg.obj.toString());
				user.setNickname(msg.obj.toString());
				LoginManager.getInstance().getUser().setNickname(msg.obj.toString());
				break;
			case R.id.sex_bar:
				// The server echoes the chosen index, so for example "1" parses to 1 and shows the
				// male string, matching the dialog order female = 0, male = 1.
				int sex = StringUtils.intValue(msg.obj.toString(), 1);
				sexTextView.setText(getSexStr(sex));
				user.setSex(sex);
				LoginManager.getInstance().getUser().setSex(sex);
				break;
			case R.id.age_bar:
				ageTextView.setText(msg.obj.toString());
				// The view shows the raw echoed text while the parsed int goes into both user
				// objects.
				int age = StringUtils.intValue(msg.obj.toString(), 1);
				user.setAge(age);
				LoginManager.getInstance().getUser().setAge(age);
				break;
			case R.id.mobile_num_bar:
				mobilenumTextView.setText(msg.obj.toString());
				user.setMobilenum(msg.obj.toString());
				LoginManager.getInstance().getUser().setMobilenum(msg.obj.toString());
				break;
			case R.id.contact_bar:
				contactTextView.setText(msg.obj.toString());
				user.setContact(msg.obj.toString());
				LoginManager.getInstance().getUser().setContact(msg.obj.toString());
				break;
			case R.id.alipay_bar:
				alipayTextView.setText(msg.obj.toString());
				user.setAlipay(msg.obj.toString());
				LoginManager.getInstance().getUser().setAlipay(msg.obj.toString());
				break;
			case R.id.weixin_bar:
				weixinTextView.setText(msg.obj.toString());
				user.setWeixin(msg.obj.toString());
				LoginManager.getInstance().getUser().setWeixin(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
			// Runs after every message, including EDIT_FAILED, so the stored user info is
			// rewritten even when nothing changed.
			LoginManager.getInstance().saveUserInfo(ActivityMyInfo.this);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		
		headImg = (ImageView)findViewById(R.id.head_imageView);
		headLay = (RelativeLayout)findViewById(R.id.head_bar);
		headLay.setOnClickListener(this);
		
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);

		nicknameLay = (RelativeLayout) findViewById(R.id.nickname_bar);
		sexLay = (RelativeLayout) findViewById(R.id.sex_bar);
		ageLay = (RelativeLayout) findViewById(R.id.age_bar);
		mobilenumLay = (RelativeLayout) findViewById(R.id.mobile_num_bar);
		fromPlaceLay = (RelativeLayout) findViewById(R.id.from_place_bar);
		contactLay = (RelativeLayout) findViewById(R.id.contact_bar);
		alipayLay = (RelativeLayout) findViewById(R.id.alipay_bar);
		weixinLay = (RelativeLayout) findViewById(R.id.weixin_bar);
		receiveAddressLay = (RelativeLayout) findViewById(R.id.receive_address_bar);
 		sendAddressLay = (RelativeLayout) findViewById(R.id.send_address_bar);
 		applyLayout = (RelativeLayout) findViewById(R.id.apply_artist_bar);
 		
		nicknameLay.setOnClickListener(this);
		sexLay.setOnClickListener(this);
		ageLay.setOnClickListener(this);
		mobilenumLay.setOnClickListener(this);
		fromPlaceLay.setOnClickListener(this);
		contactLay.setOnClickListener(this);
		alipayLay.setOnClickListener(this);
		weixinLay.setOnClickListener(this);
		
		receiveAddressLay.setOnClickListener(this);
		sendAddressLay.setOnClickListener(this);
		applyLayout.setOnClickListener(this);

		nicknameTextView = (TextView) findViewById(R.id.nickname_TextView);
		sexTextView = (TextView) findViewById(R.id.sex_TextView);
		ageTextView = (TextView) findViewById(R.id.age_TextView);
		mobilenumTextView = (TextView) findViewById(R.id.mobilenum_TextView);
		fromPlaceTextView = (TextView) findViewById(R.id.from_place_TextView);
		contactTextView = (TextView) findViewById(R.id.contact_TextView);
		alipayTextView = (TextView) findViewById(R.id.alipay_tv);
		weixinTextView = (TextView) findViewById(R.id.weixin_tv);

		logoutBtn = (Button)findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);
		
		// initData only starts an asynchronous load; refreshHeadImg runs at once from
		// LoginManager's user, not from the fetched profile.
		initData();
		refreshHeadImg();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a cancelled camera or album stored no picture to read
		if (resultCode != RESULT_OK)
			return;
		// Both camera and album results are read through the URI PhotoManager holds, so a result
		// is handled only after PhotoManager set that URI.
		PhotoManager photoMgr = PhotoManager.getInstance();
		// 获取照片路径
        // 获取cursor
        String[] projection = {MediaStore.Images.Media.DATA};  
        // managedQuery ties the cursor to the activity's lifecycle; the cursor is closed by hand
        // only on releases below ICE_CREAM_SANDWICH.
        Cursor cursor = managedQuery(photoMgr.getPhotoUri(), projection, null, null, null);  
        if (cursor != null) {  
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);  
            cursor.moveToFirst();
            String strImagePath  = cursor.getString(columnIndex);
            // Build.VERSION.SDK is a string, so it is parsed before comparing with the version
            // code.
            if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            	cursor.close();
            }
        	// The file path from the DATA column goes to PhotoManager together with the original
        	// request and result codes.
        	photoMgr.handleTakePhoto(requestCode, resultCode, strImagePath, this);
        }
	}

	@Override
	protected void onResume() {
		// Redrawn on every resume so a head photo chosen in another screen appears without
		// reloading the profile.
		refreshHeadImg();
		super.onResume();
	}


	private void refreshHeadImg() {
		// 不同的登录方式，需要处理不同的逻辑
		if(LoginManager.getInstance().isLogin()) {
			String uri = LoginManager.getInstance().getUser().getHeadUrl();
			// 1. qq登录
			// 2. 本地照片设置
			if(LoginManager.getInstance().isQqLogin()) {
				UIUtils.displayImage(headImg, uri, 3);
			}  else {
				// For non-QQ logins, a locally stored head bitmap wins over the URL.
				Bitmap bitmap = PhotoManager.getInstance().getHeadBitmap();
				if(bitmap != null) {
					headImg.setImageBitmap(bitmap);
					// Both ImageLoader caches are emptied after a local bitmap is shown, so later
					// image loads fetch fresh copies instead of a cached image.
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
				} else {
					UIUtils.displayImage(headImg, uri, 3);
				}
			}
		}
	}

	// 初始化数据
	public void initData() {
		// The user id from LoginManager is appended to the query, so a logged-in user must exist
		// before this runs.
		String url = "http://203.0.113.10/main?reqType=13&userID=" + LoginManager.getInstance().getUser().getId();
		getUserInfo(url, true);
	}

	/**
	 * @param loadUrl
	 * @param isRefresh
	 */
	private void getUserInfo(String loadUrl, final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The response is handled here on success only; on failure nothing
						// happens, so user stays null and edits stay blocked.
						processData(isRefresh, info.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * @param isRefresh
	 * @param result
	 */
	private void processData(boolean isRefresh, String result) {
		String userStr;
		try {
			// The response must be an object whose "user" member is a string holding the profile
			// JSON that JsonHelper maps onto a new User.
			JSONObject obj = new JSONObject(result);
			userStr = obj.getString("user");
			
			user = new User();
			JsonHelper.toJavaBean(user, userStr);

		} catch (JSONException e) {
			// A JSONException returns before any view is touched, leaving the previous screen
			// state.
			e.printStackTrace();
			return;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		nicknameTextView.setText(user.getNickname());
		sexTextView.setText(getSexStr(user.getSex()));
		ageTextView.setText(user.getAge() + "");
		mobilenumTextView.setText(user.getMobilenum());
		fromPlaceTextView.setText(user.getAddress());
		contactTextView.setText(user.getContact());
		
		// Empty alipay or weixin values leave the view's current text in place instead of blanking
		// it.
		if (! user.getAlipay().equals("")) {
			alipayTextView.setText(user.getAlipay());
		}

		if (! user.getWeixin().equals("")) {
			weixinTextView.setText(user.getWeixin());
		}
	}

	private String getSexStr(int sex) {
		// Any value other than 0, for example 1 or 2, shows as male.
		return (sex == 0) ? StringUtils.getString(R.string.female) : StringUtils.getString(R.string.male);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		int id = view.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.head_bar:
			// PhotoManager is put into mode 3 before the popup opens, so the photo flow that ends
			// in onActivityResult knows what the picture is for.
			PhotoManager.getInstance().setModel(3);
			new PopupWindows(this, headImg);
			break;
		case R.id.nickname_bar:
			final EditText nicknameEditText = new EditText(this);
			
			showDialog(nicknameEditText, R.id.nickname_bar, StringUtils.getString(R.string.nickname));
			break;
		case R.id.sex_bar:
			// nothing to edit before the profile has loaded
			if (user == null)
				return;
			// The chooser preselects user.getSex() as a list index, which is why the sex row needs
			// a loaded user.
			new AlertDialog.Builder(ActivityMyInfo.this)
					.setTitle(StringUtils.getString(R.string.sex))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							new String[] { StringUtils.getString(R.string.female),
									StringUtils.getString(R.string.male) }, user.getSex(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The tapped index itself is the new value; no text view is
									// passed, since processDialog's sex case reads only intValue.
									processDialog(R.id.sex_bar, null, which);
									dialog.dismiss();
								}
							}).setNegativeButton(StringUtils.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.age_bar:
			final EditText ageEditText = new EditText(this);
			// Numeric input only limits the keyboard; processDialog still sends whatever text is
			// entered, including empty text.
			ageEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			showDialog(ageEditText, R.id.age_bar, StringUtils.getString(R.string.age));
			
			break;
		case R.id.mobile_num_bar:
			final EditText mobileEditText = new EditText(this);
			mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			showDialog(mobileEditText, R.id.mobile_num_bar, StringUtils.getString(R.string.mobile_number));
			
			break;
		case R.id.from_place_bar:
			intent = new Intent(this, ActivityPlaceList.class);
			startActivity(intent);
			// This screen finishes after opening the place list, so reaching it again builds it
			// anew and reloads the profile.
			finish();
			break;
		case R.id.contact_bar:
			final EditText contactEditText = new EditText(this);
			showDialog(contactEditText, R.id.contact_bar, StringUtils.getString(R.string.qq_hint));
			break;
			
		case R.id.alipay_bar:
			final EditText alipayEditText = new EditText(this);
			showDialog(alipayEditText, R.id.alipay_bar, StringUtils.getString(R.string.alipay));
			break;

		case R.id.weixin_bar:
			final EditText weixinEditText = new EditText(this);
			showDialog(weixinEditText, R.id.weixin_bar, StringUtils.getString(R.string.weixin));
			break;

		case R.id.receive_address_bar:
			intent = new Intent(this, ActivityAddressList.class);
			intent.putExtra("selectedMode", false);
			startActivity(intent);
			break;
			
		case R.id.send_address_bar:
			intent = new Intent(this, ActivityAddressList.class);
			intent.putExtra("selectedMode", false);
			// The extra "type" of 2 is the only difference from the receive-address request.
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
			
		case R.id.apply_artist_bar:
			intent = new Intent(this, ActivityApplyArtist.class);
			startActivity(intent);
			break;
		case R.id.logout_btn:
			// LoginManager handles what follows logout; this screen stays open unless logout
			// closes it.
			LoginManager.getInstance().logout(this);
			break;
		}
	}

	/**
	 * @param inputView 输入view
	 * @param type 点击的类型
	 * @param inputName 输入的名称
	 */
	public void showDialog(final View inputView, final int type, String inputName) {
		// nothing to edit before the profile has loaded
		if (user == null)
			return;
		// The positive button only dismisses, and the negative button carries the edit to
		// processDialog, with the cancel and ok labels placed to match.
		new AlertDialog.Builder(this)
				.setTitle(inputName)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputView)
				.setPositiveButton(StringUtils.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})

				.setNegativeButton(StringUtils.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog's own input view is passed back so processDialog can
								// cast it to EditText and read the typed text.
								processDialog(type, inputView, 0);
							}
						}).show();
	}

	/**
	 * 处理dialog 点击事件
	 * @param type	类型
	 * @param view 输入view
	 * @param intValue 选中的性别
	 */
	private void processDialog(final int type, View view, int intValue) {
		ArrayList<String> valuesArray = new ArrayList<String>();
		// The id is read again from LoginManager, not from the loaded profile, so the update
		// targets the logged-in account.
		String userID = LoginManager.getInstance().getUser().getId()+ "";
		
		valuesArray.add(userID);
		switch (type) {
		case R.id.nickname_bar:
			EditText nickEt = (EditText) view;
			String nickStr = nickEt.getText().toString();
			valuesArray.add("nickname");
			valuesArray.add(nickStr);
			
			break;
		case R.id.sex_bar:
			valuesArray.add("sex");
			valuesArray.add(intValue + "");
			
			break;
		case R.id.age_bar:
			EditText ageEt = (EditText) view;
			String ageStr = ageEt.getText().toString();
			valuesArray.add("age");
			valuesArray.add(ageStr);
			break;
		case R.id.mobile_num_bar:
			EditText mobileEt = (EditText) view;
			String mobileStr = mobileEt.getText().toString();
			valuesArray.add("mobilenum");
			valuesArray.add(mobileStr);
			break;
		case R.id.contact_bar:
			EditText contactEt = (EditText) view;
			String contactStr = contactEt.getText().toString();
			valuesArray.add("contact");
			valuesArray.add(contactStr);
			break;
			
		case R.id.alipay_bar:
			EditText alipayEt = (EditText) view;
			String alipayStr = alipayEt.getText().toString();
			// Only alipay and weixin reject empty text; the other fields send an empty string as a
			// real value.
			if ( alipayStr.equals("")) {
				UIUtils.showToast(StringUtils.getString(R.string.no_message_tips), this);
				return;
			}
			
			valuesArray.add("alipay");
			valuesArray.add(alipayStr);
			break;

		case R.id.weixin_bar:
			EditText weixinEt = (EditText) view;
			String weixinStr = weixinEt.getText().toString();
			if ( weixinStr.equals("")) {
				UIUtils.showToast(StringUtils.getString(R.string.no_message_tips), this);
				return;
			}
			
			valuesArray.add("weixin");
			valuesArray.add(weixinStr);
			break;
		}
		//处理和服务器那边交互
		// each edit gets its own array, so a quick second edit can't overwrite one still being sent
		values = valuesArray.toArray(new String[3]);
		final String[] postValues = values;
		// The post blocks on network I/O, which Android forbids on the main thread, so it runs on
		// a new thread.
		new Thread(new Runnable(){
			public void run(){
				String data = HttpUtil.doPost(params, postValues, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_UPDATE_USER);
				
				Message msg = Message.obtain();
				msg.obj = data;
				// the server answers the value it stored; a failed request answers ""
				msg.what = data.isEmpty() ? EDIT_FAILED : type;
				// sendMessage hands the result to the main-thread handler, since views must not be
				// changed from this thread.
				handler.sendMessage(msg);
			}
			
		}).start();			
	}
}

/*
 * Shows the logged-in user's shop screen. On start it looks up a cloud-storage POI whose user_id
 * matches the user, and the shared handler sends the list reply to handlePoiList and the create
 * reply to the shop-opening branch. A found POI stores the shop ID in LoginManager and loads the
 * main picture. If none is found, the open-shop bar appears, and its button creates a POI and then
 * posts the new shop ID to the server on a background thread. Taps on the picture, info and album
 * bars go through handleShop, which acts only when LoginManager reports an open shop, and picked
 * photos come back through onActivityResult to PhotoManager.
 */
package com.evvaria.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetix.cloudstorage.entry.PoiInfo;
import com.gartetix.cloudstorage.entry.RequestInfo;
import com.gartetix.cloudstorage.options.poi.CreatePoi;
import com.gartetix.cloudstorage.options.poi.ListPoi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.upload.PhotoManager;
import com.evvaria.upload.PopupWindows;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyShop extends StatActivity implements View.OnClickListener {

	private ImageView backBtn;
	private ImageView mainPicImg;

	private RelativeLayout toshopLay;
	private Button toshopBtn;

	private RelativeLayout mainpicLay;

	private RelativeLayout infoLay;

	private RelativeLayout albumLay;
	/**
	 * LIST_REQUEST and CREATE_REQUEST are the message codes passed to ListPoi and CreatePoi and
	 * checked again in handler, so they must stay distinct.
	 */
	private final int LIST_REQUEST = 0;
	private final int CREATE_REQUEST = 1;
	/**
	 * Listing and creating both use this table, so a shop created here is found by the next list
	 * query.
	 */
	private String geotable_id = "105488";

	Context mContext;

	Bundle bundle = null;

	PoiInfo poi = null;

	/**
	 * Both request replies arrive here with their JSON text under the "result" key of the message
	 * data.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (msg.what == LIST_REQUEST) {
				handlePoiList(msg);
			} else if (msg.what == CREATE_REQUEST) {
				int status = RequestInfo.getStatus(result);
				// Status 0 means success: the bar is hidden, the ID from the reply becomes the
				// shop ID, and the server is told off the UI thread; the reply's message is
				// toasted whether or not it succeeded.
				if (status == 0) {
					// 刷新
					toshopLay.setVisibility(View.GONE);
					LoginManager.getInstance().setShopID(RequestInfo.getID(result));
					new Thread(new Runnable() {
						@Override
						public void run() {
							String[] params = new String[] { "shop_id", "user_id" };
							String[] values = new String[] { LoginManager.getInstance().getShopID() + "",
									LoginManager.getInstance().getUser().getId() + "" };
							HttpUtil.doPost(params, values, "http://203.0.113.1/main", ServerConfig.REQUEST_CREATE_SHOP);
						}
					}).start();
				}
				UIUtils.showToast(RequestInfo.getMessage(result), ActivityMyShop.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shop);
		mContext = getApplicationContext();
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);

		mainPicImg = (ImageView) findViewById(R.id.main_pic_img);

		toshopLay = (RelativeLayout) findViewById(R.id.to_shop_bar);
		toshopBtn = (Button) findViewById(R.id.to_shop_btn);
		toshopBtn.setOnClickListener(this);

		mainpicLay = (RelativeLayout) findViewById(R.id.main_pic_bar);
		infoLay = (RelativeLayout) findViewById(R.id.shop_info_bar);
		albumLay = (RelativeLayout) findViewById(R.id.album_bar);

		mainpicLay.setOnClickListener(this);
		infoLay.setOnClickListener(this);
		albumLay.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getData();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a picture chosen through the popup shows as soon as the screen
		// returns.
		refreshMainImg();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a cancelled camera or album stored no picture to read
		if (resultCode != RESULT_OK)
			return;
		PhotoManager photoMgr = PhotoManager.getInstance();
		String[] proj = { MediaStore.Images.Media.DATA };
		// The first row's DATA column gives the file path of the photo at PhotoManager's URI.
		Cursor cursor = managedQuery(photoMgr.getPhotoUri(), proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(proj[0]);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			// Build.VERSION.SDK is a string, hence the parse; on newer releases the cursor from
			// managedQuery is left to the activity that manages it.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
			photoMgr.handleTakePhoto(requestCode, resultCode, path, ActivityMyShop.this);
		}
	}

	private void refreshMainImg() {
		if (LoginManager.getInstance().isOpenShop()) {
			Bitmap bitmap = PhotoManager.getInstance().getShopMainBitmap();
			// For shop ID 42 this becomes .../res?f=shopmain/shop_main_42.JPEG.
			String url = "http://203.0.113.1/res?f=shopmain/shop_main_" + LoginManager.getInstance().getShopID()
					+ ".JPEG";
			// A bitmap held by PhotoManager takes precedence, and the loader caches are cleared so
			// a later load of the same URL cannot show the old picture.
			if (bitmap != null) {
				mainPicImg.setImageBitmap(bitmap);
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
			} else {
				UIUtils.displayImage(mainPicImg, url, 2);
			}
		}
	}

	// 获取粗略数据信息（是否开店）
	private void getData() {
		if (handler != null) {
			int userid = LoginManager.getInstance().getUser().getId();
			// For user 7 the filter is "user_id=7,7".
			ListPoi.list(geotable_id, handler, LIST_REQUEST, this, "user_id=" + userid + "," + userid);
		}
	}

	private void handlePoiList(Message msg) {
		bundle = msg.getData();
		String result = bundle.getString("result");
		int status = RequestInfo.getStatus(result);
		if (status == 0) {
			List<PoiInfo> list = PoiInfo.getInfos(result);
			if (list != null && list.size() > 0) {
				// Only the first matching POI is used; its id becomes the shop ID, with 0 when it
				// does not parse.
				poi = list.get(0);
				LoginManager.getInstance().setShopID(StringUtils.intValue(poi.id, 0));
				refreshMainImg();
			} else {
				// 没有，去开店
				toshopLay.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.to_shop_btn:
			handleOpenshop();
			break;
		case R.id.main_pic_bar:
		case R.id.shop_info_bar:
		case R.id.album_bar:
			handleShop(id);
			break;
		}
	}

	private void handleOpenshop() {
		int userID = LoginManager.getInstance().getUser().getId();
		List<PoiInfo.KeyValue> kvList = new ArrayList<PoiInfo.KeyValue>();
		// The shop is created at coordinates 0,0, with net_connect and title both set to the shop
		// string followed by the user ID.
		kvList.add(new PoiInfo.KeyValue("longitude", "0"));
		kvList.add(new PoiInfo.KeyValue("latitude", "0"));
		kvList.add(new PoiInfo.KeyValue("net_connect", StringUtils.getString(R.string.shop) + userID));
		kvList.add(new PoiInfo.KeyValue("title", StringUtils.getString(R.string.shop) + userID));
		kvList.add(new PoiInfo.KeyValue("user_id", userID + ""));
		String type = "3";
		// The reply comes back to handler as CREATE_REQUEST.
		CreatePoi.create(type, geotable_id, PoiInfo.KeyValue.toMap(kvList), handler, CREATE_REQUEST,
				getApplicationContext());

	}

	/**
	 * 进入店铺,判断是否开通
	 */
	private void handleShop(int id) {

		if (!LoginManager.getInstance().isOpenShop()) {
			UIUtils.showToast(StringUtils.getString(R.string.no_shop_tips), ActivityMyShop.this);
		} else {
			switch (id) {
			case R.id.main_pic_bar:
				PhotoManager.getInstance().setModel(4);
				new PopupWindows(this, mainPicImg);
				break;
			case R.id.shop_info_bar:
				Intent i = new Intent(this, ActivityInfoUpload.class);
				// ActivityInfoUpload gets the shop ID as a string, plus a "1" flag marking that it
				// was opened from this screen.
				i.putExtra("id", LoginManager.getInstance().getShopID() + "");
				i.putExtra("myshopActivity", "1");
				startActivity(i);
				break;
			case R.id.album_bar:
				Intent intent = new Intent(this, ActivityShopAlbum.class);
				startActivity(intent);
				break;
			}
		}

	}

}

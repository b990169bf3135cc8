/*
 * Shows one shop's details. onCreate takes the shop ID from the launching intent and looks up its
 * cloud POI record in ShopManager. initImageViewPager then fills the text rows from that record,
 * and initData asks the server for the shop's image list. When the reply comes back,
 * processImageData builds one indicator dot per image and a rolling pager of image URLs. The
 * fields info, urlList and phoneNumber are set on the way and read later by the click handlers:
 * the back button closes the screen, the contact bar places a call, the address bar opens a map
 * and a pager tap opens the photo viewer.
 */
package com.evvaria.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.gartetix.cloudstorage.options.poi.PoiManager;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.bean.Image;
import com.evvaria.bean.list.ImageList;
import com.evvaria.discovery.ShopManager;
import com.evvaria.location.LocationActivity;
import com.evvaria.upload.ActivityPhoto;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.RollViewPager;

import java.util.ArrayList;

/**
 * 商铺详情界面
 * 
 */
public class ActivityShopDetail extends StatActivity implements OnClickListener {

	/**
	 * Parsed from the "shopID" string extra; 0 is the default passed to the parse when there is no
	 * intent or no usable value.
	 */
	private int shopID;
	private Context mContext;
	/**
	 * Null when ShopManager has no POI for the ID; both init methods then skip their work, so only
	 * the layout's defaults show.
	 */
	private CloudPoiInfo info;
	private ImageView backBtnImage;

	private LinearLayout mViewPagerLay;
	private RollViewPager mViewPager;
	private LinearLayout dotLl;
	/**
	 * One indicator view per image, handed to RollViewPager together with the focus and normal
	 * drawables.
	 */
	private ArrayList<View> dotList;

	private TextView serviceTextView;
	private TextView detailTextView;
	private TextView titleTextView;
	private TextView typeTextView;
	private TextView connectorTextView;
	private TextView addressTextView;
	private TextView contactTextView;
	private RelativeLayout addressLay;
	private RelativeLayout contactLay;
	/**
	 * Copied from the POI's "contact" field and used to build the tel: URI when the contact bar is
	 * tapped.
	 */
	private String phoneNumber;
	
	private ArrayList<Image> imageList;
	/**
	 * Built in processImageData in the same order as imageList, so a pager position indexes both;
	 * passed whole to ActivityPhoto.
	 */
	private ArrayList<String> urlList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		mContext = ActivityShopDetail.this;
		Intent intent = getIntent();
		if (intent != null) {
			String shopIDString = intent.getStringExtra("shopID");
			shopID = StringUtils.intValue(shopIDString, 0);
		}

		// The lookup must come before the two init calls because both read info.
		info = ShopManager.getInstance().getpoiInfoByID(shopID);
		backBtnImage = (ImageView) findViewById(R.id.back_btn_image);
		backBtnImage.setOnClickListener(this);
		
		// Must run before initData, since it looks up mViewPagerLay and dotLl, which
		// processImageData fills once the reply arrives.
		initImageViewPager();
		initData();
	}

	/**
	 * 初始化图片轮播
	 */
	private void initImageViewPager() {
		mViewPagerLay = (LinearLayout) findViewById(R.id.top_images_viewpager);
		dotLl = (LinearLayout) findViewById(R.id.dots_ll);
		
		serviceTextView = (TextView) findViewById(R.id.service_TextView);
		detailTextView = (TextView) findViewById(R.id.detail_TextView);
		titleTextView = (TextView) findViewById(R.id.title_TextView);
		typeTextView = (TextView) findViewById(R.id.type_TextView);
		connectorTextView = (TextView) findViewById(R.id.connect_person_TextView);
		
		contactTextView = (TextView) findViewById(R.id.contact_TextView);
		addressTextView = (TextView) findViewById(R.id.address_TextView);
		// The address and contact bars get their listeners only inside this branch, so onClick's
		// address case, which reads info, can only fire when info is non-null.
		if (info != null) {
			String service = StringUtils.getString(R.string.service_intro);
			serviceTextView.setText(service);
		
			String detail = PoiManager.getCloudPoiInfo("service_detail", info);
			detailTextView.setText(detail);
			
			String title = info.title;
			titleTextView.setText("　"+StringUtils.getString(R.string.merchant_name_name)+": "+title);
		
			// The "service_type" field is parsed as an int, with 0 as the fallback, and
			// ShopManager maps that code to a display name.
			String type = ShopManager.getShopTypeName(StringUtils.intValue(PoiManager.getCloudPoiInfo("service_type", info), 0));
			typeTextView.setText(StringUtils.getString(R.string.service_type_name) + ": " + type);
			
			String connector = PoiManager.getCloudPoiInfo("connect_person", info);
			connectorTextView.setText("　"+StringUtils.getString(R.string.connect_person_name)+": "+connector);
			addressTextView.setText(info.address);
			
			String contact = PoiManager.getCloudPoiInfo("contact", info);
			phoneNumber = contact;
			contactTextView.setText(contact);
			addressLay = (RelativeLayout) findViewById(R.id.address_bar);
			contactLay = (RelativeLayout) findViewById(R.id.contact_bar);
			addressLay.setOnClickListener(this);
			contactLay.setOnClickListener(this);
		}		
	}

	/**
	 * 初始化控件内容
	 */
	private void initData() {
		if (info == null) {
			return;
		}
		// The request uses the POI's uid rather than the shopID from the intent.
		String urlParams = "http://203.0.113.1/main?reqType=24&shopID="+info.uid;	
		getImageData(urlParams,true);
	}
	
	/**
	 * 获取图集数据
	 * 
	 * @param urlParams
	 * @param isRefresh
	 */
	private void getImageData(String urlParams, final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, urlParams, null,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
					// The reply body goes straight to the parser; a failed request changes nothing
					// on screen.
					processImageData(info.result);

			}

		});
	}

	/**
	 * 解析图集
	 * 
	 * @param result
	 */
	public void processImageData(String result) {
		ImageList list;
		try {
			Gson gson = new Gson();
			// If parsing fails or the reply holds no image list (an empty body gives null), the
			// method returns before touching the dots or the pager.
			list = gson.fromJson(result, ImageList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (list == null || list.imageList == null)
			return;
		imageList = list.imageList;
		urlList = new ArrayList<String>();

		for (Image image : imageList) {     //生成图片地址列表,用于轮播
			// Each image's imgPath is appended to the resource query, so three images give three
			// URLs in the same order.
			urlList.add("http://203.0.113.1/res?f=" + image.imgPath);
		}

		// Dots are built before the pager because its constructor takes dotList; an empty image
		// list gives an empty dot row.
		initDot(imageList.size());
		mViewPager = new RollViewPager(mContext, dotList,
				R.drawable.dot_focus, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {

					@Override
					public void onPagerClick(int position) {
						// 点击图集查看图片
						handleImageItem(position);
					}
				});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mViewPager.setUriList(urlList);
		mViewPager.startRoll();
		// Clearing the container first means a later load replaces the pager instead of stacking a
		// second one.
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);
	}

	/**
	 * 点击图集查看图片
	 * 
	 * @param position
	 */
	private void handleImageItem(int position) {
		Intent intent = new Intent(this, ActivityPhoto.class);
		intent.putExtra("showID", info.uid);
		// The position comes from the pager's click callback and selects the matching entry in
		// urlList.
		intent.putExtra("index", position);  //插入当前图片的index
		intent.putExtra("urllist", urlList);  //插入全部图片的urlList
		startActivity(intent);

	}

	/**
	 * 向 dotLl添加数个点容器
	 * 
	 * @param size
	 */
	private void initDot(int size) {
		// A fresh list and a cleared row keep dots from an earlier load out of the new pager.
		dotList = new ArrayList<View>();
		// 移除所有的点
		dotLl.removeAllViews();
		for (int i = 0; i < size; i++) {
			// Each dot is a 6 dp square converted to pixels; setMargins takes raw pixels, so the 5
			// px side gaps do not scale with density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(mContext, 6.0F),
					CommonUtil.dip2px(mContext, 6.0F));
			params.setMargins(5, 0, 5, 0);
			View dot = new View(mContext);
			// The first dot starts focused, marking the first image as current.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focus);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dot.setLayoutParams(params);
			dotLl.addView(dot);
			dotList.add(dot);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn_image:
			this.finish();
			break;
		case R.id.contact_bar:
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNumber));
			startActivity(intent);
			break;
		case R.id.address_bar:
			Intent addressIntent = new Intent(this, LocationActivity.class);
			// The coordinates are sent as strings through "" concatenation, so LocationActivity
			// must read them as string extras.
			addressIntent.putExtra("longitude", info.longitude + "");
			addressIntent.putExtra("latitude", info.latitude + "");
			startActivity(addressIntent);
			break;
		default:
			break;
		}
	}
}

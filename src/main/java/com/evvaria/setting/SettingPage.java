/*
 * Builds the personal-center page on BasePage. initView inflates the layout, lets xUtils fill the
 * @ViewInject fields, sets up the title bar, makes this page the click listener of twelve bars and
 * then calls refresh. refresh shows the avatar and nickname of a logged-in user and fires two GET
 * requests, whose replies sendRequest hands by type code to processData for the notice count or to
 * processFansData for the fan and follow counts; a logged-out user gets the default labels
 * instead. In onClick, the feedback and about-us bars open their screens directly, while every
 * other bar goes through handleClickBar, which first requires a login.
 */
package com.evvaria.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.base.BasePage;
import com.evvaria.login.LoginManager;
import com.evvaria.notice.ActivityNoticeList;
import com.evvaria.pay.ActivityMyOrder;
import com.evvaria.pay.ActivityTrading;
import com.evvaria.upload.ActivityRecordVideo;
import com.evvaria.upload.PhotoManager;
import com.evvaria.utils.AppManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 * 
 */
public class SettingPage extends BasePage {

	/**
	 * Like every field below, this is null until ViewUtils.inject runs in initView.
	 */
	@ViewInject(R.id.txt_login_status)
	private TextView loginStatusTxt;

	@ViewInject(R.id.fans_tv)
	private TextView fansTv;

	@ViewInject(R.id.follow_tv)
	private TextView followTv;

	@ViewInject(R.id.notice_count_tv)
	private TextView noticeCountTv;

	@ViewInject(R.id.login_btn)
	private ImageView loginBtn;

	@ViewInject(R.id.login_bar)
	private RelativeLayout loginBar;

	@ViewInject(R.id.fans_bar)
	private RelativeLayout fansBar;

	@ViewInject(R.id.follow_bar)
	private RelativeLayout followBar;

	@ViewInject(R.id.my_shop_bar)
	private RelativeLayout myshopBar;

	@ViewInject(R.id.my_order_bar)
	private RelativeLayout myorderLayout;

	@ViewInject(R.id.my_trading_bar)
	private RelativeLayout mytradingLayout;

	@ViewInject(R.id.notice_bar)
	private RelativeLayout noticeLayout;

	@ViewInject(R.id.my_product)
	private RelativeLayout myProductLayout;

	@ViewInject(R.id.video_record)
	private RelativeLayout videoRecordLayout;
	
	@ViewInject(R.id.my_video)
	private RelativeLayout myVideoLayout;

	@ViewInject(R.id.feedback_bar)
	private RelativeLayout feedbackBar;
	
	@ViewInject(R.id.about_us_bar)
	private RelativeLayout aboutusBar;

	public SettingPage(Context context) {
		super(context);
	}
	@SuppressLint("InflateParams")
	@Override
	protected View initView(LayoutInflater inflater) {
		// Inflated with no parent view; the SuppressLint annotation silences the lint warning that
		// this causes.
		View view = inflater.inflate(R.layout.page_setting, null);
		// Injection must come before any of the annotated fields is used, or the listener calls
		// below would hit null.
		ViewUtils.inject(this, view);
		initTitleBar(view);
		titleTv.setText(R.string.tab_setting);
		searchBtn.setVisibility(View.GONE);

		// Every bar routes to this page's onClick, which decides between opening a screen directly
		// and going through the login check.
		mytradingLayout.setOnClickListener(this);
		myorderLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		myProductLayout.setOnClickListener(this);
		videoRecordLayout.setOnClickListener(this);
		myVideoLayout.setOnClickListener(this);
		myshopBar.setOnClickListener(this);
		feedbackBar.setOnClickListener(this);
		aboutusBar.setOnClickListener(this);
		fansBar.setOnClickListener(this);
		followBar.setOnClickListener(this);
		loginBar.setOnClickListener(this);

		// The not-logged-in text is set first; refresh replaces it with the nickname when a user
		// is logged in.
		loginStatusTxt.setText(R.string.no_login);
		refresh();
		return view;
	}

	@Override
	public void initData() {

	}

	@Override
	protected void processClick(View v) {

	}

	@Override
	public void refresh() {
		if (LoginManager.getInstance().isLogin()) {
			String uri = LoginManager.getInstance().getUser().getHeadUrl();
			// A head bitmap already held by PhotoManager is used first; only without it is the
			// image loaded from the user's URL.
			Bitmap bitmap = PhotoManager.getInstance().getHeadBitmap();
			if(bitmap != null){
				loginBtn.setImageBitmap(bitmap);
			}else{
				UIUtils.displayImage(loginBtn, uri, 3);
			}
			
			loginStatusTxt.setText(LoginManager.getInstance().getUser().getNickname());
			// The two requests update separate views, so it does not matter which reply arrives
			// first.
			getInfoNum();
			getFansFollow();
		} else {
			loginStatusTxt.setText(R.string.no_login);
			loginBtn.setImageResource(R.drawable.icon_login_failed);
			// Logging out resets both counters to bare labels, dropping any numbers shown before.
			fansTv.setText(StringUtils.getString(R.string.fans));
			followTv.setText(StringUtils.getString(R.string.follow));
		}
	}

	private void getFansFollow() {
		String url = "http://203.0.113.1/main?reqType=44&userID=" + LoginManager.getInstance().getUser().getId();
		sendRequest(url, 2);
	}

	/**
	 * 获取通知数量
	 */
	private void getInfoNum() {
		String url = "http://203.0.113.1/main?reqType=34&userID=" + LoginManager.getInstance().getUser().getId();
		sendRequest(url, 1);
	}

	/**
	 * The type picks the handler: 1 sends the reply to processData, 2 to processFansData, and any
	 * other value is ignored.
	 */
	private void sendRequest(String url, final int type) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (type == 1) {
					processData(info.result);
				} else if (type == 2) {
					processFansData(info.result);
				}
			}

		});
	}

	private void processFansData(String result) {
		int fansCount = 0;
		int followCount = 0;
		// A parse failure keeps whatever was read before it: for a reply of {"fansCount":5} the
		// view shows 5 fans and 0 follows.
		try {
			JSONObject jsonObject = new JSONObject(result);
			fansCount = jsonObject.getInt("fansCount");
			followCount = jsonObject.getInt("followCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The count goes before the label, so 12 fans shows as "12 " followed by the fans string.
		fansTv.setText(fansCount+" "+StringUtils.getString(R.string.fans));
		followTv.setText(followCount+" "+StringUtils.getString(R.string.follow));
		
	}

	private void processData(String result) {
		int noticeCount = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			noticeCount = jsonObject.getInt("noticeCount");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A count of 3 shows "(3)"; zero or a failed parse clears the text.
		if (noticeCount > 0) {
			noticeCountTv.setText("(" + noticeCount + ")");
		} else {
			noticeCountTv.setText("");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// These ten bars share the login gate in handleClickBar.
		case R.id.login_bar:
		case R.id.fans_bar:
		case R.id.follow_bar:
		case R.id.my_order_bar:
		case R.id.my_trading_bar:
		case R.id.notice_bar:
		case R.id.my_product:
		case R.id.video_record:
		case R.id.my_video:
		case R.id.my_shop_bar:
			handleClickBar(v.getId());
			break;
		
		// Feedback and about-us open without a login check.
		case R.id.feedback_bar:           //反馈
			Intent feedbackIntent = new Intent(mContext, ActivityFeedback.class);
			mContext.startActivity(feedbackIntent);
			break;
			
		case R.id.about_us_bar:        //关于我们
			Intent aboutusIntent = new Intent(mContext, ActivityEvvaria.class);
			mContext.startActivity(aboutusIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * 处理按钮事件
	 * 
	 * @param id
	 */
	private void handleClickBar(int id) {
		// When checkLogin returns false, nothing is started here.
		if (LoginManager.getInstance().checkLogin(mContext)) {// 如果已登录，跳转界面
			Intent intent = null;
			switch (id) {
		
			case R.id.login_bar:     //个人信息设置
				intent = new Intent(mContext, ActivityMyInfo.class);
				break;
				
			case R.id.fans_bar:     //我的粉丝
				intent = new Intent(mContext, ActivityFollowFans.class);
				// Fans and follow open the same activity for the current user's ID; type 1 selects
				// fans and type 2 selects follows.
				intent.putExtra("userID", LoginManager.getInstance().getUser().getId());
				intent.putExtra("type", 1);
				break;
				
			case R.id.follow_bar:		//我的关注
				intent = new Intent(mContext, ActivityFollowFans.class);
				intent.putExtra("userID", LoginManager.getInstance().getUser().getId());
				intent.putExtra("type", 2);
				break;
				
			case R.id.my_order_bar:             //我的订单
				intent = new Intent(mContext, ActivityMyOrder.class);
				break;
				
			case R.id.my_trading_bar:           //我的交易记录
				intent = new Intent(mContext, ActivityTrading.class);
				break;
				
			case R.id.notice_bar:         //我的通知
				intent = new Intent(mContext, ActivityNoticeList.class);
				break;
				
			case R.id.my_product:                  //我的商品界面
				intent = new Intent(mContext, ActivityProductList.class);
				break;
				
			case R.id.video_record:         //视频录制界面
				intent = new Intent(mContext, ActivityRecordVideo.class);
				break;
				
			case R.id.my_video:                  //我的视频界面
				intent = new Intent(mContext, ActivityMyVideo.class);
				break;
				
			case R.id.my_shop_bar:            //我的商铺
				intent = new Intent(mContext, ActivityMyShop.class);
				break;

			default:
				break;
			}
			if (intent != null) {
				// The activity is started from the main activity held by AppManager, not from
				// mContext.
				AppManager.getInstance().getMainActivitry().startActivity(intent);
			}

		}
	}
}

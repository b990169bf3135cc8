/*
 * Shows one user's profile: a header with contact details, fan/follow/message counts and a follow
 * button, above a paged list of that user's products. onCreate reads the user id, builds the
 * header, then initData fetches the profile; only when the profile parses does processUserData
 * start product page 1 and attach the header. The counts and follow state arrive separately: a
 * worker thread posts the reply to handler, on create, on every resume and after the follow button
 * is used. pageNum, productList and adapter are shared by pull-down refresh and scroll loading,
 * and both paths end in onLoaded.
 */
package com.evvaria.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.adapter.UserProductAdapter;
import com.evvaria.bean.Product;
import com.evvaria.bean.User;
import com.evvaria.bean.list.ProductList;
import com.evvaria.comment.ActivityMessageTab;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.setting.ActivityFollowFans;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.DateUtils;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserInfo extends StatActivity implements View.OnClickListener{

	private View topView;
	private ImageView headView;
	private TextView titleTv;
	private TextView addressTv;
	private TextView contactTv;
	private TextView registeTimeTv;
	private TextView fansTv;
	private TextView followerTv;
	private TextView messageTv;
	private RelativeLayout fansBar;
	private RelativeLayout followerBar;
	private RelativeLayout messageBar;
	private Button followBtn;
	
	/**
	 * Written only by handler; isFollow is handed to LoginManager.updateFollowStatus, so a follow
	 * tap acts on the state from the last reply.
	 */
	private boolean isFollow = false;
	int fansCount = 0;
	int followerCount = 0;
	int messageCount = 0;
	
	private int userID;
	/**
	 * Stays null until a profile reply reaches processUserData; the chat button does nothing while
	 * it is null.
	 */
	private User user = null;
	
	private ImageView chatBtn;
	private View loadingView;
	private ImageView backBtn;
	
	/**
	 * The same code is passed to LoginManager.updateFollowStatus, so state replies and
	 * follow-toggle replies both end in the one case below.
	 */
	private static final int RESULT_FOLLOW_STATUS = 0x02;
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_FOLLOW_STATUS:
				{
					String resultStr = msg.obj.toString();
					try {
						// If a key is missing, fields read before it keep their new values, the
						// rest keep old ones, and the views below are still refreshed.
						JSONObject jsonObject = new JSONObject(resultStr) ;
						isFollow = jsonObject.getBoolean("isFollow");
						fansCount = jsonObject.getInt("fansCount");
						followerCount = jsonObject.getInt("followerCount");
						messageCount = jsonObject.getInt("messageCount");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With fansCount 12 the label becomes "12 " followed by the fans string.
					fansTv.setText(fansCount+" "+StringUtils.getString(R.string.fans));
					followerTv.setText(followerCount+" "+StringUtils.getString(R.string.follow));
					messageTv.setText(StringUtils.getString(R.string.message_tab)+"("+messageCount+")");
					if (isFollow) {
						followBtn.setText(StringUtils.getString(R.string.cancel_follow));
					} else {
						followBtn.setText(StringUtils.getString(R.string.follow));
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// The id comes in as a string extra and falls back to 0 as given to StringUtils.intValue.
		userID = StringUtils.intValue(getIntent().getStringExtra("userID"), 0);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		initTopView();
		
		chatBtn = (ImageView) findViewById(R.id.chat_btn_image);
		chatBtn.setOnClickListener(this);
		
		loadingView = findViewById(R.id.loading_view);
		initListView();
		initData();
		// onResume also calls this right after onCreate, so opening the screen sends the state
		// request twice.
		getUserState();
	}

	private void initTopView() {
		// Inflated with no parent and attached to the list only after the profile loads.
		topView = View.inflate(this, R.layout.frame_user_header, null);
		headView = (ImageView) topView.findViewById(R.id.head_imageView);
		addressTv = (TextView) topView.findViewById(R.id.address_tv);
		contactTv = (TextView) topView.findViewById(R.id.contact_tv);
		registeTimeTv = (TextView) topView.findViewById(R.id.register_time_tv);
		fansTv = (TextView) topView.findViewById(R.id.fans_tv);
		followerTv = (TextView) topView.findViewById(R.id.follow_tv);
		messageTv = (TextView) topView.findViewById(R.id.message_tv);
		fansBar = (RelativeLayout) topView.findViewById(R.id.fans_bar);
		fansBar.setOnClickListener(this);
		followerBar = (RelativeLayout) topView.findViewById(R.id.follow_bar);
		followerBar.setOnClickListener(this);
		messageBar = (RelativeLayout) topView.findViewById(R.id.message_bar);
		messageBar.setOnClickListener(this);
		followBtn = (Button) topView.findViewById(R.id.follow_btn);
		followBtn.setOnClickListener(this);
	}
	
	private void getUserState() {
		// HttpUtil.doPost runs on a plain thread and returns the body, which goes to handler in a
		// Message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] param = {"productID", "userID", "followUserID"};
				// userID is the logged-in user and followUserID is the profile shown; productID is
				// always "0" here.
				String[] paramValue = {"0",LoginManager.getInstance().getUser().getId()+"", userID+""};
				String resultStr = HttpUtil.doPost(param, paramValue, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_LIKE_COUNT);
				Message message = Message.obtain();
				message.obj = resultStr;
				message.what = RESULT_FOLLOW_STATUS;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		// Refreshes the counts when coming back, for example from the fans or message screens.
		getUserState();
		super.onResume();
	}
	
	private PullToRefreshListView ptrLv;
	public void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		ptrLv.setPullLoadEnabled(false);
		// Pulling up is off; reaching the bottom by scrolling is what loads the next page.
		ptrLv.setScrollLoadEnabled(true);
		
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				int index = position - 1;
				// Position 3 maps to product index 2; the bound check also skips rows that are not
				// products, and before the header is attached position 0 gives index -1 and is
				// skipped.
				if (index >= 0 && index < productList.size()) {
					Product product = productList.get(index);
					Intent intent = new Intent(ActivityUserInfo.this, ProductDetailActivity.class);
					intent.putExtra("product", product);
					startActivity(intent);
				}
			}
		});
		
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads the profile, which in turn restarts the product list at page 1.
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getDataList(false);
					}
				});
	}
	
	boolean isNextPage = false;
	private void getDataList(boolean isRefresh) {
		// pageNum moves before the request is sent, so every failure path for a next page must
		// step it back.
		if (isRefresh) {
			pageNum = 1;
		} else {
			pageNum ++;
		}
		// pageCount items per page; with pageNum 2 and pageCount 10 the server is asked for the
		// second block of ten.
		String url = "http://203.0.113.10/main?reqType=11&userID="+userID+"&uploadType=-1&pageCount="+pageCount+"&pageNum="+pageNum;
		sendRequest(url, isRefresh, 1);
	}

	/**
	 * type 1 handles a product page and type 2 handles user info. On failure the loading
	 * indicators are cleared, and a failed next page is asked again on the next scroll.
	 */
	private void sendRequest(String loadUrl, final boolean isRefresh, final int type) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (type == 1) {
					processData(isRefresh, info.result);
				} else if (type == 2) {
					processUserData(isRefresh, info.result);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (type == 1 && !isRefresh) pageNum--;
				onLoaded();
			}
		});
	}
	
	/**
	 * The adapter is given this same list object, so clearing or appending here plus
	 * notifyDataSetChanged updates the rows.
	 */
	ArrayList<Product> productList = new ArrayList<Product>();
	private UserProductAdapter adapter;
	int pageCount = 10;
	int pageNum = 1;
	private void processData(boolean isRefresh, String result) {
		ProductList list = null;
		try {
			// isNextPage is read from the raw JSON while Gson maps the whole body; a missing key
			// or bad body lands in the catch.
			isNextPage = new JSONObject(result).getBoolean("isNextPage");
			Gson gson = new Gson();
			list = gson.fromJson(result, ProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			// Steps pageNum back so the next scroll asks for the same page; refreshes need no
			// rollback because they reset to 1.
			if (!isRefresh) pageNum--;
			onLoaded();
			return;
		}
		// A refresh replaces the rows; a next page appends them.
		if (isRefresh) {
			productList.clear();
		}
		productList.addAll(list.productList);
		// Built on the first successful page and only notified afterwards.
		if (adapter == null) {
			adapter = new UserProductAdapter(ActivityUserInfo.this, productList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		onLoaded();
		// false stops further scroll loading until a refresh brings a page that sets it true
		// again.
		if(!isNextPage){
			ptrLv.setHasMoreData(false);
		}else{
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	private void onLoaded() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Both are ended because either direction may have been active.
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	private void initHeadImg(){
		String headUrl = StringUtils.getString(user.getHeadUrl());
		UIUtils.displayImage(headView, headUrl, 3);
	}

	private void initData() {
		String url = "http://203.0.113.10/main?reqType=13&userID="+userID;
		sendRequest(url, true, 2);
	}
	
	/**
	 * Runs on every pull-down refresh. If the "user" field is missing, the previous user is kept,
	 * the loading ends and nothing below runs.
	 */
	private void processUserData(boolean isRefresh, String result) {
		try {
			String userStr = new JSONObject(result).getString("user");
			
			// user is replaced before toJavaBean runs, so a failure inside toJavaBean leaves a
			// new, possibly partly filled User.
			user = new User();
			JsonHelper.toJavaBean(user, userStr);
		} catch (Exception e) {
			e.printStackTrace();
			onLoaded();
			return;
		}
		titleTv.setText(user.getNickname());
		addressTv.setText(user.getAddress());
		contactTv.setText(user.getContact());
		// Only the date part of the registration time is shown.
		registeTimeTv.setText(DateUtils.formatTime(user.getRegisteTime(), "yyyy-MM-dd"));
		
		initHeadImg();
		// The product list is chained after the profile, so page 1 is only ever started from here.
		getDataList(true);
		// The header is added once; later refreshes reuse it.
		if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
			ptrLv.getRefreshableView().addHeaderView(topView);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.follow_btn:
			// Passing handler and RESULT_FOLLOW_STATUS lets the toggle reply refresh the counts
			// and button text through handleMessage.
			LoginManager.updateFollowStatus(this, handler , RESULT_FOLLOW_STATUS, userID, isFollow);
			break;
		case R.id.chat_btn_image:
			if (user == null) return;
			Intent intent = new Intent(ActivityUserInfo.this, ActivityChat.class);
			intent.putExtra("user", user);
			startActivity(intent);
			break;
			
		case R.id.fans_bar:
			{
				Intent fansIntent = new Intent(ActivityUserInfo.this,ActivityFollowFans.class);
				fansIntent.putExtra("userID", userID);
				// The same screen opens for both bars; type 1 comes from the fans bar and type 2
				// from the follow bar.
				fansIntent.putExtra("type", 1);
				startActivity(fansIntent);
			}
			break;
		case R.id.follow_bar:
			{
				Intent followerIntent = new Intent(ActivityUserInfo.this,ActivityFollowFans.class);
				followerIntent.putExtra("userID", userID);
				followerIntent.putExtra("type", 2);
				startActivity(followerIntent);
			}
			break;
		case R.id.message_bar:
			{
				Intent messageIntent = new Intent(ActivityUserInfo.this,ActivityMessageTab.class);
				messageIntent.putExtra("userID", userID);
				startActivity(messageIntent);
			}
			
			break;

		default:
			break;
		}
	}
}

/*
 * Shows one special: a header with its name, picture or embedded video page and description, above
 * a list of its products, with like and comment counters. onCreate sets up the list first so the
 * header can be attached, fills the header from the Special in the launching Intent, starts an
 * asynchronous product fetch and sends a view-count stat. Like status is fetched on background
 * threads and sent to the handler, the only place that sets isLike and the counters. A tap on like
 * posts the toggled state, and its reply goes through the same handler path. specialID, copied
 * from the extra, keys every request.
 */
package com.evvaria.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.evvaria.adapter.SpecialProductAdatper;
import com.evvaria.bean.Special;
import com.evvaria.bean.SpecialProduct;
import com.evvaria.bean.list.SpecialProductList;
import com.evvaria.comment.CommentListActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.news.NewsManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySpecial extends StatActivity implements View.OnClickListener {
	private ListView listView;
	private ImageView backBtn;
	private View loadingView;
	WebView webView = null;

	private TextView likeTv;
	private RelativeLayout likeBar;
	private RelativeLayout commentBar;
	private TextView commentTv;

	ArrayList<SpecialProduct> specialProductList = new ArrayList<SpecialProduct>();
	private SpecialProductAdatper adapter;
	// 专辑详情
	Special special;
	/**
	 * Message code shared by the like-status query and the like toggle, since both replies carry
	 * the same fields and are drawn the same way.
	 */
	private static final int RESULT_LIKE_COUNT = 1;
	int specialID;
	View topView;

	/**
	 * Only the handler sets this, from the reply's isUserLike; updateLikeCount sends its negation,
	 * so it must match the latest reply.
	 */
	private boolean isLike = false;// 是否点过赞

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		// The launching Intent must carry a Serializable Special under "special"; PageSpecial
		// supplies it.
		special = (Special) this.getIntent().getSerializableExtra("special");
		specialID = special.getId();
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);

		likeTv = (TextView) findViewById(R.id.tv_like_count);
		likeBar = (RelativeLayout) findViewById(R.id.like_btn);
		likeBar.setOnClickListener(this);

		commentTv = (TextView) findViewById(R.id.tv_comment_count);
		commentBar = (RelativeLayout) findViewById(R.id.comment_btn);
		commentBar.setOnClickListener(this);

		// initListView must run first, because initSpecialData attaches the header to listView,
		// and the header is in place before processSpecialData sets the adapter.
		initListView();
		initSpecialData();
		getSpecialData();
		doStat("view_count");
		// onResume also calls checkLike, so a fresh start sends two like-status requests; either
		// reply redraws the same counters.
		checkLike();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLike();
		try {
			if (webView != null) {
				// WebView's onResume is looked up by name and invoked reflectively; any failure is
				// only printed and the activity carries on.
				webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (webView != null) {
				webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * HttpUtil.doPost blocks, so it runs off the main thread, and the raw reply goes to the
	 * handler to be parsed where views may be touched.
	 */
	private void checkLike() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String params[] = { "specialID", "userID" };
				String values[] = { "" + specialID, LoginManager.getInstance().getUser().getId() + "" };
				String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SPECIAL_LIKE_COUNT);
				Message message = Message.obtain();
				message.obj = returnConnection;
				message.what = RESULT_LIKE_COUNT;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * The column name selects which counter to bump and the reply is ignored, so a failure has no
	 * visible effect.
	 */
	private void doStat(final String column){
		new Thread(new Runnable() {

			@Override
			public void run() {
				String params[] = { "special_id", "column" };
				String values[] = { "" + specialID, column};
				HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SPECIAL_STAT);
			}
		}).start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSpecialData() {
		if (special != null) {
			topView = View.inflate(ActivitySpecial.this, R.layout.item_special_top, null);
			TextView titleTv = (TextView) topView.findViewById(R.id.tv_title);
			ImageView specialImg = (ImageView) topView.findViewById(R.id.img_special);
			TextView descTv = (TextView) topView.findViewById(R.id.tv_desc);
			titleTv.setText(special.getSpecialName());
			String specialUrl = "http://203.0.113.10/res?f=" + special.getSpecialImg();
			UIUtils.displayImage(specialImg, specialUrl, 1);
			descTv.setText(special.getSpecialDesc());

			webView = (WebView) topView.findViewById(R.id.adver_webView);
			// A video URL swaps the static picture for an embedded page with JavaScript, plugins
			// and cache-first loading; without one the web view is hidden.
			if (special.getVideoUrl().equals("")) {
				webView.setVisibility(View.GONE);
			} else {
				specialImg.setVisibility(View.GONE);
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webView.loadUrl(special.getVideoUrl());
				webView.setWebChromeClient(new WebChromeClient());
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// 在当前的webview中跳转到新的url
						view.loadUrl(url);
						// Returning true after loading the link here tells WebView the navigation
						// is handled, so it is not passed to another app.
						return true;
					}
				});
			}
			// The count check keeps a second copy of the header from being added if this runs
			// again.
			if (listView.getHeaderViewsCount() < 1) {
				listView.addHeaderView(topView);
			}
			// For any type other than NEWS_TYPE_SPECIAL the name moves to the title bar and the
			// header title is hidden, so it is not shown twice.
			if (special.getType() != NewsManager.NEWS_TYPE_SPECIAL) {
				TextView specialTitleTv = (TextView) findViewById(R.id.title_tv);
				specialTitleTv.setText(special.getSpecialName());
				titleTv.setVisibility(View.GONE);
			}
			// Starting value from the extra; the handler later overwrites it with the server's
			// commentCount.
			commentTv.setText(special.getCommentCount() + "");
		}
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.special_detail_lv);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setFocusable(false);
	}

	private void getSpecialData() {
		String url = "http://203.0.113.10/main?reqType=50&specialID=" + specialID;
		sendRequest(url);
	}

	private void sendRequest(String url) {
		// Both outcomes end in onLoaded, so the loading view is hidden even when the request
		// fails.
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processSpecialData(info.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				onLoaded();
			}
		});
	}

	private void processSpecialData(String result) {
		SpecialProductList list;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(result, SpecialProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			onLoaded();
			return;
		}
		// An empty reply parses to null.
		if (list == null) {
			onLoaded();
			return;
		}

		// Items are appended to the existing list; this activity requests it only once, from
		// onCreate.
		specialProductList.addAll(list.specialProductList);
		if (adapter == null) {
			// The adapter is built once around the shared list, so later additions need only
			// notifyDataSetChanged.
			adapter = new SpecialProductAdatper(this, specialProductList, special.getType());
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		onLoaded();
	}

	private void onLoaded() {
		if (loadingView != null) {
			// INVISIBLE rather than GONE keeps the space the loading view took.
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_LIKE_COUNT:
				// The reply is expected to be JSON with isUserLike, likeCount and commentCount; a
				// malformed reply or missing field reaches the catch, and its break skips every
				// view change, leaving the earlier counts on screen.
				String resultStr = msg.obj.toString();
				int likeCount = 0;
				int commentCount = 0;
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					isLike = jsonObject.getBoolean("isUserLike");
					likeCount = jsonObject.getInt("likeCount");
					commentCount = jsonObject.getInt("commentCount");
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
				Drawable drawable;
				if (isLike) {
					drawable = getResources().getDrawable(R.drawable.ic_action_favourite_selected);
				} else {
					drawable = getResources().getDrawable(R.drawable.ic_action_favourite);
				}
				// setCompoundDrawables draws nothing without bounds; the minimum size shows the
				// icon at its natural size, left of the count.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				likeTv.setCompoundDrawables(drawable, null, null, null);
				likeTv.setText("" + likeCount);
				commentTv.setText(commentCount + "");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.back_btn_image:
			ActivitySpecial.this.finish();
			break;
		case R.id.like_btn:
			updateLikeCount();
			break;
		case R.id.comment_btn:
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("modelID", specialID);
			intent.putExtra("type", 1);// 专辑类型
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the opposite of the current state: with isLike false it posts 1 to add a like, with
	 * true it posts 0 to remove it. The icon and counts change only once the reply reaches the
	 * handler.
	 */
	private void updateLikeCount() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String params[] = { "specialID", "userID", "isLike" };
				String values[] = { "" + specialID, LoginManager.getInstance().getUser().getId() + "",
						(!isLike ? 1 : 0) + "" };
				String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SPECIAL_UPDATE_LIKE);
				Message message = Message.obtain();
				message.obj = returnConnection;
				message.what = RESULT_LIKE_COUNT;
				handler.sendMessage(message);
			}
		}).start();
	}

}

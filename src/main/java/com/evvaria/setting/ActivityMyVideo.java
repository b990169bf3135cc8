/*
 * Loads the user's videos from the server page by page into a pull-to-refresh list. Tapping a
 * video plays it, unless the screen was opened with a positive productID extra; then taps toggle
 * selection and Send posts each selected video against that product. getVideoList builds the paged
 * URL and hands the reply to processData, which replaces or extends videoList and records whether
 * more pages exist, and onLoaded ends both refresh indicators on every outcome. pageNum is shared
 * by refresh and load-more and is rolled back when a load-more fails. Send requests run on
 * background threads and report through handler, which toasts the reply and closes the screen.
 */
package com.evvaria.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.adapter.MyVideoAdatper;
import com.evvaria.bean.list.VideoList;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityMyVideo extends StatActivity implements View.OnClickListener {
	private static final int UPDATE_RESULT = 1;
	private ImageView backBtn;
	private TextView sendTextView;
	private View loadingView;
	private PullToRefreshListView ptrLv;
	private ArrayList<VideoList.Video> videoList = new ArrayList<VideoList.Video>();
	private MyVideoAdatper adapter;

	/**
	 * Ten videos per request; pageNum counts from 1.
	 */
	int pageCount = 10;
	int pageNum = 1;
	boolean isNextPage = false;
	boolean isProductModel = false;
	String url = "";

	int userID;
	int productID;

	/**
	 * Parameter names pair by position with the product ID and video ID placed in values.
	 */
	String[] params = new String[] { "productID", "videoID" };
	String[] values = new String[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video);
		userID = LoginManager.getInstance().getUser().getId();
		productID = StringUtils.intValue(getIntent().getStringExtra("productID"), 0);
		// Only a positive product ID switches on product mode, which shows Send and makes taps
		// select instead of play.
		if (productID > 0) {
			isProductModel = true;
		}

		loadingView = findViewById(R.id.loading_view);
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		sendTextView = (TextView) findViewById(R.id.send_textview);
		sendTextView.setOnClickListener(this);
		initListView();
		initData();
		updateView();
	}

	private void updateView() {
		if (isProductModel) {
			sendTextView.setVisibility(View.VISIBLE);
		}
	}

	public void initData() {
		getVideoList(true);
	}

	private void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideoList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideoList(false);
			}

		});
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
				// The tap position indexes videoList directly, the same list the adapter shows.
				VideoList.Video video = videoList.get(position);
				if (video != null) {
					if (isProductModel) {
						video.setSelected(!video.isSelected());
						videoList.set(position, video);
						adapter.update(videoList);
					} else {
						// A video path "a.mp4" gives the URI .../res?f=a.mp4.
						String uri = "http://203.0.113.1/res?f=" + video.getVideoPath();
						Intent intent = new Intent(ActivityMyVideo.this, ActivityVideoPlay.class);
						intent.putExtra("uri", uri);
						startActivity(intent);
					}
				}

			}

		});
	}

	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	private void onLoaded() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	private void getVideoList(final boolean isRefresh) {
		// For user 7 a refresh asks for ...reqType=16&userID=7&pageCount=10&pageNum=1; a load-more
		// after page 2 asks for pageNum=3.
		url = "http://203.0.113.1/main?reqType=16&userID=" + userID + "&pageCount=" + pageCount;
		if (isRefresh) {
			pageNum = 1;
			url = url + "&pageNum=" + 1;
		} else {
			pageNum++;
			url = url + "&pageNum=" + pageNum;
		}
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(isRefresh, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure stops the refresh indicators and leaves the list unchanged; a failed
				// load-more takes its page back, so the next one asks it again.
				if (!isRefresh) {
					pageNum--;
				}
				onLoaded();
			}
		});
	}

	private void processData(boolean isRefresh, String content) {
		VideoList bean = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			// A reply without isNextPage throws here and is handled like any parse failure.
			isNextPage = jsonObject.getBoolean("isNextPage");
			Gson gson = new Gson();
			bean = gson.fromJson(content, VideoList.class);
		} catch (Exception e) {
			e.printStackTrace();
			// Undoing the increment lets the next load-more ask for the same page again.
			if (!isRefresh) {
				pageNum--;
			}
			onLoaded();
			return;
		}
		if (isRefresh) {
			// Only a refresh discards the old rows; a load-more appends.
			videoList.clear();
		}
		videoList.addAll(bean.videoList);
		// The adapter is created on the first successful load and only notified after that.
		if (adapter == null) {
			adapter = new MyVideoAdatper(this, videoList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		onLoaded();
		if (!isNextPage) {
			// With no next page the list stops offering further loads until a refresh turns it
			// back on.
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.send_textview:
			// One thread is started for each selected video; if none are selected, nothing is sent
			// and the screen stays open.
			for (VideoList.Video video : videoList) {
				if (video.isSelected()) {
					ArrayList<String> valuesArray = new ArrayList<String>();
					valuesArray.add(productID + "");
					valuesArray.add(video.getId() + "");
					// each request gets its own array so parallel posts don't overwrite each other
					values = valuesArray.toArray(new String[2]);
					final String[] postValues = values;
					new Thread(new Runnable() {

						@Override
						public void run() {
							String returnConnection = HttpUtil.doPost(params, postValues, "http://203.0.113.1/main",
									ServerConfig.REQUEST_UPDATE_PRODUCT_VIDEO);
							Message message = Message.obtain();
							message.obj = returnConnection;
							message.what = UPDATE_RESULT;
							handler.sendMessage(message);
						}
					}).start();
				}
			}
			break;
		}
	}

	/**
	 * Created on the UI thread, so the toast and finish run there; every send reply toasts, and
	 * the first one closes the screen.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case UPDATE_RESULT:
				UIUtils.showToast(msg.obj.toString(), ActivityMyVideo.this);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

}

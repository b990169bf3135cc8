/*
 * Shows the bids placed on a release as a pull-to-refresh list and lets the user pick one bidder
 * for the order. onCreate reads the order id and release from the intent, wires the list, and
 * starts the first load. getData fetches the bids for the release id, and processData parses them
 * with Gson into bidList, which is shared with the adapter. Tapping a row asks for confirmation,
 * then a worker thread posts the order status update, and handler reads the reply on the main
 * thread and closes the screen when it is a positive number.
 */
package com.evvaria.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.adapter.BidAdapter;
import com.evvaria.bean.Bid;
import com.evvaria.bean.Release;
import com.evvaria.bean.User;
import com.evvaria.bean.list.BidList;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 选择投标人
 */
public class ActivitySelectBid extends StatActivity implements
		View.OnClickListener {
	private ImageView backBtn;
	private PullToRefreshListView ptrLv;
	/**
	 * Shared with BidAdapter and changed in place, so a row position is also an index here for
	 * processSelectBid.
	 */
	ArrayList<Bid> bidList = new ArrayList<Bid>();
	private BidAdapter adapter;
	private View loadingView;
	/**
	 * Sent as order_id when a bid is chosen; it is null if the intent has no such extra.
	 */
	String orderID;
	Release release;
	private static final int RESULT_SELECT_BID = 1;
	int releaseID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_list);
		orderID = getIntent().getStringExtra("orderID");
		release = (Release) getIntent().getSerializableExtra("release");
		// Without a release there is no id to query bids with, so setup stops here and nothing is
		// loaded.
		if (release == null) {
			return;
		}
		releaseID = release.getId();
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		initListView();
		getData(true);
	}

	public void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// 上拉加载关闭
		ptrLv.setPullLoadEnabled(false);
		// 滚动到底自动加载开启
		ptrLv.setScrollLoadEnabled(true);
		ptrLv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adpterView,
							View view, int position, long id) {
						// The clicked position is used directly as the index into bidList.
						processSelectBid(position);
					}
				});
		setLastUpdateTime();
		// 下拉刷新上拉加载的监听
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With false, getData appends the reply to bidList instead of replacing it.
				getData(false);

			}

		});

	}

	private void processSelectBid(int index) {
		// Final so that both the dialog callback and the worker thread can read the chosen bidder.
		final User user = bidList.get(index).getUser();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("确认选择\"" + user.getNickname() + "\"为您本次定制需求的艺术家吗？确认后无法更改。祝您交易愉快！");
		dialog.setIcon(android.R.drawable.ic_dialog_info);

		dialog.setPositiveButton(StringUtils.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		// The button labelled with the ok string starts the update, and the one labelled cancel
		// only dismisses.
		dialog.setNegativeButton(StringUtils.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// doPost returns the reply string directly, so it runs on its own thread,
						// and the result goes back through handler because views may only be
						// touched on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Status 1 is sent with seller_id set to the chosen bidder's user
								// id.
								int orderState = 1;
								String[] params = { "order_id", "order_status", "seller_id" };
								String[] values = { orderID, orderState + "",user.getId() + "" };
								String returnConnection = HttpUtil.doPost(
										params, values,
										ServerConfig.REQUEST_MAIN_URL,
										ServerConfig.REQUEST_UPDATE_ORDER_STATUS);
								Message message = Message.obtain();
								message.obj = returnConnection;
								message.what = RESULT_SELECT_BID;
								handler.sendMessage(message);
							}
						}).start();
					}

				});
		dialog.show();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case RESULT_SELECT_BID:
				// A reply that is empty or not a number parses to 0, so only a positive number
				// shows the toast and finishes; any other reply leaves the screen open with no
				// message.
				int result = StringUtils.intValue(message.obj.toString(), 0);
				if (result > 0) {
					UIUtils.showToast("选择投标人成功", ActivitySelectBid.this);
					finish();
				}
			}
		}
	};

	/**
	 * The needID parameter is the release id; isRefresh is carried into processData to pick
	 * between replacing and appending, and a failure only clears the loading indicators.
	 */
	private void getData(final boolean isRefresh) {
		String url = ServerConfig.REQUEST_MAIN_URL + "?reqType="
				+ ServerConfig.REQUEST_GET_BID_LIST + "&needID="
				+ release.getId();
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(isRefresh, responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						onLoaded();

					}
				});

	}

	private void processData(boolean isRefresh, String result) {
		BidList list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(result, BidList.class);
		} catch (Exception e) {
			e.printStackTrace();
			onLoaded();
			return;
		}
		if (list == null || list.bidList == null) { // an empty reply parses to null
			onLoaded();
			return;
		}

		if (isRefresh) {
			// Clearing before addAll makes a refresh show only the new reply, since the adapter
			// holds this same list.
			bidList.clear();
		}
		bidList.addAll(list.bidList);
		// 如果数据适配器还没有，则创建一个
		if (adapter == null) {
			adapter = new BidAdapter(this, bidList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		onLoaded();
		// Called after every load, so scrolling to the end never reports more bids.
		ptrLv.setHasMoreData(false);
		setLastUpdateTime();
	}

	/**
	 * 加载完毕
	 */
	private void onLoaded() {
		// 隐藏最初始的加载动画
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Both completions are signalled because either gesture may have started the load.
		ptrLv.onPullDownRefreshComplete();// 下拉刷新加载完毕
		ptrLv.onPullUpRefreshComplete();// 上拉加载更多加载完毕
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		}
	}


}

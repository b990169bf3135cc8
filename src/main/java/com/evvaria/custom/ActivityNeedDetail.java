/*
 * Shows one posted need, passed in as a serialized Release, with its images, its owner and the
 * bids placed on it, and lets the current user place a bid. onCreate reads the Release before any
 * view is filled, because every display method and click handler reads from that field. The bid
 * list comes from an asynchronous GET whose success callback parses JSON into bidList, which a
 * BidAdapter shows. Sending a bid runs a blocking POST on a worker thread and hands its reply to
 * the main thread through the Handler, which refreshes the list on success.
 */
package com.evvaria.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.evvaria.adapter.BidAdapter;
import com.evvaria.adapter.EditImageGridAdapter;
import com.evvaria.bean.Bid;
import com.evvaria.bean.Image;
import com.evvaria.bean.Release;
import com.evvaria.bean.list.BidList;
import com.evvaria.discovery.ActivityChat;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.home.ProductManager;
import com.evvaria.login.LoginManager;
import com.evvaria.upload.ActivityPhoto;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.NoScrollGridView;
import com.evvaria.view.NoScrollListView;

import java.util.ArrayList;

public class ActivityNeedDetail extends StatActivity implements View.OnClickListener {

	private ImageView backBtn;
	
	/**
	 * Set once in onCreate from the "release" extra and read by all display and click code
	 * afterwards.
	 */
	private Release release;
	private TextView typeTv;
	private TextView sizeTv;
	private TextView needTv;
	private TextView priceTv;
	private TextView usernameTv;
	private TextView needDetailTv;
	private TextView bidCountTv;
	private TextView priceStateTv;
	private ImageView headImg;

	private NoScrollGridView noScrollgridview;
	private EditImageGridAdapter adapterGrid;
	
	private NoScrollListView bidListView;
	private RelativeLayout chatBar;

	/**
	 * Images of the release, shared with the grid adapter, so it must be filled before
	 * initGridView builds that adapter.
	 */
	private ArrayList<Image> imgList = new ArrayList<Image>();
	/**
	 * Backing list shared with adapter; it is cleared and refilled in place rather than replaced,
	 * so the adapter keeps showing the same object.
	 */
	private ArrayList<Bid> bidList = new ArrayList<Bid>();
	private BidAdapter adapter;

	private static final int RESULT_SEND_BID = 2;

	/**
	 * Runs on the main thread, so the worker thread in processBid posts its reply here to show
	 * toasts and reload bids. The reply is read as an int with 0 as fallback: a positive value
	 * shows success and refreshes, -1 shows the already-bid tip, and 0 or any other value,
	 * including text that isn't a number, shows nothing.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_SEND_BID:
				int result = StringUtils.intValue(msg.obj.toString(), 0);
				if (result > 0) {
					UIUtils.showToast(StringUtils
							.getString(R.string.bid_success), ActivityNeedDetail.this);
					refreshBidList();
				} else if (result == -1) {
					UIUtils.showToast(StringUtils
							.getString(R.string.already_bid_tips), ActivityNeedDetail.this);
				}
				break;
			}
		};
	};

	int pageCount = 5;
	int pageNum = 1;

	/**
	 * Full image URLs in the same order as imgList, so a grid position can be passed to the photo
	 * viewer as an index into this list.
	 */
	private ArrayList<String> urlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_detail);
		
		release = (Release) getIntent().getSerializableExtra("release");
		imgList.addAll(release.getImageList());
		urlList = new ArrayList<String>();
		// One URL per image built from its imgPath, e.g. three images give urlList entries 0 to 2
		// matching grid positions 0 to 2.
		for (Image image : imgList) {
			urlList.add("http://203.0.113.1/res?f=" + image.imgPath);
		}
		
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		
		Button bidBtn = (Button) findViewById(R.id.bid_btn);
		bidBtn.setOnClickListener(this);
		
		chatBar = (RelativeLayout) findViewById(R.id.chat_bar);
		chatBar.setOnClickListener(this);
		
		typeTv = (TextView) findViewById(R.id.type_tv);
		sizeTv = (TextView) findViewById(R.id.size_tv);
		needTv = (TextView) findViewById(R.id.need_desc_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		usernameTv = (TextView) findViewById(R.id.username_tv);
		needDetailTv = (TextView) findViewById(R.id.need_detail_tv);
		bidCountTv = (TextView) findViewById(R.id.tv_bid);
		priceStateTv = (TextView) findViewById(R.id.price_state_tv);
		headImg = (ImageView) findViewById(R.id.user_head_img);
		headImg.setOnClickListener(this);
		
		// Must run after priceStateTv is looked up above.
		updatePriceState();
		
		initData();
		// processBidData uses bidListView, which is set only by initBidListView below; the xUtils
		// success callback is posted to the main thread, so it runs after onCreate has returned.
		refreshBidList();
		initGridView();
		initBidListView();
	}
	
	/**
	 * Order state 0 or 5 selects one fixed text on a grey background; any other state selects the
	 * other text on the title-bar colour.
	 */
	private void updatePriceState() {
		if (release.getOrderState() == 0 || release.getOrderState() == 5) {
			priceStateTv.setText("未交定金");
			priceStateTv.setBackgroundResource(R.color.gray);
		} else {
			priceStateTv.setText("已交定金");
			priceStateTv.setBackgroundResource(R.color.title_bar_background);
		}
	}

	private void initGridView() { 
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);

		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Tapping a thumbnail opens ActivityPhoto with the release id, the tapped position and
		// urlList, so the viewer can start at that image.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				Intent intent = new Intent(ActivityNeedDetail.this,
						ActivityPhoto.class);
				intent.putExtra("showID", release.getId());
				intent.putExtra("index", index);
				intent.putExtra("urllist", urlList);
				startActivity(intent);
			}
		});

		if (adapter == null) {
			adapterGrid = new EditImageGridAdapter(this, imgList, false);
			noScrollgridview.setAdapter(adapterGrid);
		} else {
			adapterGrid.notifyDataSetChanged();
		}
	}

	private void initBidListView() {
		bidListView = (NoScrollListView) findViewById(R.id.bid_lv);

		bidListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A tap opens the bidder's profile; position is used directly as an index into bidList,
		// the list the adapter shows.
		bidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpterView, View view,
					int position, long id) {
				Bid bid = bidList.get(position);

				Intent intent = new Intent(ActivityNeedDetail.this,
						ActivityUserInfo.class);
				// The user id is passed as a String extra, the same form the avatar click uses.
				intent.putExtra("userID", bid.getUserID() + "");
				startActivity(intent);
			}
		});
	}

	/**
	 * Reloads bids each time the screen returns to the foreground, e.g. after visiting a bidder's
	 * profile; on first start this is a second request besides the one in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshBidList();
	}

	/**
	 * Always fetches the full bid list for this release and replaces the current entries.
	 */
	private void refreshBidList() {
		String url = "http://203.0.113.1/main?reqType=66&needID=" + release.getId();
		getBidList(url, true);
	}

	/**
	 * Failures are ignored, leaving the current list and labels unchanged.
	 */
	private void getBidList(String loadUrl, final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						processBidData(isRefresh, info.result);
					}
				});
	}

	/**
	 * Parses the whole reply into BidList and returns without touching any view on a parse error.
	 * The heading shows the count from this reply, e.g. three bids give the label text followed by
	 * "(3)". With isRefresh the old entries are dropped first, so repeated refreshes don't
	 * duplicate bids; the adapter is created on the first reply and only notified afterwards.
	 */
	private void processBidData(boolean isRefresh, String result) {
		//接口解析
		BidList list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(result,BidList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		TextView noBidTv = (TextView) findViewById(R.id.no_bid_tv);
		if (list != null) {
			int count = list.bidList.size();
			TextView bidTv = (TextView) findViewById(R.id.bid_artist_tv);
			bidTv.setText(StringUtils.getString(R.string.already_bid_artist) + "(" + count + ")");

			if (isRefresh) {
				bidList.clear();
			}
			bidList.addAll(list.bidList);
			
			if (adapter == null) {
				adapter = new BidAdapter(this, bidList);
				bidListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			// The empty-state text is hidden once any bid arrives; nothing here shows it again.
			if (count > 0) {
				noBidTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the header views from release; values are joined into strings as they are, e.g. width
	 * 40 and height 60 give "40 X 60".
	 */
	private void initData() {
		String typeStr = ProductManager.getTypeName(release.getType());
		typeTv.setText(typeStr);
		
		String sizStr = release.getWidth() + " X " + release.getHeight();
		sizeTv.setText(sizStr);
		
		String needStr = StringUtils.getString(R.string.selector_need) + " : " + release.getNeed();
		needTv.setText(needStr);
		
		String priceStr = StringUtils.getString(R.string.budget_price) + " : " + "￥" + release.getPrice();
		priceTv.setText(priceStr);
		
		usernameTv.setText(release.getUser().getNickname());
		
		bidCountTv.setText(release.getBidCount() + "人投标");
		
		UIUtils.displayImage(headImg, StringUtils.getString(release
				.getUser().getHeadUrl()), 3);
		
		String needDetailStr = StringUtils.getString(R.string.need_detail) + " : " + release.getNeedDetail();
		needDetailTv.setText(needDetailStr);
	}

	/**
	 * Dispatches on view id: back finishes, bid opens the dialog, the avatar opens the owner's
	 * profile and the chat bar opens ActivityChat with the owner's user object.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.bid_btn:
			processBid();
			break;
		case R.id.user_head_img:
			Intent intent = new Intent(this,ActivityUserInfo.class);
			intent.putExtra("userID", release.getUser().getId() + "");
			startActivity(intent);
			break;
		case R.id.chat_bar:
			// Reuses the intent variable declared in the previous case, since all cases share one
			// scope.
			intent = new Intent(this, ActivityChat.class);
			intent.putExtra("user", release.getUser());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a one-line bid pitch in a dialog. The button labelled with the ok string is the
	 * negative one and sends the bid; the one labelled cancel only dismisses.
	 */
	private void processBid() {
		final EditText infoEt = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("一句话简述您的竞标优势")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(infoEt)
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
								// HttpUtil.doPost returns its reply synchronously, so it runs on
								// this new thread; the result goes back through handler because
								// views may only be touched on the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										String desc = infoEt.getText()
												.toString();
										String userID = LoginManager
												.getInstance().getUser().getId()
												+ "";
										// params and values are parallel arrays: need_id, user_id
										// and desc pair with the release id, the logged-in user's
										// id and the typed text.
										String[] params = { "need_id",
												"user_id", "desc" };

										String[] values = { release.getId()
												+ "", userID, desc };
										String returnConnection = HttpUtil
												.doPost(params, values,
														"http://203.0.113.1/main", ServerConfig.REQUEST_SEND_BID);
										// Message.obtain takes a pooled message; the raw reply
										// string travels in obj for handleMessage to parse.
										Message msg = Message.obtain();
										msg.obj = returnConnection;
										msg.what = RESULT_SEND_BID;
										handler.sendMessage(msg);
									}
								}).start();
							}
						}).show();
	}
}

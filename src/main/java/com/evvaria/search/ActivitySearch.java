/*
 * Product search screen. The search button copies the edit text into keyStr and asks for page 1;
 * pull-down refreshes and pull-up loads the next page for the same key. Each request runs
 * HttpUtil.doPost on a new thread, and the reply comes back to the UI thread through handler as
 * message 1, with arg1 marking a refresh. There processData parses the reply into productList and
 * the shared adapter. The isNextPage value in each reply decides whether pull-up stays allowed,
 * and tapping a result opens ProductDetailActivity with that Product.
 */
package com.evvaria.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.adapter.ProductAdapter;
import com.evvaria.bean.Product;
import com.evvaria.bean.list.ProductList;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.utils.AppManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivitySearch extends StatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText searchEdittext;
	private ImageView backBtn;
	private View loadingView;
	private PullToRefreshStaggeredGridView ptrGv;
	private StaggeredGridView gv;
	private ProductAdapter adapter;

	/**
	 * Set from each parsed reply; false switches the grid to pull-down only.
	 */
	boolean isNextPage = false;
	ArrayList<Product> productList = new ArrayList<Product>();
	/**
	 * Page size sent as pageCount with every request.
	 */
	int pageCount = 10;
	/**
	 * 1-based page index: reset to 1 on refresh and raised by one before each load-more request
	 * (lowered again when that request fails).
	 */
	int pageNum = 1;
	/**
	 * Key taken from the edit text only when the search button is tapped; pulls reuse it, so until
	 * a non-empty key has been searched they just show the tip and end.
	 */
	String keyStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		searchEdittext = (EditText) findViewById(R.id.search_edit);

		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);

		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.INVISIBLE);

		initListView();
		TextView searchBtn = (TextView)findViewById(R.id.search_txt);
		searchBtn.setOnClickListener(this);

		// Shows the keyboard once, 500 ms after onCreate, from the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				AppManager.showKeyboard(ActivitySearch.this);
			}
		}, 500);
	}

	private void initListView() {
		ptrGv = (PullToRefreshStaggeredGridView) findViewById(R.id.lv_search_result);
		setLastUpdateTime();
		// OnRefreshListener2 gives separate callbacks: pull-down starts over from page 1, and
		// pull-up asks for the page after the current one.
		ptrGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				getData(false);
			}
		});

		gv = ptrGv.getRefreshableView();
		gv.setOnItemClickListener(this);
	}

	/**
	 * Only ends the pull while keyStr is empty; checkKeystr shows the tip. pageNum is changed
	 * here, before the thread starts, so doPost sends the new page.
	 */
	private void getData(final boolean isRefresh) {
		if (!checkKeystr()) {
			onLoaded();
			return;
		}

		AppManager.hideKeyboard(this);

		if (isRefresh)
			pageNum = 1;
		else
			pageNum++;

		loadingView.setVisibility(View.VISIBLE);

		// The request runs off the UI thread, and its result comes back only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doPost(isRefresh);
			}
		}).start();
	}

	private void doPost(boolean isRefresh) {
		String[] params = { "key", "pageCount", "pageNum" };
		// pageNum is read here on the worker thread after getData has set it; for example, after
		// two successful load-mores this sends pageNum 3.
		String[] values = { keyStr, pageCount + "", pageNum + "" };
		String returnConnection = HttpUtil.doPost(params, values,
						ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SEARCH_PRODUCT);
		Message message = Message.obtain();
		message.obj = returnConnection;
		message.what = 1;
		// arg1 carries the refresh flag through the message: 1 for a refresh, 0 for a load-more.
		message.arg1 = isRefresh ? 1 : 0;
		handler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = msg.obj.toString();
				boolean isRefresh = msg.arg1 == 1;
				processData(result, isRefresh);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void processData(String result, boolean isRefresh) {
		ProductList list;
		try {
			JSONObject obj = new JSONObject(result);
			// Read before the Gson parse. Any parse error (a failed reply is "") ends the loading
			// and returns here, leaving the list unchanged; a failed load-more gives its page back.
			isNextPage = obj.getBoolean("isNextPage");

			Gson gson = new Gson();
			list = gson.fromJson(result, ProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh)
				pageNum--;
			onLoaded();
			return;
		}

		// A refresh replaces the contents and a load-more appends. The same productList object is
		// kept, so the adapter built on it sees both kinds of change.
		if (isRefresh)
			productList.clear();
		productList.addAll(list.productList);

		// The adapter is made on the first successful reply and is only notified after that.
		if (adapter == null) {
			adapter = new ProductAdapter(this, productList, true);
			gv.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

		onLoaded();
		// With no next page, pull-up is turned off; otherwise both directions are allowed.
		if (!isNextPage)
			ptrGv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		else
			ptrGv.setMode(PullToRefreshBase.Mode.BOTH);
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrGv.setLastUpdatedLabel(text);
	}

	private void onLoaded() {
		if (loadingView != null)
			loadingView.setVisibility(View.INVISIBLE);

		// Ends the pull animation whether the load started from a pull or from the search button.
		ptrGv.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.search_txt:
			handleSearch();
			break;
		}
	}

	private void handleSearch() {
		// Replaces the key and always restarts from page 1; an empty field leaves keyStr empty, so
		// getData shows the tip.
		keyStr = searchEdittext.getText().toString();
		getData(true);
	}

	private boolean checkKeystr() {
		// Only the exact empty string is rejected; a key made only of spaces passes.
		if (keyStr.equals("")) {
			UIUtils.showToast(StringUtils.getString(R.string.no_message_tips),this);
			return false;
		} else
			return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch-down that reaches the activity itself brings the keyboard back up.
			AppManager.showKeyboard(this);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> adpterView, View view, int position,
			long id) {
		// Positions outside productList are ignored.
		if (position >= productList.size() || position < 0)
			return;

		Product product = productList.get(position);

		// The detail screen is started from AppManager's main activity rather than from this one,
		// with the Product passed as the "product" extra.
		Intent intent = new Intent(AppManager.getInstance().getMainActivitry(),
				ProductDetailActivity.class);
		intent.putExtra("product", product);
		startActivity(intent);
	}
}

/*
 * Shows a paged, pull-to-refresh list of needs and opens ActivityNeedDetail for a tapped entry.
 * getData picks the page number, sendRequest fetches that page asynchronously, and processData
 * either replaces or extends needList, which the adapter shares. pageNum is advanced before a
 * request and rolled back when a load-more request fails or its reply can't be parsed, so the next
 * attempt retries the same page. onLoaded runs on every outcome so the pull indicators always
 * stop.
 */
package com.evvaria.custom;

import android.content.Intent;
import android.os.Bundle;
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
import com.evvaria.StatActivity;
import com.evvaria.adapter.NeedAdatper;
import com.evvaria.bean.Release;
import com.evvaria.bean.list.NeedList;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityNeedList extends StatActivity implements View.OnClickListener {
	
	private PullToRefreshListView ptrLv;

	private View loadingView;
	private NeedAdatper adapter;
	
	private ImageView backBtn;

	boolean isRefresh = false;
	private ArrayList<Release> needList = new ArrayList<Release>();

	int pageCount = 10;
	int pageNum = 1;
	/**
	 * Set from each reply's isNextPage flag and used to tell the list whether scrolling should
	 * load more.
	 */
	boolean isNextPage = false;
	
	/**
	 * Parsed from the String extra "userID", -1 when missing or not a number.
	 */
	int userID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_list);
		
		userID = StringUtils.intValue(getIntent().getStringExtra("userID"), -1);
		
		loadingView = findViewById(R.id.loading_view);
		
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		
		initListView();
		initData();
	}

	private void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// Loading more is triggered by scrolling to the end rather than by an explicit pull-up.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		
		setLastUpdateTime();

		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});
		
		ptrLv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adpterView,
							View view, int position, long id) {
						// position indexes needList directly; the whole Release is passed as a
						// serializable extra under the key ActivityNeedDetail reads.
						Release release = needList.get(position);

						Intent intent = new Intent(ActivityNeedList.this,
								ActivityNeedDetail.class);
						intent.putExtra("release", release);
						startActivity(intent);
					}
				});
	}

	public void initData() {
		getData(true);
	}

	/**
	 * Refresh resets to page 1; load-more increments first, e.g. after pages 1 and 2 the next
	 * scroll requests page 3 with 10 items per page.
	 */
	private void getData(final boolean isRefresh) {
		if (isRefresh)
			pageNum = 1;
		else
			pageNum++;

		pageCount = 10;
		String url = "http://203.0.113.1/main?reqType=29&pageCount=" + pageCount + "&pageNum=" + pageNum;

		sendRequest(url, isRefresh);
	}
	
	private void sendRequest(String loadUrl, final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						// Undoes the increment from getData so a failed page is retried, e.g. page
						// 3 fails and pageNum returns to 2.
						if (!isRefresh)
							pageNum--;
						onLoaded();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						processData(isRefresh, info.result);
					}
				});
	}

	/**
	 * isNextPage is read first with JSONObject, so a reply lacking that key counts as a parse
	 * failure and nothing is added.
	 */
	private void processData(final boolean isRefresh, String result) {
		// 接口解析
		NeedList list = null;
		try {
			JSONObject object = new JSONObject(result);
			isNextPage = object.getBoolean("isNextPage");

			Gson gson = new Gson();

			list = gson.fromJson(result, NeedList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh)
				pageNum--;
			onLoaded();
			return;
		}

		// Refresh replaces the entries and load-more appends, keeping the same list object so the
		// adapter stays bound to it.
		if (isRefresh)
			needList.clear();
		needList.addAll(list.needList);
		if (adapter == null) {
			adapter = new NeedAdatper(this, needList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		onLoaded();

		// Tells the list whether the scroll-load footer should keep fetching further pages.
		if (!isNextPage) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}
	
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}
	
	/**
	 * Hides the initial loading view and ends both pull states, whichever one started the request.
	 */
	private void onLoaded() {
		if(loadingView != null)
			loadingView.setVisibility(View.INVISIBLE);
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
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

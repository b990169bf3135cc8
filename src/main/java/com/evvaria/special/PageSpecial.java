/*
 * Lists specials of one type in a pull-to-refresh list, ten per request. initData and a pull-down
 * load page 1 and replace the rows, while a pull-up loads the next page and appends it. pageNum
 * always names the last page asked for and is stepped back when a load-more fails. The reply's
 * isNextPage flag tells the list whether more can be loaded. Tapping a row opens ActivitySpecial
 * with that Special.
 */
package com.evvaria.special;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.adapter.SpecialAdatper;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Special;
import com.evvaria.bean.list.SpecialList;
import com.evvaria.utils.CommonUtil;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 专辑分页
 */
public class PageSpecial extends BasePage {

	// 是否有下一页数据
	boolean isNextPage = false;
	@ViewInject(R.id.refresh_lv)
	private PullToRefreshListView ptrLv;
	@ViewInject(R.id.loading_view)
	private View loadingView;

	/**
	 * The adapter wraps this list directly, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	ArrayList<Special> specialList = new ArrayList<Special>();
	ListView lv;
	private SpecialAdatper adapter;
	// 每页加载个数
	int pageCount = 10;
	// 页号，从1开始
	int pageNum = 1;
	/**
	 * Set by the constructor and sent as the type parameter of every list request.
	 */
	int type = 1;

	@Override
	public void refresh() {

	}

	public PageSpecial(Context context, int type) {
		super(context);
		this.type = type;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frame_special_list, null);
		ViewUtils.inject(this, view);
		initListView();
		return view;
	}

	public void initListView() {
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		lv = ptrLv.getRefreshableView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
				showSpecial(position);
			}
		});
		setLastUpdateTime();

		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getSpecialList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getSpecialList(false);
			}

		});
	}

	private void showSpecial(int index) {
		Special special = specialList.get(index);
		if (special != null) {
			Intent intent = new Intent(mContext, ActivitySpecial.class);
			// ActivitySpecial reads this extra back as a Serializable Special and takes its id
			// from it.
			intent.putExtra("special", special);
			mContext.startActivity(intent);
		}
	}

	@Override
	protected void processClick(View v) {

	}

	private void getSpecialList(boolean isRefresh) {
		// Refresh restarts at page 1; otherwise the next page is requested. Example: with pages 1
		// and 2 shown, pageNum is 2, a pull-up asks for page 3, and a failure steps it back to 2
		// so the next try asks for page 3 again.
		if (isRefresh) {
			pageNum = 1;
		} else {
			pageNum++;
		}
		String specialListUrl = "http://203.0.113.10/main?reqType=49&type=" + type + "&pageCount=" + pageCount
				+ "&pageNum=" + pageNum;
		sendRequest(specialListUrl, isRefresh);
	}

	private void sendRequest(String url, final boolean isRefresh) {
		loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processSpecialList(isRefresh, info.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed refresh leaves pageNum at 1 and keeps the old rows.
				if (!isRefresh)
					pageNum--;
				onLoaded();
			}
		});
	}

	private void processSpecialList(boolean isRefresh, String result) {
		SpecialList list;
		try {
			// isNextPage is read with org.json before Gson parses the body, so a reply without it
			// throws here and counts as a failed load.
			isNextPage = new JSONObject(result).getBoolean("isNextPage");
			Gson gson = new Gson();
			list = gson.fromJson(result, SpecialList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh)
				pageNum--;
			onLoaded();
			return;
		}
		isLoadSuccess = true;
		// Clearing only after a successful parse keeps the old rows when a refresh fails.
		if (isRefresh)
			specialList.clear();
		specialList.addAll(list.specialList);
		if (adapter == null) {
			adapter = new SpecialAdatper(mContext, specialList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		onLoaded();
		// The flag from this reply decides whether another page may be requested.
		if (!isNextPage) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}

		setLastUpdateTime();
	}

	private void onLoaded() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Both completion calls run whichever direction was loading, so the active indicator
		// always stops.
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	private void setLastUpdateTime() {
		// Set at setup and after each successful load, so the label shows when the list last
		// loaded.
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void initData() {
		getSpecialList(true);
	}
}

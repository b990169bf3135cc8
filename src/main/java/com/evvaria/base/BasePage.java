/*
 * Base for pages that are plain objects rather than fragments. The constructor stores the context,
 * picks up the SlidingMenu when the context is MainActivity, and builds the view at once through
 * initView, while data comes later through initData and refresh. Clicks reach processClick with
 * the page as listener, and helpers wire the search button, pass requests to HttpUtil and open a
 * product's detail screen.
 */
package com.evvaria.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.search.ActivitySearch;
import com.evvaria.utils.HttpUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 页面基类: 视图在构造时建好, 数据由 initData 加载
 */
public abstract class BasePage implements View.OnClickListener {

	protected Context mContext;
	private View contentView;
	public boolean isLoadSuccess = false;
	protected TextView titleTv;
	protected ImageView searchBtn;
	// 主界面的侧滑菜单
	protected SlidingMenu sm;

	public BasePage(Context context) {
		mContext = context;
		// Any other context leaves sm null.
		if (context instanceof MainActivity) {
			sm = ((MainActivity) context).getSlidingMenu();
		}
		// initView runs from the superclass constructor, before a subclass's own field
		// initializers and constructor body, so it must not rely on them.
		contentView = initView(LayoutInflater.from(context));
	}

	protected abstract View initView(LayoutInflater inflater);

	public abstract void initData();

	public abstract void refresh();

	protected abstract void processClick(View v);

	@Override
	public void onClick(View v) {
		processClick(v);
	}

	public View getContentView() {
		return contentView;
	}

	protected void initTitleBar(View view) {
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		searchBtn = (ImageView) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ActivitySearch.class));
			}
		});
	}

	protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		HttpUtil.loadData(method, url, params, callBack);
	}

	protected void showProduct(int index, ArrayList<Product> list) {
		// An index outside the list, such as -1 or list.size(), opens nothing.
		if (index < 0 || index >= list.size()) {
			return;
		}
		Intent intent = new Intent(mContext, ProductDetailActivity.class);
		intent.putExtra("product", list.get(index));
		mContext.startActivity(intent);
	}
}

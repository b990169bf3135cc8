/*
 * Shows one paged product list for a single type, fetched as JSON over HTTP. getData picks the
 * page number, sendRequest issues the GET, and processData parses the reply, merges it into
 * productList and updates the list view and its more-data flag. A refresh replaces the list
 * starting from page 1, while a load-more appends the next page. When a request or parse fails,
 * pageNum is rolled back by one so the same page is asked for again. saveState and resetScrollPos
 * store and restore the ListView's scroll state.
 */
package com.evvaria.motang;

import android.content.Context;
import android.os.Parcelable;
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
import com.evvaria.adapter.MotangAdapter;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Product;
import com.evvaria.bean.list.ProductList;
import com.evvaria.utils.CommonUtil;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageMotang extends BasePage {
	
	@ViewInject(R.id.refresh_lv)
	private PullToRefreshListView ptrLv;
	
	private ListView lv;
	
	@ViewInject(R.id.loading_view)
	private View loadingView;
	
	private ArrayList<Product> productList = new ArrayList<Product>(); 
	
	private MotangAdapter adapter;
	
	/**
	 * The constructor always overwrites this default with its type argument.
	 */
	private int curType = 1; //现在类型 默认为 1
	
	/**
	 * Read from the reply's isNextPage field and passed to setHasMoreData after each successful
	 * load.
	 */
	boolean isNextPage = false;  //是否拥有更多页面
	private int pageCount = 10;  //每页请求的总数 
	private int pageNum;    
	
	//记录ListView的滚动位置   
	Parcelable state = null;   

	public PageMotang(Context context, int type) {
		super(context);
		curType = type;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_motang, null);
		ViewUtils.inject(this, view);
		initListView();
		return view;
	}
	
	private void initListView(){
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		// Pull-down reloads from page 1, and pull-up asks for the next page.
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});
		
		lv = ptrLv.getRefreshableView();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
				// Passes the clicked position together with productList, the same list the adapter
				// displays.
				showProduct(position, productList);
			}
		});
	}

	@Override
	public void initData() {
		getData(true);
	}
	
	
	private void sendRequest(String loadUrl,final boolean isRefresh){
		loadData(HttpRequest.HttpMethod.GET, loadUrl, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processData(isRefresh,info.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment made in getData. For example, a load-more raises pageNum
				// from 3 to 4; a failure sets it back to 3, so the next load-more asks for page 4
				// again.
				if (!isRefresh) pageNum--;
				onLoaded();
			}
			
		});
	}
	
	private void processData(boolean isRefresh,String result){
		ProductList list;
		try {
			JSONObject jsonObj = new JSONObject(result);
			// isNextPage is read before the Gson parse. If either step throws, the catch rolls
			// back pageNum and leaves the list unchanged.
			isNextPage =  jsonObj.getBoolean("isNextPage");
			
			Gson gson = new Gson();
			list = gson.fromJson(result, ProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh) pageNum--;
			onLoaded();
			return;
		}
		isLoadSuccess = true;
		if(isRefresh){
			productList.clear();
		}
		productList.addAll(list.productList);
		
		// The adapter is created on the first successful load and wraps productList itself, so
		// later loads only need notifyDataSetChanged.
		if(adapter == null){
			adapter = new MotangAdapter(mContext, productList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		onLoaded();
		if(!isNextPage){
			ptrLv.setHasMoreData(false);
		}else{
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
		isLoadSuccess = true;
	}
	
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	
	@Override
	protected void processClick(View v) {
		
	}
	
	public void getData(boolean isRefresh){
		if(isRefresh){
			pageNum = 1;
		}else{
			// A load-more advances from the last page requested, while a refresh always restarts
			// at 1.
			pageNum++;
		}
		String url = "http://203.0.113.1/"
		+"main?reqType=4&uploadType=2&type=" + curType+"&pageCount="+pageCount+"&pageNum="+pageNum;
		
		sendRequest(url, isRefresh);
	}
	
	private void onLoaded() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Both pull directions are completed because one callback serves both refresh and
		// load-more.
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}
	
	public void resetScrollPos(){
		// Does nothing until saveState has stored a state. saveState in turn needs initView to
		// have run, since lv is assigned there.
		if(state != null){
			lv.onRestoreInstanceState(state);
		}
	}
	
	public void saveState(){
		 state = lv.onSaveInstanceState();
	}
	

	@Override
	public void refresh() {
		
	}

}

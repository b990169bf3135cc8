/*
 * Shows the recommended tab: a rolling banner of advertised products as the list header, above a
 * paged pull-to-refresh list of chosen products. initData and pull-down both fetch the
 * advertisements first. Once those parse, the banner and dots are rebuilt and page 1 of the choice
 * list is requested, so a refresh never loads the list before the banner. Pull-up appends later
 * pages, and pageNum is stepped back when one fails. A banner tap opens a web view, the product
 * detail or a special, depending on the advertisement's type.
 */
package com.evvaria.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.adapter.ChoiceAdatper;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Advertisement;
import com.evvaria.bean.Product;
import com.evvaria.bean.Special;
import com.evvaria.bean.list.ProductList;
import com.evvaria.special.ActivitySpecial;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.view.RollViewPager;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageChoice extends BasePage {
	
	@ViewInject(R.id.refresh_lv)
	private PullToRefreshListView ptrLv;
	/**
	 * The inner ListView of ptrLv, set in initListView. topProductView is its header, so item
	 * positions are shifted by one.
	 */
	ListView lv;
	
	private ChoiceAdatper adapter;
	
	@ViewInject(R.id.loading_view)
	private View loadingView;
	
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout mViewPagerLay;
	@ViewInject(R.id.dots_ll)
	private LinearLayout dotLl;
	/**
	 * Rebuilt on each advertisement load; dotList is handed to RollViewPager to mark the current
	 * banner.
	 */
	private ArrayList<String> titleList;
	private ArrayList<String> urlList;
	private ArrayList<View> dotList;
	
	private RollViewPager mViewPager;
	
	/**
	 * Holds the banner and dots. It is inflated on its own and added as the list header after the
	 * first advertisement load.
	 */
	private View topProductView;

	
	
	
	/**
	 * Set from the isNextPage field of each parsed response; the choice response decides whether
	 * pull-up can load more.
	 */
	boolean isNextPage=false;
	int pageCount=10;
	int pageNum=1;
	/**
	 * Backs the banner; positions from the banner click callback index into it.
	 */
	ArrayList<Product> advertisementList=new ArrayList<Product>();
	ArrayList<Product> choiceList=new ArrayList<Product>();
	/**
	 * List state captured by saveState; null until the first save.
	 */
	Parcelable state=null;
	
	public PageChoice(Context activity){
		super(activity);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View initView(LayoutInflater inflater) {
		View view=inflater.inflate(R.layout.frame_choice_list, null);
		topProductView=inflater.inflate(R.layout.layout_roll_view, null);
		// Both layouts are injected into this object, so fields may come from either. initListView
		// must follow because it uses ptrLv.
		ViewUtils.inject(this,view);
		ViewUtils.inject(this,topProductView);
		initListView();
		return view;
	}
	
	
	public void initListView(){
		
		ptrLv.setPullLoadEnabled(false); 
        ptrLv.setScrollLoadEnabled(true); 
        
        lv=ptrLv.getRefreshableView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adpterView, View view,
					int position, long id) {
				// The header takes position 0, so list position 1 is choiceList index 0.
				int index=position-1;
				showProduct(index,choiceList);
			}
        	
        });
        
        setLastUpdateTime();
        
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets paging before the chain reloads the banner and then page 1.
				pageNum=1;
				String commendUrl="http://203.0.113.1/main?reqType=4&isCommend=1&uploadType=-1";
				getAdvertisementList(commendUrl, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pages are 1-based with 10 items each. After the initial load, the first pull-up
				// asks for page 2; a failed one is taken back, so the next asks the same page.
				pageNum++;
				getChoiceList("http://203.0.113.1/main?reqType=4&isCommend=0&isChoice=1&uploadType=-1&pageCount="+pageCount+"&pageNum="+pageNum, false);
			}
        
        });
        
        
	}
	
	/**
	 * Runs at each end of the load chain, success or failure, to hide the first-load view and end
	 * both refresh animations.
	 */
	private void onLoaded() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	
	
	@Override
	public void initData() {
		String commendUrl="http://203.0.113.1/main?reqType=4&isCommend=1&uploadType=-1";
		getAdvertisementList(commendUrl, true);
	}
	
	private void getAdvertisementList(String loadUrl,final boolean isRefresh) {
		loadData(HttpRequest.HttpMethod.GET,loadUrl,
				null, new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						processAdvertisementData(isRefresh, result);
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						onLoaded();
					}
		});
	}
	
	private void getChoiceList(String loadUrl,final boolean isRefresh) {
		loadData(HttpRequest.HttpMethod.GET,loadUrl,
				null, new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						processChoiceData(isRefresh, result);
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// A refresh never advanced pageNum, so only the load-more path undoes its
						// step.
						if (!isRefresh) pageNum--;
						onLoaded();
					}
		});
	}

	/**
	 * On success it marks the page loaded, rebuilds titleList, urlList, the dots and a new
	 * RollViewPager, then requests page 1 of the choice list as a refresh.
	 */
	private void processAdvertisementData(boolean isRefresh, String result) {
		ProductList list;
		// A parse error ends the loading and returns here without requesting the choice list.
		try {
			JSONObject jObject=new JSONObject(result);
			isNextPage=jObject.getBoolean("isNextPage");
			Gson gson=new Gson();
			list=gson.fromJson(result, ProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			onLoaded();
			return;
		}
		isLoadSuccess=true;
		if(isRefresh){ 
			advertisementList.clear();
		}
		advertisementList.addAll(list.productList);
		titleList=new ArrayList<String>();
		urlList=new ArrayList<String>();
		// Both callers pass isRefresh true, so advertisementList holds only this response and the
		// dot count matches urlList.
		for (Product product:list.productList) {
			titleList.add(product.getProductName());
			urlList.add("http://203.0.113.1/res?f="+product.getCommendImg());
		}
		initDot(advertisementList.size());
		// A new RollViewPager is created on each load and replaces the old one in mViewPagerLay.
		mViewPager=new RollViewPager(mContext,dotList,R.drawable.dot_focus,R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {
					
					@Override
					public void onPagerClick(int position) {
						handleAdvertisement(position);
					}
				});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mViewPager.setUriList(urlList);
		mViewPager.startRoll();
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);
		
		// Stops the header being added twice on repeated refreshes.
		if (lv.getHeaderViewsCount() < 1) {
			lv.addHeaderView(topProductView);
		}
		// pageNum is not changed here; it is already 1, either from pull-down or from its initial
		// value.
		getChoiceList("http://203.0.113.1/main?reqType=4&isCommend=0&isChoice=1&uploadType=-1&pageCount="+pageCount+"&pageNum=1", true);
	}
	
	private void processChoiceData(boolean isRefresh, String result) {
		ProductList list;
		try {
			JSONObject jObject=new JSONObject(result);
			isNextPage=jObject.getBoolean("isNextPage");
			Gson gson=new Gson();
			list=gson.fromJson(result, ProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh) pageNum--;
			onLoaded();
			return;
		}
		// A refresh replaces the list; a pull-up appends to it.
		if(isRefresh){
			choiceList.clear();
		}
		choiceList.addAll(list.productList);
		// Built once over choiceList; later loads only notify it.
		if (adapter == null) {
			adapter = new ChoiceAdatper(mContext,choiceList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		onLoaded();
		
		if(!isNextPage){
			ptrLv.setHasMoreData(false);
		}else{
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}
	
	/**
	 * advType 1 opens ActivityWebView with the advertisement, 2 opens the product detail for the
	 * advertised product, and 3 fetches the special by id first. Other values, and products
	 * without an advertisement, do nothing.
	 */
	private void handleAdvertisement(int position){
		Product product=advertisementList.get(position);
		if(product!=null&&product.getAdvertisement()!=null){
			Advertisement advertisement=product.getAdvertisement();
			int advType=advertisement.getAdvType();
			switch(advType){
			case 1:
				Intent intent=new Intent(mContext,ActivityWebView.class);
				intent.putExtra("advertisement", advertisement);
				mContext.startActivity(intent);
				break;
			case 2:
				intent=new Intent(mContext,ProductDetailActivity.class);
				intent.putExtra("product", product);
				mContext.startActivity(intent);
				break;
			case 3:
				getSpecialData(advertisement.getAdvSpecialID());
				break;
			}
		}
	}
	
	/**
	 * Expects a JSON object whose special field is a string. On success it opens ActivitySpecial;
	 * a failed request or a parse error leaves the screen unchanged.
	 */
	private void getSpecialData(int specialID){
		String url="http://203.0.113.1/main?reqType=64&specialID="+specialID;
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String specialStr = jsonObject.getString("special");
					Special special = new Special();
					JsonHelper.toJavaBean(special, specialStr);
					Intent intent = new Intent(mContext,ActivitySpecial.class);
					intent.putExtra("special", special);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}
	
	
	/**
	 * Builds one 6dp dot per banner item, with the first marked as focused; the margins are 5 raw
	 * pixels, not dp. Example: size 3 gives focus, normal, normal.
	 */
	private void initDot(int size) {
		dotList = new ArrayList<View>();
		dotLl.removeAllViews();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(mContext,6), 
					CommonUtil.dip2px(mContext,6));
			params.setMargins(5, 0, 5, 0);

			View dot = new View(mContext);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focus);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dot.setLayoutParams(params);
			dotLl.addView(dot);
			dotList.add(dot);
		}
	}

	@Override
	public void refresh() {

	}
	
	/**
	 * Restores the position captured by saveState; does nothing until saveState has run once.
	 */
	public void resetScrollPos(){
		if(state!=null){
			lv.onRestoreInstanceState(state);
		}
	}
	
	public void saveState(){
		state=lv.onSaveInstanceState();
	}
	
	@Override
	protected void processClick(View v) {
	}


}

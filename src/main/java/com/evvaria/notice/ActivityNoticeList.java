/*
 * Lists the signed-in user's notices in a pull-to-refresh list loaded page by page. A refresh asks
 * for page 1, a load-more asks for the next page, and a failed request or parse rolls pageNum
 * back. Tapping a notice dispatches on its opType. One type opens a user profile at once; the
 * others first fetch a product or a user as JSON, then start the product detail or chat screen
 * with the parsed bean as an extra. Network failures in these lookups are ignored, leaving the
 * screen unchanged.
 */
package com.evvaria.notice;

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
import com.evvaria.adapter.NoticeAdatper;
import com.evvaria.bean.Notice;
import com.evvaria.bean.Product;
import com.evvaria.bean.User;
import com.evvaria.bean.list.NoticeList;
import com.evvaria.discovery.ActivityChat;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNoticeList extends StatActivity implements View.OnClickListener{
	
	private ImageView backBtn;
	private View loadingView;
	
	private PullToRefreshListView ptrLv;
	private ArrayList<Notice> noticeList = new ArrayList<Notice>();
	private NoticeAdatper adapter;
	
	int pageCount = 10;
	int pageNum = 1;
	boolean isNextPage = false;
	
	/**
	 * Read once in onCreate and sent with every notice-list request.
	 */
	int userID;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		userID = LoginManager.getInstance().getUser().getId();
		
		loadingView = findViewById(R.id.loading_view);
		
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		
		// Must run before initData, because the load callbacks use ptrLv, which initListView
		// assigns.
		initListView();
		initData();
		
	}
	
	public void initData(){
		getNoticeList(true);
	}
	
	private void initListView(){
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNoticeList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNoticeList(false);
			}
		});
		
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position indexes noticeList directly, the same list the adapter shows.
				Notice notice = noticeList.get(position);
				handleClickNotice(notice);
			}
		});
	}
	
	private void handleClickNotice(Notice notice){
		// A null notice, or an opType with no case here such as reply or need, produces no action.
		if(notice != null){
			int opType = notice.getOpType();
			switch(opType){
			case NoticeManager.NOTICE_TYPE_MESSAGE:  //点击用户头像，打开用户信息页
				// This local userID shadows the field, which keeps the signed-in user's id.
				int userID = notice.getParam1();
				Intent intent = new Intent(this,ActivityUserInfo.class);
				// The id is sent as a String extra; for example, 42 becomes "42".
				intent.putExtra("userID", userID + "");
				startActivity(intent);
				break;
			case NoticeManager.NOTICE_TYPE_COMMENT: //点击展位图片 根据id 获取展位信息后 打开展位详情页Activity
				// Comment notices carry the product id in param2, while the message and chat cases
				// read param1.
				int productID = notice.getParam2();
				getProductInfo(productID);
				break;
			case NoticeManager.NOTICE_TYPE_CHAT_MESSAGE:  //点击私信内容 ，打开聊天activity 
				int chatUserID = notice.getParam1();
				startChat(chatUserID);
				break;
				
			}
		}
	}
	
	
	private void startChat(int userID){
		String url = "http://203.0.113.1/"+"main?reqType=13&userID="+userID;
		
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject jsonObj = new JSONObject(info.result);
					// The "user" value is read as a JSON string and copied into a new User by
					// JsonHelper. A JSONException or ParseException is printed, and no chat screen
					// opens.
					String userStr = jsonObj.getString("user");
					User user = new User();
					JsonHelper.toJavaBean(user, userStr);
		        	Intent intent = new Intent(ActivityNoticeList.this,ActivityChat.class);
		        	intent.putExtra("user", user);
		            startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
		
		
	}
	
	
	private void getProductInfo(int productID){
		String url = "http://203.0.113.1/"+"main?reqType=40&productID="+productID;
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processProductData(info.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	private void processProductData(String result){
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Any failure, from a missing "product" key to a bean conversion error, is caught
			// below, and the detail screen does not start.
			String productStr = jsonObj.getString("product");
			Product product = new Product();
			JsonHelper.toJavaBean(product, productStr);
			
			Intent intent = new Intent(this,ProductDetailActivity.class);
			intent.putExtra("product",product);
			startActivity(intent);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	
	private void getNoticeList(final boolean isRefresh){
		String url = "http://203.0.113.1/"
			+"main?reqType=35&userID="+userID+"&pageCount="+pageCount;
		
		// A refresh always requests page 1. A load-more increments first, so after pages 1 and 2
		// the next request carries pageNum=3.
		if(isRefresh){
			pageNum = 1;
			url+="&pageNum=1";
		}else{
			pageNum ++;
			url+="&pageNum="+pageNum;
		}
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processData(isRefresh,info.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Rolls back the increment so the failed page is requested again on the next
				// load-more.
				if(!isRefresh) pageNum--;
				onLoaded();
			}
		});
	}
	
	private void processData(boolean isRefresh,String result){
		NoticeList list;
		try {
			JSONObject jsonObj = new JSONObject(result);
			// A missing isNextPage or malformed JSON throws into the catch, which rolls back
			// pageNum and stops the loading indicators without touching the list.
			isNextPage =  jsonObj.getBoolean("isNextPage");
			
			Gson gson = new Gson();
			list = gson.fromJson(result, NoticeList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if(!isRefresh) pageNum--;
			onLoaded();
			return;
		}
		if(isRefresh){
			noticeList.clear();
		}
		noticeList.addAll(list.noticeList);
		
		// Created once, around noticeList, on the first successful load. Later loads change that
		// list and only notify the adapter.
		if(adapter == null){
			adapter = new NoticeAdatper(this, noticeList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		onLoaded();
		// The more-data flag follows the server's isNextPage after every successful load.
		if(!isNextPage){
			ptrLv.setHasMoreData(false);
		}else{
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.back_btn_image:
			finish();
			break;
		}
		
	}

}

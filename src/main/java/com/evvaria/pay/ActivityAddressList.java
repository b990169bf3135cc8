/*
 * Shows the user's receiving or sending addresses in a paged pull-to-refresh list loaded from the
 * server as JSON. In normal mode, tapping a row opens ActivityAddressEdit for that address. In
 * selection mode, the tapped id is stored under the selectedAddress preference and the screen
 * closes, which is how ActivityOrderConfirm learns the choice. pageNum tracks the last page
 * requested and is rolled back when a next-page load fails, so the next pull up asks for the same
 * page again.
 */
package com.evvaria.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.adapter.AddressAdatper;
import com.evvaria.bean.Address;
import com.evvaria.bean.list.AddressList;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 地址列表
 */
public class ActivityAddressList extends StatActivity implements View.OnClickListener{
	
	private ImageView backBtn;
	private Button newAddBtn;
	private View loadingView;
	private PullToRefreshListView ptrLv;
	private AddressAdatper adapter;
	/**
	 * Holds all loaded pages in order; the adapter is built on this same list, so it must be
	 * changed in place and never replaced.
	 */
	ArrayList<Address> addressList = new ArrayList<Address>();
	int userID = 0;
	boolean isNextPage = false;
	/**
	 * pageCount is the page size sent to the server; pageNum is the page last asked for, starting
	 * at 1.
	 */
	int pageCount = 10, pageNum = 1;
	boolean isSelectedMode = false;
	/**
	 * Id of the address to mark as selected among the rows, taken from the intent; 0 when none was
	 * passed.
	 */
	int addressID = 0;
	int type = 1;//1 收货地址 ， 2 发货地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		isSelectedMode = getIntent().getBooleanExtra("selectedMode", false);
		addressID = getIntent().getIntExtra("addressID", 0);
		type = getIntent().getIntExtra("type", 1);
		userID = LoginManager.getInstance().getUser().getId();
		TextView titleTv = (TextView)findViewById(R.id.title_tv);
		backBtn = (ImageView)findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		newAddBtn = (Button)findViewById(R.id.new_address_btn);
		newAddBtn.setOnClickListener(this);
		if(type == 2){
			titleTv.setText(StringUtils.getString(R.string.my_send_address));
			newAddBtn.setText(StringUtils.getString(R.string.new_send_address));
		}
		initListView();
		initData();
	}
	
	@Override
	protected void onResume() {
		// Reloads from page 1 on every return, so rows added, changed or deleted in
		// ActivityAddressEdit appear; on first launch this follows the request already made by
		// initData.
		getDataList(true);
		super.onResume();
	}


	public void initListView() {
		loadingView = findViewById(R.id.loading_view);
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// Pulling down refreshes and scrolling to the end loads the next page; the pull-up gesture
		// itself is disabled.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
				handleItemClick(position);
			}
		});
		
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDataList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDataList(false);
			}
		});
	}
	
	/**
	 * Marks only the rows whose id equals addressID; with no match, such as id 0, every row is
	 * unselected. Null rows are skipped.
	 */
	private void setSelect(int addressID){
		for(int i = 0; i < addressList.size(); i++){
			Address address = addressList.get(i);
			if(address != null){
				if(address.getId() == addressID){
					address.setSelected(true);
				}else{
					address.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * 处理点击事件
	 * 
	 * @param position
	 */
	private void handleItemClick(int position){
		Address address = addressList.get(position);
		if(isSelectedMode){
			// ActivityOrderConfirm reads this key when it resumes and fetches the chosen address
			// with it.
			SharePrefUtil.saveInt(this, "selectedAddress", address.getId());
			finish();
		}else{
			Intent intent = new Intent(this, ActivityAddressEdit.class);
			intent.putExtra("address", address);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}
	
	private void initData() {
		getDataList(true);
	}

	/**
	 * 获取列表数据
	 * 
	 * @param isRefresh
	 */
	private void getDataList(boolean isRefresh) {
		if (isRefresh) {
			pageNum = 1;
		} else {
			pageNum++;
		}
		String url = "http://203.0.113.10/main?reqType=56&userID=" + userID + "&type=" + type + "&pageCount="
				+ pageCount + "&pageNum=" + pageNum;
		sendRequest(url, isRefresh);
	}
	
	private void sendRequest(String url, final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processData(isRefresh, info.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Undoes the increment from getDataList, so a failed load of page 2 leaves pageNum
				// at 1.
				if (!isRefresh)
					pageNum--;
				onLoaded();
			}
		});
	}
	
	/**
	 * isNextPage is read from the raw JSON and the rows are read through Gson into AddressList;
	 * any parse failure is handled the same way as a failed request.
	 */
	private void processData(boolean isRefresh, String result){
		AddressList list = null;
		try {
			JSONObject json = new JSONObject(result);
			isNextPage = json.getBoolean("isNextPage");
			Gson gson = new Gson();
			list = gson.fromJson(result, AddressList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh)
				pageNum--;
			onLoaded();
			return;
		}
		
		if (isRefresh) {
			// A refresh replaces the rows, while a next page is appended to them.
			addressList.clear();
		}
		addressList.addAll(list.addressList);
		// Applied again after every load so that rows from the new page also get their selection
		// flag.
		setSelect(addressID);
		if (adapter == null){
			adapter = new AddressAdatper(this, addressList, isSelectedMode);
			ptrLv.getRefreshableView().setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		onLoaded();
		// Tells the list whether scrolling down may load another page.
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
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}
	
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.new_address_btn:
			Intent intent = new Intent(this, ActivityAddressEdit.class);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		}
	}
	
	
	
}

/*
 * Publishes the signed-in user's position to a cloud geotable and then lists other entries near
 * that position. onStart sends a ListPoi query for the user's own row, and the handler's reply
 * records that row's id before it starts the location client. The first fix either updates that
 * row or creates a new one, then becomes mLocation and drives a nearby search whose results arrive
 * in onGetSearchResult. Pull-down and scroll loading reuse mLocation with pageIndex reset or
 * advanced. Results build up in cloudPoiList, which the adapter and the item click handler both
 * read.
 */
package com.evvaria.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.model.LatLng;
import com.gartetix.cloudstorage.entry.PoiInfo;
import com.gartetix.cloudstorage.entry.RequestInfo;
import com.gartetix.cloudstorage.options.poi.CreatePoi;
import com.gartetix.cloudstorage.options.poi.ListPoi;
import com.gartetix.cloudstorage.options.poi.PoiManager;
import com.gartetix.cloudstorage.options.poi.UpdatePoi;
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.adapter.CloudSearchAdatper;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityNearbyPerson extends StatActivity implements View.OnClickListener, CloudListener {
	private MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private PullToRefreshListView ptrLv;
	private ImageView backBtn;
	private View loadingView;
	/**
	 * Holds the fields sent by the last updatePosInfo call; each call clears and refills it.
	 */
	private List<PoiInfo.KeyValue> poiList = new ArrayList<PoiInfo.KeyValue>();
	/**
	 * The same instance is handed to the adapter, so a row's position in the list view is its
	 * index here, which the item click relies on.
	 */
	private ArrayList<CloudPoiInfo> cloudPoiList = new ArrayList<CloudPoiInfo>();
	private String geotable_id = "106764";
	
	private final static int POI_UPDATE_REQUEST = 1;
	private final static int POI_LIST_REQUEST = 2;
	private final static int POI_CREATE_REQUEST = 3;
	/**
	 * Set only by the POI_LIST_REQUEST reply; existID stays "0" when the user has no row yet.
	 */
	private boolean isExist = false;
	private String existID = "0";
	private CloudSearchAdatper adapter;
	/**
	 * When true, the next non-empty search result replaces cloudPoiList instead of being appended
	 * to it.
	 */
	boolean isRefresh = false;
	
	/**
	 * Only the first fix publishes and searches; later fixes from the one-second scan are dropped.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Null until the first fix, so a pull refresh before then only ends the refresh through
	 * cloudSearch's null check.
	 */
	BDLocation mLocation = null;
	//已经搜索的页数
	int pageIndex = 0;
	int pageSize = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_service);
		// Registers this activity as the CloudListener, so nearby search results come back through
		// onGetSearchResult.
		CloudManager.getInstance().init(this);
		
		loadingView = findViewById(R.id.loading_view);
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		initListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The location client is created only from the reply to this lookup, so no fix and no
		// search happen until ListPoi answers.
		checkExist();
	}
	
	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// onDestroy stops the client again, and the null check covers the case where the lookup
		// never answered.
		if(mLocClient!=null){
			mLocClient.stop();
		}
		super.onStop();
	}

	/**
	 * Reads the user's profile and the fix into key/value fields. It relies on isExist and existID
	 * having been set by the list reply before the first fix arrives.
	 */
	private void updatePosInfo(BDLocation location) {
		String headUri = LoginManager.getInstance().getUser().getHeadUrl();
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		String address = location.getAddrStr();
		poiList.clear();
		PoiInfo.KeyValue keyValue = null;
		List<PoiInfo.KeyValue> kvList = new ArrayList<PoiInfo.KeyValue>();
		keyValue = new PoiInfo.KeyValue("ak", StringUtils.getString(R.string.ak));
		kvList.add(keyValue);
		keyValue = new PoiInfo.KeyValue("longitude", "" + latLng.longitude);
		kvList.add(keyValue);
		keyValue = new PoiInfo.KeyValue("latitude", "" + latLng.latitude);
		kvList.add(keyValue);
		keyValue = new PoiInfo.KeyValue("title", LoginManager.getInstance().getUser().getNickname());
		kvList.add(keyValue);
		keyValue = new PoiInfo.KeyValue("address", address);
		kvList.add(keyValue);
		keyValue = new PoiInfo.KeyValue("user_id", LoginManager.getInstance().getUser().getId()+"");
		kvList.add(keyValue);
		keyValue = new PoiInfo.KeyValue("sex", LoginManager.getInstance().getUser().getSex()+"");
		kvList.add(keyValue);
		
		keyValue = new PoiInfo.KeyValue("head_uri", headUri);
		kvList.add(keyValue);

		poiList.addAll(kvList);
		String type = "3";
		//用户已经创建过位置信息，则更新
		if (isExist) {
			// Updating needs existID, the id of the first row the list reply returned for this
			// user.
			UpdatePoi.update(existID, geotable_id, type, 
					latLng.longitude+"", latLng.latitude+"", 
					address, 
					PoiInfo.KeyValue.toMap(poiList), handler, POI_UPDATE_REQUEST, getApplicationContext());
		}else{
			CreatePoi.create(type, geotable_id, PoiInfo.KeyValue.toMap(poiList), handler, POI_CREATE_REQUEST, getApplicationContext());
		}
		
		//检索当前地址
		mLocation = location;
		cloudSearch(location);
	}
	
	
	/**
	 * Nearby search sorted by ascending distance, paged by pageIndex starting at 0. A null
	 * location ends the refresh without searching.
	 */
	public void cloudSearch(BDLocation location) {
		if (location == null) {
			onLoaded();
			return;
		}
		NearbySearchInfo info = new NearbySearchInfo();
		info.ak = "YOUR_BAIDU_AK";
		info.geoTableId = StringUtils.intValue(geotable_id, 0);
		info.radius = 100000;
		info.sortby = "distance:1";
		info.pageSize = pageSize;
		info.pageIndex = pageIndex;
		info.location = new StringBuilder().append(location.getLongitude())
				.append(",").append(location.getLatitude()).toString();
		CloudManager.getInstance().nearbySearch(info);
	}

	/**
	 * The result comes back asynchronously through the handler under POI_LIST_REQUEST, so the
	 * return value carries no answer. The filter matches rows on user_id using the current user's
	 * id.
	 */
	private boolean checkExist() {
		if (handler != null) {
			int userid = LoginManager.getInstance().getUser().getId();
			ListPoi.list(geotable_id, handler, POI_LIST_REQUEST, ActivityNearbyPerson.this, "user_id=" + userid + ","+userid);
		}
		return false;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if (result == null || RequestInfo.getStatus(result) != 0) {
				return;
			}
			switch (msg.what) {
			case POI_UPDATE_REQUEST:
				break;
			case POI_CREATE_REQUEST:
				break;
			case POI_LIST_REQUEST:
				// When size is above 0, the first returned row is treated as the user's own.
				int size = RequestInfo.getSize(result);
				List<PoiInfo> list = PoiInfo.getInfos(result);
				if (size > 0) {
					isExist = true;
					PoiInfo info = list.get(0);
					if (info != null) {
						existID = info.id;
					}
				}
				//检索地址是在此接口中调用的
				initMyLocation();
				break;
			}
		}
	};
	
	private void initMyLocation(){
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			
			if (isFirstLoc) {
				isFirstLoc = false;
				updatePosInfo(location);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:// 返回按钮
			finish();
			break;
		}

	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int status) {
		if (result != null) {
			CloudPoiInfo cloudResult = result.poiInfo;
		}

	}

	@Override
	public void onGetSearchResult(CloudSearchResult result, int status) {
		// Only a non-empty page changes the list. An empty or null result means there is nothing
		// more to load, and the refresh just ends.
		if (result != null && result.poiList != null &&result.poiList.size()>0) {
			if (isRefresh) {
				cloudPoiList.clear();
			}
			cloudPoiList.addAll(result.poiList);
			processData();
		}else{
			ptrLv.setHasMoreData(false);
			onLoaded();
		}

	}
	
	/**
	 * Hides the loading view and completes both refresh directions, whichever one was running.
	 */
	private void onLoaded(){
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}
	
	
	private void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// Pull-up is off and scroll loading is on, so reaching the list bottom is what calls
		// onPullUpToRefresh.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				// Restarting at page 0 with isRefresh set makes the result replace the list.
				pageIndex = 0;
				cloudSearch(mLocation);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// Moves to the next page; its result is appended because isRefresh is false.
				pageIndex++;
				cloudSearch(mLocation);
			}
		});
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CloudPoiInfo cloudResult = cloudPoiList.get(position);
				if(cloudResult!=null){
					// The user_id field stored with the entry is what the profile screen receives
					// as the "userID" extra.
					String userID = PoiManager.getCloudPoiInfo("user_id", cloudResult);
					Intent intent = new Intent(ActivityNearbyPerson.this, ActivityUserInfo.class);
					intent.putExtra("userID", userID);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * The adapter is built once over cloudPoiList, so later changes only need a notify. Paging
	 * stops once the list holds fewer rows than the pages asked, e.g. 12 after the first page.
	 */
	private void processData() {
		if (adapter == null) {
			// SEARCH_TYPE_USER tells the shared adapter to lay out rows as people.
			adapter = new CloudSearchAdatper(getApplicationContext(), cloudPoiList,CloudSearchManger.SEARCH_TYPE_USER);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		onLoaded();
		if (cloudPoiList.size() < (pageIndex + 1) * pageSize) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}

}

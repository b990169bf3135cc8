/*
 * Lists shops near the device from a cloud geotable, filtered by service type and search radius.
 * The location client starts in onCreate with isRefresh set. The first fix, or the next fix after
 * requestLocation sets isRequest, becomes mLocation and triggers a nearby search. Picks in the two
 * filter tabs go through onRefresh, which sets filterStr or distance and asks for a new fix.
 * Results land in ShopManager's shared list, which the adapter and item clicks both read.
 * Pull-down and scroll loading reuse mLocation with pageIndex reset or advanced.
 */
package com.evvaria.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.adapter.CloudSearchAdatper;
import com.evvaria.setting.ActivityShopDetail;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.ExpandTabView;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 说明：附近服务。
 */
public class ActivityNearbyService extends StatActivity implements View.OnClickListener, CloudListener {
	private MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private PullToRefreshListView ptrLv;
	private ExpandTabView expandTabView;
	private ViewDistance viewDistance;
	private ViewServiceType viewServiceType;
	/**
	 * The order here must match the tab titles and SERVICE_TYPE_POS and DISTANCE_POS, because
	 * getPosition returns the index in this list.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ImageView backBtn;
	private View loadingView;
	private String geotable_id = "105488";
	private CloudSearchAdatper adapter;
	
	//判断是否需要刷新列表
	boolean isRefresh = false;
	//判断是否需要刷新列表,点击刷新或者搜索附近地址时判断
	private boolean isRequest = false;
	
	//判断用户状态是否第一次进入或者第一次发送请求
	private boolean isFirstLoc = true;
	
	BDLocation mLocation = null;
	
	//已经搜索的页数
	int pageIndex = 0;
	int pageSize = 30;
	//搜索的距离和搜索列表集合中的位置 
	private static final int SERVICE_TYPE_POS = 0;
	private static final int DISTANCE_POS = 1;
	
	/**
	 * Search radius passed to the nearby search. A distance pick replaces it.
	 */
	int distance = 100000;
	
	/**
	 * Filter passed to the nearby search; empty means all service types.
	 */
	String filterStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_service);
		CloudManager.getInstance().init(this);
		// The client is created and registered before options are applied, because initMyLocation
		// sets options on this existing client.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener( myListener );
		
		//直接更新云搜索附近的商家
		isRefresh = true;
		initMyLocation();
		// isRefresh is already true, so the first result replaces whatever ShopManager's shared
		// list held.
		mLocClient.start();

		loadingView = findViewById(R.id.loading_view);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.nearby_service);
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		initFilterView();
		initListView();
	}
	
	@Override
	protected void onDestroy() {
		// No null check is needed because onCreate always creates the client.
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 展开的filterView关闭
		if (!expandTabView.onPressBack()) {
			// Finishes only when no filter panel was open to close.
			finish();
		}
	}

	private void initFilterView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewServiceType = new ViewServiceType(this);
		viewDistance = new ViewDistance(this);
		mViewArray.add(viewServiceType);
		mViewArray.add(viewDistance);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(StringUtils.getString(R.string.service_type_name));
		mTextArray.add(StringUtils.getString(R.string.distance));
		expandTabView.setValue(mTextArray, mViewArray);
		viewServiceType.setOnSelectListener(new ViewServiceType.OnSelectListener() {
			@Override
			public void getValue(String value,String showText) {
				onRefresh(viewServiceType, showText,value);
			}
		});
		
		viewDistance.setOnSelectListener(new ViewDistance.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				onRefresh(viewDistance, showText,value);
			}
		});
	}

	/**
	 * Closes the open panel and updates the tab title. A view not in mViewArray gives -1, which
	 * matches no case but still requests a new fix.
	 */
	private void onRefresh(View view, String showText,String value) {
		//关闭popup
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		
		switch (position) {
		case SERVICE_TYPE_POS:
			// "-1" clears the filter. Any other value, e.g. "2", gives "service_type:2,2".
			if (!value.equals("-1")) {
				filterStr = "service_type:"+value+","+value;
			}else{
				filterStr = "";
			}
			break;
		case DISTANCE_POS:
			// A value that is not a number falls back to a radius of 8000.
			distance = StringUtils.intValue(value, 8000);
			break;
		}
		
		// The new search waits for the next fix instead of reusing mLocation, and the loading view
		// stays shown until onLoaded hides it.
		requestLocation();
		if (loadingView!=null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares by identity, so only the exact view instances added in initFilterView match.
	 */
	private int getPosition(View view) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == view) {
				return i;
			}
		}
		return -1;
	}

	private void updatePosInfo(BDLocation location) {
		mLocation = location;
		cloudSearch(location);
	}
	
	
	/**
	 * A null location shows a toast and ends the refresh instead of searching. The radius comes
	 * from the distance filter, 100000 until one is picked. An empty filterStr adds no filter.
	 */
	public void cloudSearch(BDLocation location) {
		if (location==null) {
			UIUtils.showToast(StringUtils.getString(R.string.location_error), this);
			onLoaded();
		}else{
			NearbySearchInfo info = new NearbySearchInfo();
			info.ak = "YOUR_BAIDU_AK";
			info.geoTableId = StringUtils.intValue(geotable_id, 0);
			info.radius = distance;
			info.sortby = "distance:1";
			info.pageSize = pageSize;
			info.pageIndex = pageIndex;
			info.filter = filterStr;
			info.location = new StringBuilder().append(location.getLongitude())
					.append(",").append(location.getLatitude()).toString();
			CloudManager.getInstance().nearbySearch(info);
		}
	}
	
	private void initMyLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
	}
	
	/**
	 * isRequest makes the next fix search again. isRefresh makes that result replace the list, from
	 * the first page. The client is started again when opening a shop's page stopped it.
	 */
	private void requestLocation(){
		isRequest = true;
		isRefresh = true;
		pageIndex = 0;
		if (mLocClient != null) {
			initMyLocation();
			mLocClient.start();
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// A fix is used once at startup and once after each requestLocation; every fix in
			// between is ignored.
			if (isFirstLoc || isRequest) {
				isFirstLoc = false;
				isRequest = false;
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
		// The clear happens before the result is checked, so a refresh that finds nothing leaves
		// an empty list, and processData still runs.
		if (isRefresh) {
			ShopManager.getInstance().getCloudPoiList().clear();
		}
		if (result != null && result.poiList != null &&result.poiList.size()>0) {
			ShopManager.getInstance().getCloudPoiList().addAll(result.poiList);
		}else{
			ptrLv.setHasMoreData(false);
			onLoaded();
		}
		processData();
	}
	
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
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 0 with isRefresh set makes the result replace the shared list.
				isRefresh = true;
				pageIndex = 0;
				cloudSearch(mLocation);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is appended because isRefresh is false.
				isRefresh = false;
				pageIndex++;
				cloudSearch(mLocation);
			}
		});
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the shared list that the adapter shows, so the position lines up with the
				// row that was tapped.
				CloudPoiInfo cloudResult = ShopManager.getInstance().getCloudPoiList().get(position);
				if(cloudResult!=null){
					Intent intent = new Intent(ActivityNearbyService.this, ActivityShopDetail.class);
					// The cloud entry's uid, turned into a string, is the shop's id for the detail
					// screen.
					intent.putExtra("shopID", cloudResult.uid +"");
					startActivity(intent);
					// Stops location updates while the shop page is open; the next filter pick
					// restarts the client through requestLocation.
					mLocClient.stop();
				}
			}
		});
	}
	
	private void processData() {
		if (adapter == null) {
			// SEARCH_TYPE_SHOP tells the shared adapter to lay out rows as shops.
			adapter = new CloudSearchAdatper(getApplicationContext(), ShopManager.getInstance().getCloudPoiList(),CloudSearchManger.SEARCH_TYPE_SHOP);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		// The rows held fall short of the pages asked when the last page came back short.
		if (ShopManager.getInstance().getCloudPoiList().size() < (pageIndex + 1) * pageSize) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}
		onLoaded();
		
		setLastUpdateTime();
	}

}

/*
 * Paged list of one user's fans or followed users, chosen by the userID and type extras. getData
 * builds a GET URL from userID, type, pageCount and pageNum and loads it through
 * HttpUtil.loadData. The success callback hands the body to processData, which parses isNextPage
 * and the user list, refills or extends userList and the shared adapter, and tells the list view
 * whether more data exists. A refresh starts over at page 1, while onPullUpToRefresh loads the
 * next page. Tapping a row opens ActivityUserInfo for that user.
 */
package com.evvaria.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.evvaria.adapter.UserAdapter;
import com.evvaria.bean.User;
import com.evvaria.bean.list.UserList;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 粉丝列表，关注列表
 *
 */
public class ActivityFollowFans extends StatActivity implements View.OnClickListener{
	private ImageView backBtn;
	private TextView titleTv;
	private PullToRefreshListView ptrLv;
	private UserAdapter adapter;
	private View loadingView;
	int userID;
	int type; // type=1：粉丝；其他：关注；
	
	boolean isNextPage = false;
	int pageCount = 10;
	int pageNum = 1;
	ArrayList<User> userList = new ArrayList<User>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_follow_fans_list);

		// A missing extra gives userID 0 and type 0; type 0 shows the follow list.
		userID = getIntent().getIntExtra("userID", 0);
		type = getIntent().getIntExtra("type", 0);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		if (type == 1)
			titleTv.setText(R.string.fans_list);
		else
			titleTv.setText(R.string.follow_list);

		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);

		loadingView = findViewById(R.id.loading_view);

		initListView();
		
		getData(true);
	}

	public void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// The pull-up gesture is turned off and scroll loading is turned on.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		ptrLv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adpterView,
							View view, int position, long id) {

						User user = userList.get(position);

						Intent intent = new Intent(ActivityFollowFans.this,
								ActivityUserInfo.class);
						// The id is passed as a String extra, not an int.
						intent.putExtra("userID", user.getId() + "");
						startActivity(intent);
					}
				});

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
	}

	private void getData(final boolean isRefresh) {
		// pageNum changes before the request. For example, from page 2 a load-more asks for
		// pageNum=3 and drops back to 2 if the request fails.
		if (isRefresh)
			pageNum = 1;
		else
			pageNum++;
		
		// All four values appended to the query are ints.
		String url = "http://203.0.113.10/main?reqType=45&userID=" + userID
				+ "&type=" + type + "&pageCount=" + pageCount + "&pageNum=" + pageNum;
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The callback keeps the isRefresh value from the call that started it, so
						// the reply is applied as that kind of load.
						processData(isRefresh, info.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the loading indicators are cleared and the list stays as it
						// was; a failed load-more takes its page back, so the next one asks it again.
						if (!isRefresh)
							pageNum--;
						onLoaded();
					}
				});
	}

	/**
	 * Called from the loadData success callback. A parse error ends the loading and returns, a
	 * load-more taking its page back.
	 */
	private void processData(boolean isRefresh, String result) {
		UserList list;
		try {
			JSONObject obj = new JSONObject(result);
			isNextPage = obj.getBoolean("isNextPage");

			Gson gson = new Gson();
			list = gson.fromJson(result, UserList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh)
				pageNum--;
			onLoaded();
			return;
		}

		// A refresh clears and a load-more appends; the list object stays the same, so the adapter
		// built on it sees both.
		if (isRefresh)
			userList.clear();
		userList.addAll(list.userList);

		// The adapter is created on the first successful reply and only notified after that.
		if (adapter == null) {
			adapter = new UserAdapter(this, userList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

		onLoaded();
		// Tells the list view from this reply's isNextPage whether more data exists.
		if (!isNextPage)
			ptrLv.setHasMoreData(false);
		else
			ptrLv.setHasMoreData(true);
		setLastUpdateTime();
	}
	
	private void onLoaded() {
		if (loadingView != null)
			loadingView.setVisibility(View.INVISIBLE);

		// Both completion calls are made because onLoaded does not know which direction started
		// the load.
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		}
	}
}

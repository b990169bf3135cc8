/*
 * Discovery tab page: initView inflates the layout, injects the three bars by their annotations,
 * sets the title, hides the search button and makes the page their click listener. A tap first has
 * to pass the login check, then the bar id picks the activity to open, which is started from the
 * main activity held by AppManager. initData, processClick and refresh are empty, so the page
 * loads no data of its own.
 */
package com.evvaria.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.base.BasePage;
import com.evvaria.custom.ActivityNeedList;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.AppManager;

public class PageDiscover extends BasePage {

	private Context mContext;

	@ViewInject(R.id.nearby_person_bar)
	private RelativeLayout nearbyPersonBar;
	@ViewInject(R.id.nearby_service_bar)
	private RelativeLayout nearbyServiceBar;
	@ViewInject(R.id.bid_bar)
	private RelativeLayout bidBar;

	public PageDiscover(Context context) {
		super(context);
		mContext = context;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_discovery, null);
		// The bar fields stay null until this injection runs, so the listener calls below depend
		// on it.
		ViewUtils.inject(this, view);
		initTitleBar(view);
		titleTv.setText(R.string.discovery);
		searchBtn.setVisibility(View.GONE);
		nearbyPersonBar.setOnClickListener(this);
		nearbyServiceBar.setOnClickListener(this);
		bidBar.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// When the check fails, nothing is opened.
		if (LoginManager.getInstance().checkLogin(mContext)) {
			int id = view.getId();
			Intent intent = null;
			switch (id) {
			case R.id.nearby_person_bar:
				intent = new Intent(mContext, ActivityNearbyPerson.class);
				break;
			case R.id.nearby_service_bar:
				intent = new Intent(mContext, ActivityNearbyService.class);
				break;
			case R.id.bid_bar:
				intent = new Intent(mContext, ActivityNeedList.class);
				break;

			default:
				break;
			}
			// An unknown id leaves intent null and nothing starts; known ones are launched from
			// the main activity rather than mContext.
			if (intent != null) {
				AppManager.getInstance().getMainActivitry().startActivity(intent);
			}
		}
	}

	@Override
	public void initData() {
	}

	@Override
	protected void processClick(View v) {

	}

	@Override
	public void refresh() {

	}

}

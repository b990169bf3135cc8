/*
 * Drives the main screen: a pager of four pages switched by a bottom radio group, an upload button
 * and a badge showing a notice count. initData depends on the views that initView injects, builds
 * the pages, wires the listeners and loads the first page. Each tab change saves the page being
 * left, moves the pager, then refreshes the new page and asks the server for the notice count,
 * whose reply sets the badge.
 */
package com.evvaria;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.base.BaseFragment;
import com.evvaria.base.BasePage;
import com.evvaria.discovery.PageDiscover;
import com.evvaria.home.HomeMainPage;
import com.evvaria.login.LoginManager;
import com.evvaria.motang.MotangMainPage;
import com.evvaria.setting.SettingPage;
import com.evvaria.upload.UploadPopWindow;
import com.evvaria.utils.HttpUtil;
import com.evvaria.view.CustomViewPager;
import com.evvaria.view.LazyViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment2 extends BaseFragment {

	@ViewInject(R.id.main_radio)
	public RadioGroup mainRg;
	@ViewInject(R.id.viewpager)
	private CustomViewPager viewPager;
	@ViewInject(R.id.upload_product_btn)
	public ImageView uploadBtn;
	@ViewInject(R.id.count_tv)
	public TextView countTv;

	private HomePagerAdapter adapter;
	/**
	 * Tab order matters: 0 home, 1 discover, 2 motang, 3 settings, and the casts in saveState,
	 * showHomePage and getHomeMainPage rely on it.
	 */
	private ArrayList<BasePage> pages = new ArrayList<BasePage>();
	/**
	 * Index of the page now shown; each tab branch writes it before getInfoNum reads it.
	 */
	private int curIndex;

	/**
	 * Last tab id the listener handled; it starts on the home tab.
	 */
	private int curCheckId = R.id.rb_home_page;

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_home2, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		pages.add(new HomeMainPage(mContext));
		pages.add(new PageDiscover(mContext));
		pages.add(new MotangMainPage(mContext));
		pages.add(new SettingPage(mContext));
		
		adapter = new HomePagerAdapter(mContext, pages);
		viewPager.setAdapter(adapter);

		viewPager.setScrollable(false);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A page fetches its data on its first selection, and again on later selections
				// while isLoadSuccess stays false.
				BasePage page = pages.get(position);
				if (!page.isLoadSuccess) {
					page.initData();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Page 0 is loaded here directly, so the home tab has data without waiting for a selection
		// event.
		pages.get(0).initData();
		viewPager.setCurrentItem(0);

		mainRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Runs before the switch, so curIndex still points at the tab being left, and that
				// page is the one saved.
				saveState();
				switch (checkedId) {
					case R.id.rb_home_page:
						showHomePage();
						curCheckId = checkedId;
						break;
	
					case R.id.rb_discovery_page:
						curIndex = 1;
						viewPager.setCurrentItem(curIndex, true);
						curCheckId = checkedId;
						break;
						
					case R.id.rb_motang_page:
						curIndex = 2;
						viewPager.setCurrentItem(curIndex, true);
						
						// 必须写
						MotangMainPage motangPage = (MotangMainPage)pages.get(curIndex);
						motangPage.resetScrollPos();
						
						curCheckId = checkedId;
						break;
	
					case R.id.rb_setting:
						curIndex = 3;
						viewPager.setCurrentItem(curIndex, true);
						curCheckId = checkedId;
						break;
	
					default:
						break;
				}
				// 查询是否有新消息
				getInfoNum();
				// For known ids this re-selects the new tab; for any other id curCheckId is
				// unchanged, so the group returns to the last handled tab.
				mainRg.check(curCheckId);
			}
		});
		mainRg.check(curCheckId);
		
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload popup opens only when checkLogin returns true.
				if (LoginManager.getInstance().checkLogin(mContext)) {
					new UploadPopWindow(mContext, uploadBtn);
				}
			}
		});
		
	}

	/**
	 * Only the home (0) and motang (2) pages keep state; leaving discover or settings saves
	 * nothing.
	 */
	private void saveState() {
			
		/* 记录原来的信息 */
		if(curIndex == 0) {
			HomeMainPage homePage = (HomeMainPage) pages.get(curIndex);
			homePage.saveState();
		}
		
		/* 记录原来的信息 */
		if(curIndex == 2) {
			MotangMainPage motangPage = (MotangMainPage) pages.get(curIndex);
			motangPage.saveState();
		}
		
	}

	/**
	 * 切换到首页界面并重置滚动位置
	 */
	private void showHomePage() {
		curIndex = 0;
		viewPager.setCurrentItem(curIndex, true);
		// 必须写
		HomeMainPage homePage = (HomeMainPage) pages.get(curIndex);
		homePage.resetScrollPos();
	}

	public void refresh(){
		pages.get(curIndex).refresh();
		// 查询消息的数量
		getInfoNum();
	}
	
	/**
	 * 通过接口查询是否有新的消息
	 */
	private void getInfoNum() {
		pages.get(curIndex).refresh();
		// 通过接口查询是否用新消息
		String url = ServerConfig.REQUEST_MAIN_URL + "?reqType="
				+ ServerConfig.REQUEST_NOTICE_NUMBER + "&userID="
				+ LoginManager.getInstance().getUser().getId();
		// The url carries reqType 34 (REQUEST_NOTICE_NUMBER) and the user's id, e.g. user 7 gives
		// "?reqType=34&userID=7"; the int argument is not read.
		sendRequest(url, 1);
	}

	private void sendRequest(String url, int arg) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stays 0 if the body is not JSON or lacks an int noticeCount, which hides the
				// badge; e.g. {"noticeCount":3} shows "3".
				int countNum = 0;
				try {
					countNum = new JSONObject(responseInfo.result).getInt("noticeCount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (countNum > 0) {
					countTv.setVisibility(View.VISIBLE);
					countTv.setText(countNum + "");
				} else {
					countTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {}
		});
	}

	/**
	 * Each page's content view is itself the pager item, so isViewFromObject just compares
	 * references.
	 */
	class HomePagerAdapter extends PagerAdapter {

		private ArrayList<BasePage> pages;

		public HomePagerAdapter(Context context, ArrayList<BasePage> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg1 == arg0;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((CustomViewPager) container).removeView(pages.get(position).getContentView());
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((CustomViewPager) container).addView(pages.get(position).getContentView(), 0);
			// The view is inserted at child index 0, and the same view is what destroyItem later
			// removes by position.
			return pages.get(position).getContentView();
		}
	}

	@Override
	protected void processClick(View v) {}
	public HomeMainPage getHomeMainPage(){
		return (HomeMainPage) pages.get(0);
	}
}

/*
 * Hosts the five home tabs: a ViewPager filled by the inner BasePagerAdapter, with a
 * TabPageIndicator showing the titles array. initData builds the pages in the same order as titles
 * and loads only the first one right away. Each other page loads the first time its tab is
 * selected, based on its isLoadSuccess flag. curIndex tracks the selected tab, so resetScrollPos
 * and saveState can forward to the first two pages.
 */
package com.evvaria.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.base.BasePage;
import com.evvaria.news.NewsManager;
import com.evvaria.special.PageSpecial;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class HomeMainPage extends BasePage {

	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;
	
	@ViewInject(R.id.pager)
	private ViewPager pager;
	
	private BasePagerAdapter adapter;
	
	//当前的Index
	private int curIndex=0;
	
	/**
	 * Index i matches titles[i]. resetScrollPos and saveState cast by index, so this order must
	 * agree with those casts.
	 */
	private ArrayList<BasePage> pages = new ArrayList<BasePage>();
	
	String[] titles={
			StringUtils.getString(R.string.choice_commend),
			StringUtils.getString(R.string.news_product),
			StringUtils.getString(R.string.good_special),
			StringUtils.getString(R.string.shuahua_xuetang),
			StringUtils.getString(R.string.exhibition_news)
			};
	
	public HomeMainPage(Context activity) {
		super(activity);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frame_product_main, null);
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	protected void processClick(View v) {

	}

	@Override
	public void refresh() {
		
	}
	
	@Override
	public void initData() {
		initIndicator();
	}
	
	/**
	 * Clears and rebuilds every page, so a second call discards the previous page objects and
	 * their loaded state.
	 */
	private void initIndicator(){
		pages.clear();
		pages.add(new PageChoice(mContext));
		pages.add(new ProductPage(mContext,titles[1]));
		pages.add(new PageSpecial(mContext,NewsManager.NEWS_TYPE_SPECIAL));
		pages.add(new PageSpecial(mContext,NewsManager.NEWS_TYPE_XUETANG));
		pages.add(new PageSpecial(mContext,NewsManager.NEWS_TYPE_EXHIBITION));
		
		adapter=new BasePagerAdapter(mContext, pages);
		pager.removeAllViews();
		pager.setAdapter(adapter);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				sm.setTouchModeAbove(2);
				
				BasePage page=pages.get(index);
				// A page whose load has not yet succeeded is asked to load again on each
				// selection, so a failed first load is retried.
				if (!page.isLoadSuccess) {
					page.initData(); 
				}
				curIndex=index;
			}
		});
		
		pages.get(0).initData();
		indicator.setViewPager(pager);
		// Selects the tab recorded in curIndex, which is 0 on the first build.
		indicator.setCurrentItem(curIndex);
		isLoadSuccess=true;
	}
	
	/**
	 * Only tabs 0 and 1 keep a scroll position; other indexes do nothing.
	 */
	public void resetScrollPos(){
		BasePage page=pages.get(curIndex);
		if(curIndex==0){
			((PageChoice)page).resetScrollPos();
		}else if(curIndex==1){
			((ProductPage)page).resetScrollPos();
		}
	}

	public void saveState(){
		BasePage page=pages.get(curIndex);
		if(curIndex==0){
			((PageChoice)page).saveState();
		}else if(curIndex==1){
			((ProductPage)page).saveState();
		}
	}
	
	
	/**
	 * Serves the already-built page views instead of creating new ones. Each page's content view
	 * is both the item object and the view, so isViewFromObject compares them by identity.
	 */
	class BasePagerAdapter extends PagerAdapter{

		private ArrayList<BasePage> pages;
		
		public BasePagerAdapter(Context context,
				ArrayList<BasePage> pages){
			this.pages=pages;
		}
		
		@Override
		public int getCount() {
			// The count comes from titles, so titles and pages must have the same length, five
			// each, for instantiateItem to find a page.
			return titles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			if(position < pages.size())
				((ViewPager) container).removeView(pages.get(position).getContentView());
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position).getContentView(),
					0);
			return pages.get(position).getContentView();
		}
	}
}

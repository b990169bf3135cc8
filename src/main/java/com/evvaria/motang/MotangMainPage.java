/*
 * Shows a tabbed pager of eight PageMotang lists, one per product type, with a tab indicator whose
 * labels come from titles. initData builds the pages and the adapter and loads only the first page
 * at once. Each other page loads the first time its tab is selected. curIndex tracks the selected
 * tab so that resetScrollPos and saveState can forward to that page.
 */
package com.evvaria.motang;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.base.BasePage;
import com.evvaria.home.ProductManager;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class MotangMainPage extends BasePage {
	
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	@ViewInject(R.id.pager)
	private ViewPager pager;
	
	private BasePagerAdapter adapter;
	private int curIndex = 0;
	
	/**
	 * Filled by initIndicator in the same order as titles, because the adapter takes the title and
	 * the view for a tab from the same position.
	 */
	private ArrayList<BasePage > pages = new ArrayList<BasePage>();
	
	/**
	 * Its length is the adapter's page count, so pages must hold at least this many entries.
	 */
	String[] titles = new String[]{
			StringUtils.getString(R.string.chinese_paint),
			StringUtils.getString(R.string.hand_write),
			StringUtils.getString(R.string.oil_paint),
			StringUtils.getString(R.string.manga),
			
			StringUtils.getString(R.string.sketch),
			StringUtils.getString(R.string.colouration),
			StringUtils.getString(R.string.speed_paint),
			StringUtils.getString(R.string.other),
			
			};
	
	
	public MotangMainPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frame_motang_main, null);
		ViewUtils.inject(this, view);
		initTitleBar(view);
		titleTv.setText(R.string.motang);
		return view;
	}

	@Override
	public void initData() {
		initIndicator();
	}
	
	private void initIndicator(){
		// Cleared so that calling initData again builds eight new pages instead of appending to
		// the old ones.
		pages.clear();
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_CHINESE));
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_WRITE));
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_OIL));
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_MANGA));
		
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_SKETCH));
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_COLOURATION));
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_SPEED_PAINT));
		pages.add(new PageMotang(mContext, ProductManager.PRODUCT_TYPE_OTHER));		
		
		adapter = new BasePagerAdapter(mContext, pages);
		pager.removeAllViews();
		pager.setAdapter(adapter);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// 设置侧滑菜单不可用
				sm.setTouchModeAbove(2);
				BasePage baseView = pages.get(index);
				// A page loads through this path at most once: once its load succeeds,
				// isLoadSuccess is true and later selections skip the request.
				if(!baseView.isLoadSuccess){
					baseView.initData();
				}
				curIndex = index;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		
		// The first tab is loaded directly here because the lazy load above runs only in
		// onPageSelected.
		pages.get(0).initData();
		
		indicator.setViewPager(pager);
		indicator.setCurrentItem(curIndex);
		isLoadSuccess = true;
	}
	
	
	public void resetScrollPos(){
		// Requires initData to have run, since before that pages is empty and get throws. The cast
		// holds because initIndicator adds only PageMotang instances.
		BasePage page = pages.get(curIndex);
		((PageMotang)page).resetScrollPos();
	}
	
	public void saveState(){
		BasePage page = pages.get(curIndex);
		((PageMotang)page).saveState();
	}
	
	@Override
	protected void processClick(View v) {

	}
	
	/**
	 *自定义PagerAdapter 
	 */ 
	class BasePagerAdapter extends PagerAdapter{
		private ArrayList< BasePage> pages;
		
		public BasePagerAdapter(Context context, ArrayList<BasePage> pages){
			this.pages = pages;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			if(position < pages.size()){
				((ViewPager)container).removeView(pages.get(position).getContentView());
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With eight titles and a count of eight, the modulo leaves the index unchanged; for
			// example, position 3 maps to titles[3].
			return titles[position % titles.length];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pages.get(position).getContentView(), 0);
			return pages.get(position).getContentView() ;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view ;
		}

	}
	
	@Override
	public void refresh() {
		
	}

}

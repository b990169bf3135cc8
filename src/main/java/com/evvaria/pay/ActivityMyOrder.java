/*
 * Hosts one PageOrderList in the order_content frame, built with state -1 and the isSeller flag.
 * It reloads the list in every onResume, so orders changed elsewhere show fresh states on return.
 * isSeller is read in onCreate, so a subclass must set it before then.
 */
package com.evvaria.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.StatActivity;

/**
 * 我的订单: 作为买家的全部订单 (PageOrderList), 每次回到本界面时刷新
 */
public class ActivityMyOrder extends StatActivity implements View.OnClickListener {

	// ActivityTrading 以卖家身份列出
	protected boolean isSeller = false;
	private PageOrderList page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		((TextView) findViewById(R.id.title_tv)).setText(isSeller ? R.string.my_trading_title : R.string.my_order_title);
		findViewById(R.id.back_btn_image).setOnClickListener(this);
		// isSeller is read here and in the title, so it must already hold its final value.
		page = new PageOrderList(this, -1, isSeller);
		((FrameLayout) findViewById(R.id.order_content)).addView(page.getContentView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on first start, after onCreate has built the page.
		page.initData();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

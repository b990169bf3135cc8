/*
 * Shows an advertisement page: it reads the Serializable Advertisement extra, loads its advUrl in
 * a WebView with JavaScript on, and closes on the back button.
 */
package com.evvaria.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.bean.Advertisement;

/**
 * 广告网页: 在本页打开 "advertisement" 的 advUrl
 */
public class ActivityWebView extends StatActivity implements View.OnClickListener {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		findViewById(R.id.back_btn_image).setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.web_view);
		// Scripts on the page can run; the lint warning for this is suppressed on onCreate.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		Advertisement adv = (Advertisement) getIntent().getSerializableExtra("advertisement");
		// A missing extra or URL leaves the WebView blank instead of failing.
		if (adv != null && adv.getAdvUrl() != null) {
			webView.loadUrl(adv.getAdvUrl());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the page.
		finish();
	}
}

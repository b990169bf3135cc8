/*
 * Shows the agreement text from a string resource on a screen whose only control is the back
 * image, which closes it.
 */
package com.evvaria.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.StatActivity;

/**
 * 用户服务协议
 */
public class ActivityAgreement extends StatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		findViewById(R.id.back_btn_image).setOnClickListener(this);
		((TextView) findViewById(R.id.agreement_tv)).setText(R.string.agreement_text);
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view registered, so any click finishes the screen.
		finish();
	}
}

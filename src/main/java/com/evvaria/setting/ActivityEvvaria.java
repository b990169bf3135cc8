/*
 * Shows the about-us screen from its layout; tapping the back image calls finish(), which closes
 * this activity and leaves the screen below it on the back stack in view.
 */
package com.evvaria.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.evvaria.R;
import com.evvaria.StatActivity;

/**
 * 关于我们界面
 * 
 */
public class ActivityEvvaria extends StatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evvaria);
		
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
}

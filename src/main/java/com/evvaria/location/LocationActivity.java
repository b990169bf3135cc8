/*
 * Two modes, chosen by whether the intent has a title extra. Without it, the passed longitude and
 * latitude strings are only displayed. With it, a LocationClient runs with GPS, bd09ll coordinates
 * and address lookup. Each fix replaces mLocation, updates the text and reveals the use button.
 * Leaving that mode by either button or back always reopens ActivityInfoUpload. The coordinates
 * are replaced only when the fix was accepted.
 */
package com.evvaria.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.setting.ActivityInfoUpload;

/**
 * 位置: 商家详情打开时显示商家的经纬度; 店铺信息打开时(带表单, 有 title)定位当前位置, 用此位置或返回
 * 都带着表单回到店铺信息 (它打开本界面时已关闭), 并注明 from_location = 1.
 */
public class LocationActivity extends StatActivity implements View.OnClickListener, BDLocationListener {

	private LocationClient mLocClient;
	private TextView locationTv;
	private Button useBtn;
	private BDLocation mLocation;
	/**
	 * True when opened with a title extra. It selects the title, whether to locate, and where back
	 * leads.
	 */
	private boolean isMarking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		isMarking = getIntent().hasExtra("title");
		locationTv = (TextView) findViewById(R.id.location_tv);
		useBtn = (Button) findViewById(R.id.use_location_btn);
		useBtn.setOnClickListener(this);
		findViewById(R.id.back_btn_image).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(isMarking ? R.string.location_title : R.string.shop_location_title);
		if (isMarking) {
			locationTv.setText(R.string.locating);
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			// Fixes arrive in onReceiveLocation until onDestroy stops the client.
			mLocClient.start();
		} else {
			// A missing extra appears as null in the formatted text.
			showPosition(getIntent().getStringExtra("longitude"), getIntent().getStringExtra("latitude"), null);
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			// Only the locating mode creates a client, hence the null check.
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocation = location;
		// Doubles are turned into strings with + "", so the text and the returned extras share one
		// format. A null address shows the coordinates alone.
		showPosition(location.getLongitude() + "", location.getLatitude() + "", location.getAddrStr());
		// The button is made visible here, after a fix; the fix is what backToForm then sends.
		useBtn.setVisibility(View.VISIBLE);
	}

	private void showPosition(String longitude, String latitude, String address) {
		String text = getString(R.string.location_text, longitude, latitude);
		// Example: the coordinate line alone, or that line, a line break and the address.
		locationTv.setText(address == null ? text : text + "\n" + address);
	}

	// 回到店铺信息, 带上原来的表单; 用了定位时换上新的经纬度
	private void backToForm() {
		Intent intent = new Intent(this, ActivityInfoUpload.class);
		// Copies every extra of the opening intent, including title. The form gets its fields
		// back, and the next visit from it locates again.
		intent.putExtras(getIntent());
		// Null after back was pressed, so the form keeps its original coordinates.
		if (mLocation != null) {
			intent.putExtra("longitude", mLocation.getLongitude() + "");
			intent.putExtra("latitude", mLocation.getLatitude() + "");
		}
		// Marks the reopened ActivityInfoUpload as coming from this screen.
		intent.putExtra("from_location", 1);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (isMarking) {
			// Dropping the fix makes back return the form unchanged even after a location arrived.
			mLocation = null;
			backToForm();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.use_location_btn) {
			backToForm();
		} else {
			// The only other listener is the back button.
			onBackPressed();
		}
	}
}

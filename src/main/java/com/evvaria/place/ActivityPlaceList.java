/*
 * Walks a three-level place list from the bundled place.db. chosen holds the names picked so far,
 * and showLevel asks GYMDatabase for the names under that path. The third pick joins the three
 * names with spaces and either stores them locally or posts them on a worker thread. handler then
 * brings control back to the main thread to leave. Back removes the last pick, or leaves the
 * screen at the top level.
 */
package com.evvaria.place;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.place.db.GYMDatabase;
import com.evvaria.setting.ActivityMyInfo;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

/**
 * 选择地区: 省, 市, 区县. 地址编辑(isAddressEdit)时存入 receiver_address_district; 否则作为我的所在地
 * 提交 (reqType 14, type address), 再回到我的资料 (它打开本界面时已关闭).
 */
public class ActivityPlaceList extends StatActivity implements View.OnClickListener {

	private GYMDatabase db;
	private boolean isAddressEdit;
	// 已选的省, 市
	private ArrayList<String> chosen = new ArrayList<String>();
	/**
	 * Backing list of the adapter. showLevel refills it in place, so the adapter sees the change
	 * after notifyDataSetChanged.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView titleTv;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			back();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_list);
		isAddressEdit = getIntent().getBooleanExtra("isAddressEdit", false);
		// Opened from the raw place resource and closed in onDestroy.
		db = new GYMDatabase(this, "place.db", getPackageName(), R.raw.place);
		titleTv = (TextView) findViewById(R.id.title_tv);
		findViewById(R.id.back_btn_image).setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.place_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with a province and a city already chosen, the third tap makes size 3
				// and submits the three names joined by spaces.
				chosen.add(names.get(position));
				if (chosen.size() < 3) {
					showLevel();
				} else {
					choose(TextUtils.join(" ", chosen));
				}
			}
		});
		// An empty path lists the top level.
		showLevel();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	// 列出下一级, 标题显示已选的部分
	private void showLevel() {
		names.clear();
		// The path goes to the database as an array, empty at the top level.
		names.addAll(db.getNames(chosen.toArray(new String[chosen.size()])));
		adapter.notifyDataSetChanged();
		// The title shows the path so far, for example two names joined by a space while districts
		// are listed.
		titleTv.setText(chosen.isEmpty() ? getString(R.string.place_list_title) : TextUtils.join(" ", chosen));
	}

	private void choose(final String place) {
		if (isAddressEdit) {
			// The joined string is stored and the screen closes without posting.
			SharePrefUtil.saveString(this, "receiver_address_district", place);
			back();
			return;
		}
		final String[] params = new String[] { "userID", "type", "value" };
		// Needs a logged-in user; its id is read on the main thread before the worker starts.
		final String[] values = new String[] { LoginManager.getInstance().getUser().getId() + "", "address", place };
		new Thread(new Runnable() {
			public void run() {
				// The reply is ignored, so the screen leaves whether or not the update succeeded.
				HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_UPDATE_USER);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	// 离开本界面; 由我的资料打开时回到我的资料
	private void back() {
		if (!isAddressEdit) {
			// Reopens ActivityMyInfo so it shows again after the update.
			startActivity(new Intent(this, ActivityMyInfo.class));
		}
		finish();
	}

	// 返回上一级, 在省一级时离开
	@Override
	public void onBackPressed() {
		if (chosen.isEmpty()) {
			back();
		} else {
			// Dropping the last pick lists the level above it again.
			chosen.remove(chosen.size() - 1);
			showLevel();
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
}

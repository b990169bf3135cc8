/*
 * Edits one point-of-interest record in a cloud geotable and sends the changes back. The form is
 * first filled from intent extras. When the "myshopActivity" extra is "1", onStart sends two HTTP
 * GETs, one for the record's detail and one for the table's column list. The shared handler stores
 * each reply and fills the form only after both have arrived. Sending validates the required
 * fields and posts an update through UpdatePoi; the map bar passes the current form values to
 * LocationActivity and closes this screen.
 */
package com.evvaria.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetix.cloudstorage.entry.ColumnInfo;
import com.gartetix.cloudstorage.entry.PoiInfo;
import com.gartetix.cloudstorage.entry.PoiInfo.KeyValue;
import com.gartetix.cloudstorage.entry.RequestInfo;
import com.gartetix.cloudstorage.options.poi.UpdatePoi;
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.location.LocationActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityInfoUpload extends StatActivity implements OnClickListener
{
	/**
	 * Request codes travel as Message.what, so the handler can tell which reply arrived; all three
	 * must stay distinct.
	 */
	private final int COLUMN_LIST_REQUEST = 2;
	private final int POI_DETAIL_REQUEST = 3;
	private final int POI_UPDATE_REQUEST = 1;
	private static int iUrl = R.string.url_list_column;
	private static int detail_iUrl = R.string.url_detail_poi;

	TextView sendTextView;
	private ImageView backBtn;
	TextView markedTextView;
	TextView markMapTextView;
	RelativeLayout markMapBar;

	EditText titleEditText;
	EditText othernameEditText;
	EditText connectpersonEditText;
	EditText contactEditText;
	EditText addressEditText;
	EditText qqweixinEditText;
	EditText detailEditText;
	Spinner spinner;

	/**
	 * Geotable id added to every detail, column and update request.
	 */
	private String geotable_id = "105488";
	/**
	 * Holds the record's key-value pairs for setValue, then is cleared and reused as the outgoing
	 * field list in handleSend.
	 */
	private List<KeyValue> poiList = new ArrayList<KeyValue>();
	private List<ColumnInfo> list = null;
	/**
	 * Zero means unmarked: checkSend and the marked label treat a zero on either axis as no map
	 * position.
	 */
	private double longitude = 0;
	private double latitude = 0;
	String id;
	boolean isFromMyshop = false;

	ScrollView contentScrollView;
	private View loadingView;

	private String poiDetail;
	/**
	 * Each flag is set when its reply arrives and is never reset, so on a later onStart the first
	 * reply to come back refills the form using the other reply kept from the earlier round.
	 */
	private boolean gotPoiDetail = false;
	private boolean gotColumnList = false;

	String[] serviceType;
	{
		serviceType = new String[] { StringUtils.getString(R.string.service_type1),
				StringUtils.getString(R.string.service_type2), StringUtils.getString(R.string.service_type3),
				StringUtils.getString(R.string.service_type4), };
	}

	/**
	 * Created on the main thread, so replies posted by HttpUtil and UpdatePoi run here, where
	 * touching views is allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bdl = msg.getData();
			String result = bdl.getString("result");
			// Replies with a nonzero status are dropped silently, so the loading view stays up if
			// a fetch fails.
			if (RequestInfo.getStatus(result) == 0)
			{
				if (msg.what == POI_UPDATE_REQUEST)
				{
					// A successful update closes the screen without refreshing the form.
					finish();
				}
				else if (msg.what == POI_DETAIL_REQUEST)
				{
					poiDetail = result;
					gotPoiDetail = true;
				}
				else if (msg.what == COLUMN_LIST_REQUEST)
				{
					list = ColumnInfo.getInfos(result);
					gotColumnList = true;
				}
				// fill the form once both the POI detail and the column list have arrived
				if (gotPoiDetail && gotColumnList && list != null)
				{
					// Cleared first so that repeated fills do not pile up duplicate pairs.
					poiList.clear();
					poiList.addAll(PoiInfo.getInfo(poiDetail, list).toList());
					setValue();
				}

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_upload);

		contentScrollView = (ScrollView) findViewById(R.id.content_scrollview);
		// The form stays hidden until setValue runs, or until the from_location extra shows it at
		// once.
		contentScrollView.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_view);

		markMapTextView = (TextView) findViewById(R.id.mark_map_textView);
		markMapTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		markMapTextView.getPaint().setAntiAlias(true);
		markMapBar = (RelativeLayout) findViewById(R.id.mark_map_bar);
		markMapBar.setOnClickListener(this);
		sendTextView = (TextView) findViewById(R.id.send_Tv);
		sendTextView.setOnClickListener(this);
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		markedTextView = (TextView) findViewById(R.id.marked_textView);

		titleEditText = (EditText) findViewById(R.id.merchant_name_EditText);
		othernameEditText = (EditText) findViewById(R.id.another_name_EditText);
		connectpersonEditText = (EditText) findViewById(R.id.connect_person_EditText);
		contactEditText = (EditText) findViewById(R.id.contact_EditText);
		addressEditText = (EditText) findViewById(R.id.address_EditText);
		qqweixinEditText = (EditText) findViewById(R.id.qq_weixin_EditText);
		detailEditText = (EditText) findViewById(R.id.detail_EditText);

		// Missing or unparseable coordinate extras become 0, which counts as unmarked.
		longitude = StringUtils.doubleValue(getIntent().getStringExtra("longitude"), 0);
		latitude = StringUtils.doubleValue(getIntent().getStringExtra("latitude"), 0);
		if ((longitude != 0) && (latitude != 0))
		{
			markedTextView.setText("(" + StringUtils.getString(R.string.marked) + ")");
		}

		String title = getIntent().getStringExtra("title");
		String address = getIntent().getStringExtra("address");
		String contact = getIntent().getStringExtra("contact");
		String connect_person = getIntent().getStringExtra("connect_person");
		String other_name = getIntent().getStringExtra("other_name");
		String qq_weixin = getIntent().getStringExtra("net_connect");
		String detail = getIntent().getStringExtra("service_detail");
		id = getIntent().getStringExtra("id"); 

		// Returning with from_location set to 1 shows the form immediately from the extras,
		// without waiting for a fetch.
		if (getIntent().getIntExtra("from_location", 0) == 1)
		{
			if (loadingView != null)
			{
				loadingView.setVisibility(View.INVISIBLE);
			}
			contentScrollView.setVisibility(View.VISIBLE);
		}

		titleEditText.setText(title);
		othernameEditText.setText(other_name);
		connectpersonEditText.setText(connect_person);
		contactEditText.setText(contact);
		addressEditText.setText(address);
		qqweixinEditText.setText(qq_weixin);
		detailEditText.setText(detail);

		String fromShopStr = getIntent().getStringExtra("myshopActivity");
		// Guards against a missing extra; only the exact string "1" enables fetching in onStart.
		if(fromShopStr != null)
			isFromMyshop = getIntent().getStringExtra("myshopActivity").equals("1");

		initServiceTypeSpinner();
	}

	private void initServiceTypeSpinner()
	{
		spinner = (Spinner) findViewById(R.id.service_type_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		for (int i = 0; i < serviceType.length; i++)
		{
			adapter.add(serviceType[i]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// A missing or out-of-range value, for example "7" with four types, leaves the spinner on
		// its first item.
		int service_type = StringUtils.intValue(getIntent().getStringExtra("service_type"), 0);
		if ((service_type >= 0) && (service_type < serviceType.length))
		{
			spinner.setSelection(service_type);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs on every return to the foreground, so both requests are sent again each
		// time.
		if (handler != null && isFromMyshop)
		{
			getDetail();
			getColumn();
		}
	}

	/**
	 * Builds, for example, detailUrl?ak=KEY&id=ID&geotable_id=105488, and tags the reply
	 * POI_DETAIL_REQUEST.
	 */
	private void getDetail()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.getString(detail_iUrl));
		sb.append("?");
		sb.append("ak=").append(StringUtils.getString(R.string.ak));
		sb.append("&id=").append(id);
		sb.append("&geotable_id=").append(geotable_id);

		HttpUtil.HttpGetRequest(sb.toString(), handler, POI_DETAIL_REQUEST);
	}

	/**
	 * The column list is fetched because PoiInfo.getInfo needs it to turn the detail reply into
	 * key-value pairs.
	 */
	private void getColumn()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.getString(iUrl));
		sb.append("?");
		sb.append("ak=").append(StringUtils.getString(R.string.ak));
		sb.append("&geotable_id=").append(geotable_id);
		HttpUtil.HttpGetRequest(sb.toString(), handler, COLUMN_LIST_REQUEST);
	}

	/**
	 * Copies each known key into its field and ignores unknown keys. Coordinates only update the
	 * fields, and the marked label is set after the loop.
	 */
	public void setValue()
	{
		if (loadingView != null)
		{
			loadingView.setVisibility(View.INVISIBLE);
		}
		contentScrollView.setVisibility(View.VISIBLE);
		for (KeyValue keyValue : poiList)
		{
			String key = keyValue.key;
			String value = keyValue.value;

			if (key.equals("other_name"))
			{
				othernameEditText.setText(value);
			}
			else if (key.equals("title"))
			{
				titleEditText.setText(value);
			}
			else if (key.equals("longitude"))
			{
				// An unparseable coordinate becomes 0, as from the intent, so the form asks for
				// a map mark instead of sending a made-up position.
				longitude = StringUtils.doubleValue(value, 0);
			}
			else if (key.equals("latitude"))
			{
				latitude = StringUtils.doubleValue(value, 0);
			}
			else if (key.equals("address"))
			{
				addressEditText.setText(value);
			}
			else if (key.equals("connect_person"))
			{
				connectpersonEditText.setText(value);
			}
			else if (key.equals("contact"))
			{
				contactEditText.setText(value);
			}
			else if (key.equals("net_connect"))
			{
				qqweixinEditText.setText(value);
			}
			else if (key.equals("service_detail"))
			{
				detailEditText.setText(value);
			}
			else if (key.equals("service_type"))
			{
				// An unparseable value becomes 0, which selects the first type.
				int type = StringUtils.intValue(value, 0);
				if ((type >= 0) && (type < serviceType.length))
				{
					spinner.setSelection(type);
				}
			}
		}
		// The label is only ever set, never cleared, so an earlier mark stays shown even when the
		// coordinates fall back to zero.
		if ((longitude != 0) && (latitude != 0))
		{
			markedTextView.setText("(" + StringUtils.getString(R.string.marked) + ")");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn_image:
				finish();
				break;
			case R.id.send_Tv:
				handleSend();
				break;
			case R.id.mark_map_bar:
				handleMarkMap();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, showing one toast. Address, other
	 * name and detail are optional.
	 */
	private boolean checkSend()
	{
		boolean result = false;
		if ((latitude == 0) || (longitude == 0))
		{
			UIUtils.showToast(StringUtils.getString(R.string.no_mark_tips), getApplicationContext());
		}
		else if (titleEditText.getText().toString().equals(""))
		{
			UIUtils.showToast(StringUtils.getString(R.string.no_title_tips), getApplicationContext());
		}
		else if (connectpersonEditText.getText().toString().equals(""))
		{
			UIUtils.showToast(StringUtils.getString(R.string.no_conPerson_tips), getApplicationContext());
		}
		else if (contactEditText.getText().toString().equals(""))
		{
			UIUtils.showToast(StringUtils.getString(R.string.no_contact_tips), getApplicationContext());
		}
		else if (qqweixinEditText.getText().toString().equals(""))
		{
			UIUtils.showToast(StringUtils.getString(R.string.no_qq_weixin_tips), getApplicationContext());
		}
		else
		{
			result = true;
		}
		return result;
	}

	private void handleSend()
	{
		if (checkSend())
		{
			// Drops the fetched detail pairs so the list holds only the fields being sent.
			poiList.clear();
			List<KeyValue> kvList = new ArrayList<KeyValue>();
			kvList.add(new KeyValue("ak", StringUtils.getString(R.string.ak)));
			kvList.add(new KeyValue("longitude", longitude + ""));
			kvList.add(new KeyValue("latitude", latitude + ""));
			kvList.add(new KeyValue("title", titleEditText.getText().toString()));
			kvList.add(new KeyValue("address", addressEditText.getText().toString()));
			kvList.add(new KeyValue("contact", contactEditText.getText().toString()));
			kvList.add(new KeyValue("connect_person", connectpersonEditText.getText().toString()));
			kvList.add(new KeyValue("other_name", othernameEditText.getText().toString()));
			// The id of the logged-in user is sent with the record.
			kvList.add(new KeyValue("user_id", LoginManager.getInstance().getUser().getId() + ""));
			kvList.add(new KeyValue("net_connect", qqweixinEditText.getText().toString()));
			// The spinner position maps back to the serviceType index, matching how service_type
			// is read.
			kvList.add(new KeyValue("service_type", spinner.getSelectedItemPosition() + ""));
			kvList.add(new KeyValue("service_detail", detailEditText.getText().toString()));
			poiList.addAll(kvList);

			// coordinate type code passed with the POI update
			String type = "3";
			// Replies come to the shared handler under POI_UPDATE_REQUEST, so a zero status
			// finishes the screen.
			UpdatePoi.update(id, geotable_id, type, PoiInfo.KeyValue.toMap(poiList), handler, POI_UPDATE_REQUEST, getApplicationContext());
		}
	}

	/**
	 * Passes every field and both coordinates as string extras; the coordinates are sent as Java
	 * double text, such as "0.0". The screen is then finished, so the form's edits survive only in
	 * these extras.
	 */
	private void handleMarkMap()
	{
		Intent intent = new Intent(this, LocationActivity.class);
		intent.putExtra("longitude", longitude + "");
		intent.putExtra("latitude", latitude + "");
		intent.putExtra("title", titleEditText.getText().toString());
		intent.putExtra("address", addressEditText.getText().toString());
		intent.putExtra("contact", contactEditText.getText().toString());
		intent.putExtra("connect_person", connectpersonEditText.getText().toString());
		intent.putExtra("other_name", othernameEditText.getText().toString());
		intent.putExtra("net_connect", qqweixinEditText.getText().toString());
		intent.putExtra("service_detail", detailEditText.getText().toString());
		intent.putExtra("service_type", spinner.getSelectedItemPosition() + "");
		intent.putExtra("id", id);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first back-key press finishes the screen and consumes the event. Repeats and other
		// keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}

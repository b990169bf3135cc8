/*
 * Publishes a custom artwork request: the user fills type, size, description and price, picks up
 * to nine pictures shown in a grid, and confirms a delivery address that is fetched from the
 * server on every resume. Pressing release validates the form and posts the fields on a worker
 * thread. The returned need id starts one UploadUtil upload per picture, and onUploadDone counts
 * the callbacks. Once all uploads report back, the shared Bimp picture state is reset and
 * postOrder submits an order, whose result opens a payment prompt. Worker threads never touch
 * views; each one reports through a message to handler, which runs on the main thread.
 */
package com.evvaria.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.bean.Address;
import com.evvaria.bean.Release;
import com.evvaria.login.LoginManager;
import com.evvaria.pay.ActivityAddressList;
import com.evvaria.pay.ActivityPay;
import com.evvaria.pay.PayManager;
import com.evvaria.upload.ActivityPhoto;
import com.evvaria.upload.PhotoManager;
import com.evvaria.upload.PopupWindows;
import com.evvaria.utils.Bimp;
import com.evvaria.utils.FileUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.utils.UploadUtil;
import com.evvaria.view.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as UploadUtil's listener in onCreate, so upload completions arrive in onUploadDone.
 */
public class ActivityRelease extends StatActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

	ImageView backBtn;
	Button releaseBtn;
	private TextView helpTextView;
	private NoScrollGridView noScrollgridview;
	private GridAdapter adapter;
	private ProgressDialog progressDialog;

	/**
	 * Message codes for handler: one code per worker kind (grid loading, request post, order
	 * post).
	 */
	private final static int REFRESH_PHOTO_GRID = 1;
	private final static int RESULT_SUBMIT_ORDER = 2;
	private final static int UPLOAD_RESULT = 3;
	
	/**
	 * The array order defines the type code sent to the server: the selected position plus one, so
	 * the first label is type 1 and the fourth is type 4.
	 */
	String[] needType = {StringUtils.getString(R.string.oil_paint),StringUtils.getString(R.string.chinese_paint),StringUtils.getString(R.string.hand_write),StringUtils.getString(R.string.other)};
	private Spinner spinner;
	/**
	 * Snapshot of the form taken by setValue; handler and postOrder read these later rather than
	 * the live EditTexts.
	 */
	private int type;
	private String width;
	private String height;
	private String need;
	private String needDetail;
	private String price;
	
	EditText widthEditText;
	EditText heightEditText;
	EditText needEditText;
	EditText needDetailEditText;
	EditText priceEditText;
	private RelativeLayout receiveBar;
	private TextView receiverTv, mobileTv , addressTv, zipcodeTv;
	private int userID;
	/**
	 * Stays null until processAddressData first parses a response; while null, release and the
	 * receiver bar do nothing. A parsed address with id 0 is non-null, and release proceeds with
	 * it.
	 */
	private Address address ;
	/**
	 * Written on postOrder's worker thread and read when the user chooses to pay.
	 */
	private String orderID;
	
	/**
	 * Temp-file paths to upload, built by handleSend; cleared when every upload has reported or
	 * when the request is rejected, so a second press starts from an empty list.
	 */
	List<String> uploadList = new ArrayList<String>();
	/**
	 * Counts upload callbacks until it equals uploadList's size, then resets to 0.
	 */
	private int finishCount = 0;
	private int needID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);

		// Must be set before any upload starts; UploadUtil is a singleton, so this activity is its
		// one listener.
		UploadUtil.getInstance().setOnUploadProcessListener(this); // 设置监听器监听上传状态

		PhotoManager photoManager = PhotoManager.getInstance();
		photoManager.setModel(1);

		// Requires a logged-in user; getUser() is dereferenced directly.
		userID = LoginManager.getInstance().getUser().getId();
		progressDialog = new ProgressDialog(this);
		
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		
		helpTextView = (TextView) findViewById(R.id.help_Tv);
		helpTextView.setOnClickListener(this);

		releaseBtn = (Button) findViewById(R.id.release_btn);
		releaseBtn.setOnClickListener(this);

		initNeedTypeSpinner();//获取需求类型 
		widthEditText = (EditText) findViewById(R.id.width_EditText);
		heightEditText = (EditText) findViewById(R.id.height_EditText);
		needEditText = (EditText) findViewById(R.id.need_EditText);
		needDetailEditText = (EditText) findViewById(R.id.need_detail_EditText);
		priceEditText = (EditText) findViewById(R.id.price_EditText);

		receiveBar = (RelativeLayout) findViewById(R.id.receiver_bar);
		receiveBar.setOnClickListener(this);
		receiverTv = (TextView) findViewById(R.id.receiver_tv);
		mobileTv = (TextView) findViewById(R.id.mobilenum_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		zipcodeTv = (TextView) findViewById(R.id.zipcode_tv);
		
		// Builds the adapter here because onResume calls adapter.update() right after onCreate.
		initGridView();
	}

	private void initGridView() {
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at index Bimp.bmp.size() is the trailing add cell. With 3 pictures,
				// positions 0–2 open ActivityPhoto with that index, and position 3 opens the
				// picker popup.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(ActivityRelease.this, noScrollgridview);
				} else {
					Intent intent = new Intent(ActivityRelease.this, ActivityPhoto.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	private void initNeedTypeSpinner() {
		spinner = (Spinner) findViewById(R.id.need_type_spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		for (int i = 0; i < needType.length; i++) {
			spinnerAdapter.add(needType[i]);
		}
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		// Default selection 0 maps to type 1.
		spinner.setSelection(0);
	}

	/**set value from UI*/
	private void setValue() {
		// Spinner positions are 0-based and type codes are 1-based.
		type = spinner.getSelectedItemPosition() + 1;
		width = widthEditText.getText().toString();
		height = heightEditText.getText().toString();
		need = needEditText.getText().toString();
		needDetail = needDetailEditText.getText().toString();
		price = priceEditText.getText().toString();
	}

	/**
	 * Any width, height or price that StringUtils.intValue turns into 0 (its fallback) blocks
	 * sending. Size is checked before price, so at most one toast shows.
	 */
	private boolean checkValue() {
		boolean pass = false;
		if (StringUtils.intValue(width, 0) == 0 || StringUtils.intValue(height, 0) == 0) {
			UIUtils.showToast(StringUtils.getString(R.string.no_size_tips), this);
		} else if (StringUtils.intValue(price, 0) == 0) {
			UIUtils.showToast(StringUtils.getString(R.string.no_price_tips), this);
		} else {
			pass = true;
		}
		return pass;
	}

	private void handleSend() {
		// setValue must run before checkValue, which reads only the snapshot fields.
		setValue();
		if (!checkValue())
			return;
		if (address == null)
			return;

		progressDialog.setMessage("数据载入中...");
		// The dialog is dismissed either by handler on a rejected request or by onUploadDone after
		// the last upload.
		progressDialog.show();

		//裁剪后图片
		for (int i = 0; i < Bimp.drr.size(); i++) {
			// Maps a picked path to the temp copy. For example, ".../DCIM/a.jpg" gives name "a"
			// and ext "jpg", so the upload path is SD_UPLOAD_TEMP_PATH + "a.jpg". loading() passes
			// the same base name and extension to FileUtil.saveBitmap.
			String fileName = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
			String ext = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf(".") + 1);
			fileName = FileUtil.SD_UPLOAD_TEMP_PATH + fileName + "." + ext;
			uploadList.add(fileName);
		}

		// The blocking HTTP post runs off the main thread, and its result comes back through
		// handler as UPLOAD_RESULT.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doPost();
			}
		}).start();
	}

	private void doPost() {
		// keys and values are parallel arrays, so the order of the two must match.
		String[] keys = { "user_id", "type", "width", "height", "need", "need_detail", "price" };
		String[] values = { "" + LoginManager.getInstance().getUser().getId(), "" + type, width, height, need, needDetail, price };

		String returnConnection = HttpUtil.doPost(keys, values, ServerConfig.REQUEST_UPLOAD_RELEASE);

		Message msg = Message.obtain();
		msg.what = UPLOAD_RESULT;
		msg.obj = returnConnection;
		
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.receiver_bar:
			// Passes the current address id to the list screen. On return, onResume reloads the
			// address using the id kept under the selectedAddress preference.
			if (address == null)
				return;
			Intent addressIntent = new Intent(ActivityRelease.this, ActivityAddressList.class);
			addressIntent.putExtra("selectedMode", true);
			addressIntent.putExtra("type", 1);
			addressIntent.putExtra("addressID", address.getId());
			startActivity(addressIntent);
			break;
		case R.id.help_Tv:
			Intent helpIntent = new Intent(ActivityRelease.this, ActivityCustomHelp.class);
			startActivity(helpIntent);
			break;
		case R.id.release_btn:
			handleSend();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// At 9 pictures, the grid shows exactly 9 cells with no add cell; with 4 pictures, it
			// shows 5.
			if (Bimp.bmp.size() == 9) {
				return Bimp.bmp.size();
			}
			return (Bimp.bmp.size() + 1);
		}

		/**
		 * Clicks use the position directly, so items and ids are never looked up.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view reuses its ViewHolder, so findViewById runs only once per inflated
			// cell.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell shows the placeholder icon; every other cell shows the decoded picture
			// at its index.
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Decodes every path in Bimp.drr from index Bimp.max onward on a worker thread. Bimp.max
		 * counts paths already turned into Bimp.bmp entries. For example, with drr holding 3 paths
		 * and max = 1, indexes 1 and 2 are decoded, max ends at 3, and a final refresh is sent.
		 * Each decoded bitmap is also saved through FileUtil.saveBitmap, for handleSend to upload.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (Bimp.class) { // onCreate 和 onResume 各起一个加载线程: 依次进行
						while (true) {
							// Exit condition: every selected path has been decoded. A second
							// loader that waits on the lock ends up here at once and only
							// refreshes.
							if (Bimp.max == Bimp.drr.size()) {
								Message message = new Message();
								message.what = REFRESH_PHOTO_GRID;
								handler.sendMessage(message);
								break;
							} else {
								try {
									String path = Bimp.drr.get(Bimp.max);
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
									String ext = path.substring(path.lastIndexOf(".") + 1);
									FileUtil.saveBitmap(bm, "" + fileName, ext);
									// max advances only after the bitmap is added, so inside the
									// lock bmp.size() equals max. A refresh is posted per picture
									// so the grid fills in progressively.
									Bimp.max += 1;
									Message message = new Message();
									message.what = REFRESH_PHOTO_GRID;
									handler.sendMessage(message);
								} catch (IOException e) {

									e.printStackTrace();
									// Removing the entry shifts the next path into index max, so
									// the loop retries at the same index without advancing.
									Bimp.drr.remove(Bimp.max); // 读不出的图片不再重试, 移出所选
								}
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * upload images for the list
	 * @param needID
	 */
	private void uploadImages(int needID) {

		// Form field name under which each picture file is sent.
		String fileKey = "pic";

		Map<String, String> params = new HashMap<String, String>();
		params.put("needID", "" + needID);

		//图片循环上传
		for (int i = 0; i < uploadList.size(); i++) {

			String picPath = uploadList.get(i);
			// The same params map goes to every call, with index overwritten to the loop position;
			// needID and index are repeated in the URL query.
			params.put("index", i + "");

			String url = "http://203.0.113.1/upload?reqType=6&productID="+needID+"&index="+i+"&type=2";
			UploadUtil.getInstance().uploadFile(picPath, fileKey, url, params);
		}
		// With no pictures, no callback will ever arrive, so completion is triggered directly.
		// onUploadDone then sees 0 == 0 and moves on to the order.
		if (uploadList.size() == 0)
			onUploadDone(0, ""); //没有图片: 直接生成定单
	}

	@Override
	public void onUploadDone(final int responseCode, final String message) {
		if (uploadList.size() > 0){
			finishCount++;
		}
		if (finishCount == uploadList.size()) {
			finishCount = 0;
			//清理临时目录
			FileUtil.deleteTempDir();
			//清除数据
			uploadList.clear();
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			// With drr now empty, the loader finds max == 0 == size and refreshes, leaving only
			// the add cell.
			adapter.update();

			progressDialog.dismiss();

			// needID, address, price and the other snapshot fields are still held here and are
			// used by postOrder.
			postOrder(); //提交需求至服务器生成定单号
		}
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PHOTO_GRID:
				adapter.notifyDataSetChanged();
				break;

			case UPLOAD_RESULT:
				// The server reply is read as the new need id. For example, "57" gives 57; an
				// empty or non-numeric reply gives 0.
				needID = StringUtils.intValue(msg.obj.toString(),0);
				// A rejected request clears uploadList so the next release press does not append
				// the same paths twice.
				if (needID <= 0) { //需求未保存: 不上传图片, 不生成定单
					progressDialog.dismiss();
					uploadList.clear();
					break;
				}
				uploadImages(needID); // 图片上传
				break;
				
			case RESULT_SUBMIT_ORDER:
				// A reply that parses to 0 or less means no order; the progress dialog was already
				// dismissed in onUploadDone.
				if (StringUtils.intValue(msg.obj.toString(), 0) <= 0)
					break; //定单未生成
				Release release = new Release();
				release.setId(needID);
				// Release is rebuilt from the form snapshot. Width and height are parsed as ints
				// and price as a float.
				release.setWidth(StringUtils.intValue(width, 0));
				release.setHeight(StringUtils.intValue(height, 0));
				release.setNeed(need);
				release.setNeedDetail(needDetail);
				release.setType(type);
				release.setUserID(userID);
				release.setPrice(StringUtils.floatValue(price,0));

				showPayDialog(release); //上传成功费用提示 
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showPayDialog(final Release release) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("恭喜您的需求已成功提交");
		dialog.setMessage("是否现在支付定金，支付定金后有利于提高知名艺术家接单概率，定金先默认存放于云画平台，交易成功后自动结算，提交后不能修改价格。");
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		// The positive slot carries the cancel label and only closes the screen. The negative slot
		// carries the ok label and opens ActivityPay. Both paths finish this activity.
		dialog.setPositiveButton(StringUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setNegativeButton(StringUtils.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int i) 
			{
				Intent intent = new Intent(ActivityRelease.this, ActivityPay.class);
				intent.putExtra("release", release);
				intent.putExtra("type", 2);
				intent.putExtra("orderID", orderID);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up any paths added to Bimp.drr since the last load, and refreshes the address,
		// which may have been changed in the list screen.
		adapter.update();

		getAddress();
	}

	private void getAddress() {
		// Falls back to 0 when no address has been stored under the preference.
		int addressID = SharePrefUtil.getInt(this, "selectedAddress", 0);
		String url = "http://203.0.113.1/main" + "?reqType=59" + "&userID="+ userID + "&addressID="+addressID+"&type=1";
		sendRequest(url);
	}


	private void sendRequest(String url) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				processAddressData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	private void processAddressData(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// If the reply or its address field cannot be read, address is unchanged. If
			// toJavaBean throws, address is already the new empty bean.
			String addressStr = json.getString("address");

			address = new Address();
			JsonHelper.toJavaBean(address, addressStr);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		TextView noAddressTv = (TextView) findViewById(R.id.no_address_tv);
		// The address bean is kept even when its id is 0; only the visible texts switch to the
		// no-address hint.
		if (address.getId() > 0) {
			receiverTv.setText(StringUtils.getString(R.string.receiver) + ": " + address.getReceiveName());
			mobileTv.setText(address.getMobileNum());
			addressTv.setText(address.getDistrict() + " " + address.getAddress());
			zipcodeTv.setText(StringUtils.getString(R.string.zip_code)+": "+address.getZipCode());

			receiverTv.setVisibility(View.VISIBLE);
			mobileTv.setVisibility(View.VISIBLE);
			addressTv.setVisibility(View.VISIBLE);
			zipcodeTv.setVisibility(View.VISIBLE);
			noAddressTv.setVisibility(View.GONE);
		} else {
			receiverTv.setVisibility(View.GONE);
			mobileTv.setVisibility(View.GONE);
			addressTv.setVisibility(View.GONE);
			zipcodeTv.setVisibility(View.GONE);
			noAddressTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		//获取照片处理
		// a cancelled camera or album stored no picture to read
		if (resultCode != RESULT_OK)
			return;
		PhotoManager photoMgr = PhotoManager.getInstance();
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the file path behind PhotoManager's photo URI through the MediaStore DATA column;
		// moveToFirst assumes the query returned a row.
		Cursor cursor = managedQuery(photoMgr.getPhotoUri(), projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();
			String picPath = cursor.getString(columnIndex);
			// The cursor comes from managedQuery and is closed by hand only on releases before Ice
			// Cream Sandwich; on later ones it is left to the activity.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
			photoMgr.handleTakePhoto(requestCode, resultCode, picPath, this);
		}
	}

	private void postOrder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The order number is kept in orderID so the payment screen can receive it.
				orderID = PayManager.getOutTradeNo();
				String[] keys = { "order_id", "product_id", "user_id", "seller_id", "address_id", "order_msg",
						"order_price", "type" };
				// Parallel to keys: seller id is "0", the order message is empty and type is "2".
				// This needs address to be non-null, which handleSend has already checked.
				String[] values = { orderID, needID + "", userID + "", "0", address.getId() + "", "",
						price + "", "2" };

				String returnConnection = HttpUtil.doPost(keys, values, "http://203.0.113.1/main", ServerConfig.REQUEST_SUBMIT_ORDER);

				Message msg = Message.obtain();
				msg.obj = returnConnection;
				msg.what = RESULT_SUBMIT_ORDER;
				// handler turns this reply into either the payment prompt or nothing.
				handler.sendMessage(msg);
			}
		}).start();
	}
}

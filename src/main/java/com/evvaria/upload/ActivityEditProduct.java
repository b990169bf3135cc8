/*
 * Lets the user edit a product passed in the launching Intent and manage its images and videos.
 * Tapping a field bar opens an input dialog; the edit is posted on a background thread, and the
 * server's reply comes back through the handler, which updates both the bar's text and the
 * in-memory Product. One server query fills both the image and video grids, and refresh() re-runs
 * it on resume, after an upload finishes and after a failed delete. Photos picked through
 * PopupWindows return to onActivityResult, are resampled and saved to a temp folder, then uploaded
 * by the UploadUtil singleton, which reports back to this activity as its listener.
 */
package com.evvaria.upload;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.adapter.EditImageGridAdapter;
import com.evvaria.adapter.EditVideoGridAdapter;
import com.evvaria.bean.Image;
import com.evvaria.bean.Product;
import com.evvaria.bean.list.ImageList;
import com.evvaria.bean.list.VideoList;
import com.evvaria.home.ProductManager;
import com.evvaria.setting.ActivityMyVideo;
import com.evvaria.utils.Bimp;
import com.evvaria.utils.FileUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.utils.UploadUtil;
import com.evvaria.view.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityEditProduct extends StatActivity implements
		View.OnClickListener, UploadUtil.OnUploadProcessListener {

	/**
	 * Image grid and video grid, found in initGridView; each grid's adapter is attached only when
	 * the first server reply arrives.
	 */
	private NoScrollGridView noScrollgridview, videoNoScrollgridview;
	/**
	 * Created on the first reply from processImageData or processVideoData, then updated in place
	 * on every later refresh.
	 */
	private EditImageGridAdapter adapter;
	private EditVideoGridAdapter videoAdapter;

	/**
	 * Hold the lists from the latest server reply, and the delete dialogs remove from them
	 * directly. The click handlers treat the position equal to a list's size as its add cell.
	 */
	private ArrayList<Image> imageList;
	private ArrayList<VideoList.Video> videoList;

	/**
	 * Read from the Intent's "product" extra; onCreate calls getId() on it at once, so the extra
	 * must be present. The handler mutates it after each accepted edit.
	 */
	Product product = null;
	
	private ImageView backBtn;
	private RelativeLayout writerLay, nameLay, priceLay, weidianLay, widthLay,
			heightLay, typeLay, infoLay;
	private TextView writerTextView, nameTextView, priceTextView, weidianTextView,
			widthTextView, heightTextView, typeTextView, infoTextView;
	
	/**
	 * Names of the three POST fields; processDialog fills values in the same order: product id,
	 * field name, new value.
	 */
	String[] params = { "productID", "type", "value" };
	String[] values = new String[3];
	
	/**
	 * Tell the shared delete dialog which list and which server request to use.
	 */
	private static final int DEL_TYPE_IMAGE = 1;
	private static final int DEL_TYPE_VIDEO = 2;
	
	/**
	 * Message codes of the handler's own; every other message code is the R.id of the bar whose
	 * edit the server accepted.
	 */
	private static final int UPLOAD_RESULT = 3;
	// 修改未保存 (服务器没有回复所存的值)
	private static final int EDIT_FAILED = 4;
	
	/**
	 * Built as a field, so it is tied to the main thread and lets the POST thread in processDialog
	 * update views safely through it. For an edit, msg.obj is the server's reply string, which
	 * becomes the shown and stored value.
	 */
	@SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_RESULT:
				refresh();
				break;
			case EDIT_FAILED:
				UIUtils.showToast(StringUtils.getString(R.string.send_failed), ActivityEditProduct.this);
				break;
			case R.id.writter_name_bar:
				writerTextView.setText(msg.obj.toString());
				product.setWriterName(msg.obj.toString());
				break;
			case R.id.product_name_bar:
				nameTextView.setText(msg.obj.toString());
				product.setProductName(msg.obj.toString());
				break;
			// The bar shows the raw reply plus the currency suffix, but the stored price falls
			// back to 0f if the reply won't parse, e.g. "12.5" stores 12.5 while "abc" shows "abc"
			// yet stores 0.
			case R.id.product_price_bar:
				priceTextView.setText(msg.obj.toString()
						+ StringUtils.getString(R.string.yuan));
				product.setPrice(StringUtils.floatValue(msg.obj.toString(), 0f));
				break;
			case R.id.weidian_bar:
				weidianTextView.setText(msg.obj.toString());
				product.setWeidianurl(msg.obj.toString());
				break;
			// Width and height parse to int with 0 as the fallback, as price does.
			case R.id.product_width_bar:
				widthTextView.setText(msg.obj.toString());
				product.setWidth(StringUtils.intValue(msg.obj.toString(), 0));
				break;
			case R.id.product_height_bar:
				heightTextView.setText(msg.obj.toString());
				product.setHeight(StringUtils.intValue(msg.obj.toString(), 0));
				break;
			// The reply is a numeric type code: the bar shows its name from ProductManager, while
			// the product keeps the code itself.
			case R.id.product_type_bar:
				String typeStr = ProductManager.getTypeName(StringUtils
						.intValue(msg.obj.toString(), 0));
				typeTextView.setText(typeStr);
				product.setType(StringUtils.intValue(msg.obj.toString(), 0));
				break;
			case R.id.product_info_bar:
				infoTextView.setText(msg.obj.toString());
				product.setProductInfo(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product);
		
		Intent intent = getIntent();
		if (intent != null) {
			product = (Product)getIntent().getSerializableExtra("product");
		}
		// Stores the product id with no image list; onActivityResult later reads it back through
		// getProductID for the upload form.
		PhotoManager.getInstance().setModel(2, product.getId(), null);
		
		// Registers this activity to be told when an upload ends, which is what triggers the grid
		// refresh.
		UploadUtil.getInstance().setOnUploadProcessListener(this);

		// initView must run before initData, which writes to the text views. refresh() in initData
		// only starts a request, and initGridView must run before any reply reaches
		// processImageData.
		initView();
		initData();
		initGridView();
	}
	
	@Override
	protected void onResume() {
		// Reloads both grids whenever the screen returns, e.g. after adding a video in
		// ActivityMyVideo; on first launch this repeats the request initData already made.
		refresh();
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a cancelled camera or album stored no picture to read or upload
		if (resultCode != RESULT_OK)
			return;
		// Looks up the file path of the photo URI that PhotoManager holds, through the MediaStore
		// DATA column of its first row.
		PhotoManager photoMgr = PhotoManager.getInstance();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(photoMgr.getPhotoUri(),
				projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();
			String picPath = cursor.getString(columnIndex);
			
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
			
			// The upload sends the image as form field "pic" plus the productID that onCreate
			// stored in PhotoManager.
			String fileKey = "pic";  
			Map<String, String> params = new HashMap<String, String>();  
			params.put("productID", PhotoManager.getInstance().getProductID() + "");
			
			// 对获取到的照片进行二次采样
			Bitmap bm = null;
			try {
				bm = Bimp.revitionImageSize(picPath);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Splits on the last '/' and the last '.', so "/sdcard/DCIM/a.b.jpg" gives name "a.b"
			// and format "jpg"; the path must carry an extension after its last slash.
			String fileName = picPath.substring(picPath.lastIndexOf("/") + 1, picPath.lastIndexOf("."));
			String format = picPath.substring(picPath.lastIndexOf(".") + 1);
			FileUtil.saveBitmap(bm, fileName, format);
			
			// The upload reads the resampled copy from the temp folder rather than the original
			// picture; onUploadDone deletes that folder afterwards.
			String newPath = FileUtil.SD_UPLOAD_TEMP_PATH + fileName + "." + format;
			String url = "http://203.0.113.1/upload?reqType=6";
			UploadUtil.getInstance().uploadFile(newPath, fileKey, url, params);  
		}
	}
	
	private void initView() {

		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);

		// Each bar's id does three jobs: it is the click id, the dialog type passed to
		// processDialog, and the handler message code for the server's reply.
		writerLay = (RelativeLayout) findViewById(R.id.writter_name_bar);
		nameLay = (RelativeLayout) findViewById(R.id.product_name_bar);
		priceLay = (RelativeLayout) findViewById(R.id.product_price_bar);
		weidianLay = (RelativeLayout) findViewById(R.id.weidian_bar);
		widthLay = (RelativeLayout) findViewById(R.id.product_width_bar);
		heightLay = (RelativeLayout) findViewById(R.id.product_height_bar);
		typeLay = (RelativeLayout) findViewById(R.id.product_type_bar);
		infoLay = (RelativeLayout) findViewById(R.id.product_info_bar);
		
		writerLay.setOnClickListener(this);
		nameLay.setOnClickListener(this);
		priceLay.setOnClickListener(this);
		weidianLay.setOnClickListener(this);
		widthLay.setOnClickListener(this);
		heightLay.setOnClickListener(this);
		typeLay.setOnClickListener(this);
		infoLay.setOnClickListener(this);
		
		writerTextView = (TextView) findViewById(R.id.writter_name_TextView);
		nameTextView = (TextView) findViewById(R.id.product_name_TextView);
		priceTextView = (TextView) findViewById(R.id.product_price_TextView);
		weidianTextView = (TextView) findViewById(R.id.weidian_TextView);
		widthTextView = (TextView) findViewById(R.id.product_width_TextView);
		heightTextView = (TextView) findViewById(R.id.product_height_TextView);
		typeTextView = (TextView) findViewById(R.id.product_type_TextView);
		infoTextView = (TextView) findViewById(R.id.product_info_TextView);
	}

	private void initData() {
		writerTextView.setText(product.getWriterName());
		nameTextView.setText(product.getProductName());
		// Uses the same currency suffix as the handler's price case, so the text looks alike
		// before and after an edit.
		priceTextView.setText(product.getPrice() + StringUtils.getString(R.string.yuan));
		weidianTextView.setText(product.getWeidianurl());
		// Appending "" makes a String; passing the bare int to setText would look it up as a
		// string resource id.
		widthTextView.setText(product.getWidth() + "");
		heightTextView.setText(product.getHeight() + "");
		// The product keeps a type code; the bar shows its name.
		typeTextView.setText(ProductManager.getTypeName(product.getType()));
		infoTextView.setText(product.getProductInfo());
		refresh();
	}
	
	private void refresh() {
		// Queries by product id; the single reply holds both the image and the video lists.
		String refreshUrl = "http://203.0.113.1/main?reqType=7&" + "productID=" + product.getId();
		getImageVideoData(refreshUrl, true);
	}
	
	// 加载数据
	private void getImageVideoData(String loadUrl, final boolean isRefresh) {
		// A failed load is ignored, so the grids keep whatever they last showed.
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processImageVideoData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	// 处理数据
	public void processImageVideoData(String result) {
		// The same JSON is parsed twice, once per list type, and Gson keeps only the fields each
		// class declares. Any parse exception drops the whole reply, so neither grid changes.
		ImageList list;
		VideoList videoList;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(result, ImageList.class);
			videoList = gson.fromJson(result, VideoList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		processImageData(list);
		processVideoData(videoList);
	}
	
	private void processImageData(ImageList list) {
		// A reply without an image list leaves the old list and adapter untouched; otherwise the
		// field now points at the server's list.
		if (list != null && list.imageList != null) {
			imageList = list.imageList;
			if (adapter == null) {
				adapter = new EditImageGridAdapter(ActivityEditProduct.this, imageList, true);
				noScrollgridview.setAdapter(adapter);
			} else {
				adapter.update(imageList);
			}
		}
	}

	private void processVideoData(VideoList list) {
		// Same as processImageData, for videos: a missing list keeps the old one.
		if (list != null && list.videoList != null) {
			videoList = list.videoList;
			if (videoAdapter == null) {
				videoAdapter = new EditVideoGridAdapter(ActivityEditProduct.this, videoList);
				videoNoScrollgridview.setAdapter(videoAdapter);
			} else {
				videoAdapter.update(videoList);
			}
		}
	}
	
	private void initGridView() {
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The cell after the last image is the add button: with 3 images, position 3 opens
				// the photo picker and positions 0 to 2 ask to delete. The current list goes to
				// PhotoManager along with the product id.
				if (position == imageList.size()) {// 如果是"增加按钮形图片"的位置
					PhotoManager.getInstance().setModel(2, product.getId(), imageList);
					new PopupWindows(ActivityEditProduct.this, noScrollgridview);
				} else {// 删除图片
					handleDelImage(position);
				}
			}
		});
		
		videoNoScrollgridview = (NoScrollGridView) findViewById(R.id.video_noScrollgridview);
		videoNoScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		videoNoScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The cell after the last video opens ActivityMyVideo with the product id as a
				// String extra; onResume reloads the grid on return.
				if (position == videoList.size()) {    // 如果是增加按钮
					// 进入添加视频页面，带productID字段
					Intent intent = new Intent(ActivityEditProduct.this, ActivityMyVideo.class);
					intent.putExtra("productID", product.getId() + "");
					startActivity(intent);
				} else {
					handleDelVideo(position);
				}
			}
		});
	}

	private void handleDelImage(final int index) {
		showDialog(index, DEL_TYPE_IMAGE);
	}
	private void handleDelVideo(final int index) {
		showDialog(index, DEL_TYPE_VIDEO);
	}
	
	/**
	 * Confirms a delete of the item at index. The button labelled ok deletes; the one labelled
	 * cancel only closes.
	 */
	private void showDialog(final int index, final int delType) {
		new AlertDialog.Builder(this)
				.setTitle(StringUtils.getString(R.string.delete_tips))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(StringUtils.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(StringUtils.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								switch (delType) {
								case DEL_TYPE_IMAGE:
									// The id is read before the removal, since remove shifts later
									// items down one place. The item leaves the grid at once,
									// without waiting for the server.
									postDelImage(imageList.get(index).id);
									imageList.remove(index);
									adapter.update(imageList);
									break;
								case DEL_TYPE_VIDEO:
									postDelVideo(videoList.get(index).getKeyID());
									videoList.remove(index);
									videoAdapter.update(videoList);
									break;
								}
							}
						}).show();
	}

	/**
	 * 删除图片
	 * 
	 * @param imageId
	 */
	private void postDelImage(int imageId) {
		String url = "http://203.0.113.1/main?reqType=18&imageID=" + imageId;
		requestGet(url);
	}

	/**
	 * 删除视频
	 * 
	 * @param keyID
	 */
	private void postDelVideo(int keyID) {
		String url = "http://203.0.113.1/main?reqType=19&keyID=" + keyID;
		requestGet(url);
	}
	
	/**
	 * A success needs no action, because the item was already removed locally; a failure's refresh
	 * brings it back from the server's list.
	 */
	private void requestGet(String url) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// the delete did not reach the server: show what it still holds
				refresh();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.writter_name_bar:
			// Each tap builds a new EditText, so a dialog always opens empty rather than holding
			// the current value.
			EditText writernameEditText = new EditText(this);
			showDialog(writernameEditText, R.id.writter_name_bar, StringUtils.getString(R.string.writter_name));
			break;
		case R.id.product_name_bar:
			EditText productNameEditText = new EditText(this);
			showDialog(productNameEditText, R.id.product_name_bar, StringUtils.getString(R.string.product_name));
			break;
		case R.id.product_price_bar:
			EditText priceEditText = new EditText(this);
			// Price, width and height get numeric keyboards; all other fields accept free text.
			priceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			showDialog(priceEditText, R.id.product_price_bar, StringUtils.getString(R.string.product_price));
			break;
		case R.id.weidian_bar:
			EditText weidianEditText = new EditText(this);
			showDialog(weidianEditText, R.id.weidian_bar, StringUtils.getString(R.string.weidian_url));
			break;
		case R.id.product_width_bar:
			EditText widthEditText = new EditText(this);
			widthEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			showDialog(widthEditText, R.id.product_width_bar, StringUtils.getString(R.string.product_width));
			break;
		case R.id.product_height_bar:
			EditText heightEditText = new EditText(this);
			heightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			showDialog(heightEditText, R.id.product_height_bar, StringUtils.getString(R.string.product_height));
			break;
		case R.id.product_type_bar:
			// Type codes start at 1 and list positions at 0, so type 2 pre-checks item 1;
			// processDialog adds 1 back, so picking item 0 sends "1".
			new AlertDialog.Builder(this)
					.setTitle(StringUtils.getString(R.string.product_type))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(ProductManager.typeArray, product.getType() - 1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							processDialog(R.id.product_type_bar, null, which);
							dialog.dismiss();
						}
					})
					.setNegativeButton(StringUtils.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.product_info_bar:
			EditText infoEditText = new EditText(this);
			showDialog(infoEditText, R.id.product_info_bar, StringUtils.getString(R.string.product_info));
			break;
		}

	}

	/**
	 * The bar id travels as type to processDialog; its ok button sends the EditText's text, with 0
	 * as the unused choice index.
	 */
	public void showDialog(final View inputView, final int type, String inputName) {
		new AlertDialog.Builder(this)
				.setTitle(inputName)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputView)
				.setPositiveButton(StringUtils.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(StringUtils.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								processDialog(type, inputView, 0);
							}
						}).show();
	}

	private void processDialog(final int type, final View inputView, final int which) {
		// Builds [product id, field name, new value] in the order of params, e.g. ["42", "width",
		// "30"] for a width edit. Input is sent as typed; the bar changes only after the server
		// answers.
		ArrayList<String> valuesArray = new ArrayList<String>();
		valuesArray.add(product.getId() + "");
		switch (type) {
		case R.id.writter_name_bar:
			EditText writterEt = (EditText) inputView;
			String writterStr = writterEt.getText().toString();
			valuesArray.add("writerName");
			valuesArray.add(writterStr);
			break;
		case R.id.product_name_bar:
			EditText nameEt = (EditText) inputView;
			String nameStr = nameEt.getText().toString();
			valuesArray.add("productName");
			valuesArray.add(nameStr);
			break;
		case R.id.product_price_bar:
			EditText priceEt = (EditText) inputView;
			String priceStr = priceEt.getText().toString();
			valuesArray.add("price");
			valuesArray.add(priceStr);
			break;
		case R.id.weidian_bar:
			EditText weidianEt = (EditText) inputView;
			String weidianStr = weidianEt.getText().toString();
			valuesArray.add("weidianurl");
			valuesArray.add(weidianStr);
			break;
		case R.id.product_width_bar:
			EditText widthEt = (EditText) inputView;
			String widthStr = widthEt.getText().toString();
			valuesArray.add("width");
			valuesArray.add(widthStr);
			break;
		case R.id.product_height_bar:
			EditText heightEt = (EditText) inputView;
			String heightStr = heightEt.getText().toString();
			valuesArray.add("height");
			valuesArray.add(heightStr);
			break;
		case R.id.product_type_bar:
			valuesArray.add("type");
			valuesArray.add("" + (which + 1));
			break;
		case R.id.product_info_bar:
			EditText productInfoEt = (EditText) inputView;
			String productInfoStr = productInfoEt.getText().toString();
			valuesArray.add("productInfo");
			valuesArray.add(productInfoStr);
			break;
		}
		// each edit gets its own array, so a quick second edit can't overwrite one still being sent
		values = valuesArray.toArray(new String[3]);
		final String[] postValues = values;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// doPost blocks until the server answers, which is why it runs on its own thread
				// rather than the main thread.
				String returnConnection = HttpUtil.doPost(params, postValues, "http://203.0.113.1/main", ServerConfig.REQUEST_UPDATE_PRODUCT);
				Message message = Message.obtain();
				message.obj = returnConnection;
				// the server answers the value it stored; a failed request answers ""
				message.what = returnConnection.isEmpty() ? EDIT_FAILED : type;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	@Override
	public void onUploadDone(int responseCode, String messageOrPath) {
		// Runs whatever responseCode reports, so the temp copy is deleted and the grids reload
		// after failed uploads too.
		FileUtil.deleteTempDir();
		Message msg = new Message();
		// Posting through the handler makes refresh() run on the main thread, whatever thread
		// reports the end of the upload.
		msg.what = UPLOAD_RESULT;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		
	}

	@Override
	public void initUpload(int fileSize) {
		
	}
}

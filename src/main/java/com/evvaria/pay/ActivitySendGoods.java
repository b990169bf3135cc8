/*
 * Lets a seller confirm shipment of an order taken from the "order" Intent extra. It shows the
 * product (when the order has one) and the receiver address. On every resume it fetches the sender
 * address, using the ID stored under "selectedAddress" in shared preferences. Tapping the sender
 * bar opens ActivityAddressList in selection mode, so a new choice appears once onResume fetches
 * again. Confirming checks the logistics company, the tracking number and that a sender address
 * has loaded. It then posts all three with the order and sender IDs on a worker thread, and the
 * Handler closes the page on a positive reply.
 */
package com.evvaria.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.bean.Address;
import com.evvaria.bean.Order;
import com.evvaria.bean.Product;
import com.evvaria.home.ProductManager;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import org.json.JSONObject;

/**
 * 确认发货页
 * 
 */
public class ActivitySendGoods extends StatActivity implements View.OnClickListener {

	private Order order;
	private ImageView backBtn;
	private Product product;
	private Address receiveAddress;

	private EditText logisticsEt;
	private EditText sendOrderEt;

	private Button sendBtn;

	/**
	 * Taken from the logged-in user only when an order is present; it is used both in the address
	 * query and in the shipment post.
	 */
	private int senderID;
	/**
	 * Stays null until an address reply parses; it gates both the sender-bar tap and the confirm
	 * action.
	 */
	private Address sendAddress = null;

	private TextView senderTv;
	private TextView sendermobileTv;
	private TextView senderaddressTv;
	private TextView senderzipcodeTv;
	private RelativeLayout senderBar;

	private static final int RESULT_SEND_GOODS = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_SEND_GOODS:
				// The reply is parsed as an int with a default of 0; a zero, negative or
				// non-numeric reply leaves the page open with no message.
				if (StringUtils.intValue(msg.obj.toString(), 0) > 0) {
					UIUtils.showToast(
							StringUtils.getString(R.string.send_good_success),
							ActivitySendGoods.this);
					ActivitySendGoods.this.finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Stored in fields on the main thread before the worker thread starts, so the worker reads
	 * plain strings and never touches the EditTexts.
	 */
	private String logistics;

	private String sendOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_goods);

		order = (Order) getIntent().getSerializableExtra("order");

		// Without an order extra nothing is bound, yet onResume still requests the sender address.
		if (order != null) {

			senderID = LoginManager.getInstance().getUser().getId();

			product = order.getProduct();
			receiveAddress = order.getAddress();

			backBtn = (ImageView) findViewById(R.id.back_btn_image);
			backBtn.setOnClickListener(this);

			sendBtn = (Button) findViewById(R.id.confirm_send_btn);
			sendBtn.setOnClickListener(this);

			logisticsEt = (EditText) findViewById(R.id.logistics_company_et);
			sendOrderEt = (EditText) findViewById(R.id.send_order_num_et);

			senderTv = (TextView) findViewById(R.id.sender_tv);
			sendermobileTv = (TextView) findViewById(R.id.sender_mobilenum_tv);
			senderaddressTv = (TextView) findViewById(R.id.sender_address_tv);
			senderzipcodeTv = (TextView) findViewById(R.id.sender_zipcode_tv);
			senderBar = (RelativeLayout) findViewById(R.id.sender_bar);
			senderBar.setOnClickListener(this);

			setValue();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume is what shows a sender address newly picked in
		// ActivityAddressList after returning from it.
		getAddress();
	}

	// 获取发货地址
	private void getAddress() {
		// Defaults to 0 when no address has been stored, and that value is sent unchanged in the
		// query.
		int addressID = SharePrefUtil.getInt(this, "selectedAddress", 0);

		String url = "http://203.0.113.10/main?reqType=59&userID="
				+ senderID + "&addressID=" + addressID + "&type=2";
		sendRequest(url);
	}

	private void sendRequest(String url) {
		// On success the response body goes straight to processAddressData; the callback runs
		// there with no thread switch in this code.
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						processAddressData(res.result);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	private void processAddressData(String result) {
		// The reply must be a JSON object whose "address" field is a string holding the address
		// JSON. Any parse error returns early and leaves the sender views unchanged.
		try {
			JSONObject json = new JSONObject(result);
			String data = json.getString("address");

			sendAddress = new Address();
			JsonHelper.toJavaBean(sendAddress, data);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The sender views are filled only after a successful parse.
		senderTv.setText(StringUtils.getString(R.string.sender) + ": "
				+ sendAddress.getReceiveName());
		sendermobileTv.setText(sendAddress.getMobileNum());
		senderaddressTv.setText(sendAddress.getDistrict() + " "
				+ sendAddress.getAddress());
		senderzipcodeTv.setText(StringUtils.getString(R.string.zip_code) + ": "
				+ sendAddress.getZipCode());
	}

	private void setValue() {

		ImageView productImg = (ImageView) findViewById(R.id.product_img);
		TextView productNameTv = (TextView) findViewById(R.id.product_name_tv);
		TextView productInfoTv = (TextView) findViewById(R.id.product_info_tv);
		TextView productPriceTv = (TextView) findViewById(R.id.product_price_tv);

		// 定制订单 (type 2) 没有作品
		if (product != null) {
			String productUrl = "http://203.0.113.10/res?f="
					+ StringUtils.getString(product.getHomeImg());
			UIUtils.displayImage(productImg, productUrl, 2);
			productNameTv.setText(product.getProductName());
			String info = StringUtils.getString(R.string.writter) + ":"
					+ product.getWriterName();
			info += "　" + StringUtils.getString(R.string.type) + ":"
					+ ProductManager.getTypeName(product.getType());
			info += "　" + StringUtils.getString(R.string.product_size) + ":"
					+ product.getWidth() + " X " + product.getHeight();
			productInfoTv.setText(info);

			productPriceTv.setText("¥" + product.getPrice());
		}

		TextView receiverTv = (TextView) findViewById(R.id.receiver_tv);
		TextView mobileTv = (TextView) findViewById(R.id.mobilenum_tv);
		TextView addressTv = (TextView) findViewById(R.id.address_tv);
		TextView zipcodeTv = (TextView) findViewById(R.id.zipcode_tv);

		// The receiver address comes from the order itself, so it is set once here and never
		// refetched.
		receiverTv.setText(StringUtils.getString(R.string.receiver) + ": "
				+ receiveAddress.getReceiveName());
		mobileTv.setText(receiveAddress.getMobileNum());
		addressTv.setText(StringUtils.getString(R.string.receive_address)
				+ ": " + receiveAddress.getDistrict()
				+ receiveAddress.getAddress());
		zipcodeTv.setText(StringUtils.getString(R.string.zip_code) + ": "
				+ receiveAddress.getZipCode());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.sender_bar:
			// The tap is ignored until an address has loaded, because its ID is passed to the
			// address list.
			if (sendAddress == null)
				return;
			Intent intent = new Intent(ActivitySendGoods.this,
					ActivityAddressList.class);
			intent.putExtra("selectedMode", true);
			// Passes type 2, the same value as the address query, plus the current sender address
			// ID.
			intent.putExtra("type", 2);
			intent.putExtra("addressID", sendAddress.getId());
			startActivity(intent);
			break;
		case R.id.confirm_send_btn:
			handleConfirmSend(); // 确定发货
			break;
		default:
			break;
		}
	}

	private void handleConfirmSend() {

		logistics = logisticsEt.getText().toString();
		sendOrder = sendOrderEt.getText().toString();

		// Only an exactly empty string is rejected; text that is only spaces passes.
		if (logistics.equals("")) {
			UIUtils.showToast(
					StringUtils.getString(R.string.no_logistics_tips), this);
			return;
		}

		if (sendOrder.equals("")) {
			UIUtils.showToast(
					StringUtils.getString(R.string.no_send_order_tips), this);
			return;
		}

		// A missing sender address reuses the no-tracking-number message.
		if (sendAddress == null) {
			UIUtils.showToast(
					StringUtils.getString(R.string.no_send_order_tips), this);
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				String[] key = { "orderID", "senderID", "logistics",
						"sendOrder", "addressID" };
				// Every value is sent as a string; sendAddress is read here, on the worker thread.
				String[] value = { order.getId() + "", senderID + "",
						logistics, sendOrder, sendAddress.getId() + "" };

				String returnConnection = HttpUtil.doPost(key, value,
						ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_UPDATE_SEND_GOODS);
				Message msg = Message.obtain();
				msg.obj = returnConnection;
				msg.what = RESULT_SEND_GOODS;
				handler.sendMessage(msg);
			}
		}).start();

	}
}

/*
 * Shows one product and a delivery address and submits the order before moving on to payment. The
 * product comes from the intent. The address is fetched from the server for the id stored under
 * the selectedAddress preference, both on create and on every resume, so a choice made in
 * ActivityAddressList appears on return. Confirming posts the order on a background thread with a
 * new order id. The main-thread handler then opens ActivityPay with that product and id when the
 * reply is positive.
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
import com.evvaria.bean.Product;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import org.json.JSONObject;

public class ActivityOrderConfirm extends StatActivity implements View.OnClickListener {

	private RelativeLayout receiveBar;
	private Button confirmBtn;
	private Product product;

	private ImageView productImg, backBtn;
	private TextView productNameTv, productPriceTv, totalPriceTv, totalPriceBottomTv;
	private TextView receiverTv, mobileTv, addressTv, zipcodeTv;
	private EditText messageEt;
	private Address address;
	private int userID;
	private String orderID;
	private static final int RESULT_SUBMIT_ORDER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		product = (Product)getIntent().getSerializableExtra("product");
		// Without a product, no views are bound and the product is never shown.
		if(product != null){
			userID = LoginManager.getInstance().getUser().getId();
			backBtn = (ImageView) findViewById(R.id.back_btn_image);
			backBtn.setOnClickListener(this);
			receiveBar = (RelativeLayout) findViewById(R.id.receiver_bar);
			receiveBar.setOnClickListener(this);
			confirmBtn = (Button) findViewById(R.id.confirm_btn);
			confirmBtn.setOnClickListener(this);
			receiverTv = (TextView) findViewById(R.id.receiver_tv);
			mobileTv = (TextView) findViewById(R.id.mobilenum_tv);
			addressTv = (TextView) findViewById(R.id.address_tv);
			zipcodeTv = (TextView) findViewById(R.id.zipcode_tv);
			messageEt = (EditText) findViewById(R.id.message_et);
			getAddress();
			setProduct();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getAddress();
	}



	private void setProduct() {
		productImg = (ImageView) findViewById(R.id.product_img);
		productNameTv = (TextView) findViewById(R.id.product_name_tv);
		productPriceTv = (TextView) findViewById(R.id.product_price_tv);
		totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
		totalPriceBottomTv = (TextView) findViewById(R.id.total_price_bottom_tv);
		UIUtils.displayImage(productImg, "http://203.0.113.10/res?f=" + product.getHomeImg(), 2);
		productNameTv.setText(product.getProductName());
		// Only one item is ordered, so the unit price, the total and the bottom total all show the
		// same price.
		productPriceTv.setText("¥" + product.getPrice());
		totalPriceTv.setText("¥" + product.getPrice());
		totalPriceBottomTv.setText("¥" + product.getPrice());
	}
	
	private void getAddress(){
		// The id is 0 when nothing has been stored yet; the server's reply then decides which
		// address, if any, is shown.
		int addressID = SharePrefUtil.getInt(this, "selectedAddress", 0);
		// The request always asks for a receiving address, type 1.
		String url = "http://203.0.113.10/main?reqType=59&userID=" + userID + "&addressID=" + addressID + "&type=1";
		sendRequest(url);
	}
	
	private void sendRequest(String url) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processAddressData(info.result);
			}

			// A failed fetch leaves the previous address and views unchanged.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
	private void processAddressData(String result){
		try {
			// If reading the address field fails, the previous address stays; the views are
			// updated only after a complete parse.
			String addressStr = new JSONObject(result).getString("address");
			address = new Address();
			JsonHelper.toJavaBean(address, addressStr);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		TextView noAddressTv = (TextView)findViewById(R.id.no_address_tv);
		// An id above 0 means the reply held an address, so its details are shown; otherwise only
		// the no-address text is shown.
		if(address.getId() > 0){
			receiverTv.setText(StringUtils.getString(R.string.receiver) + ": " + address.getReceiveName());
			mobileTv.setText(address.getMobileNum());
			addressTv.setText(address.getDistrict() + " " + address.getAddress());
			zipcodeTv.setText(StringUtils.getString(R.string.zip_code) + ": " + address.getZipCode());
			receiverTv.setVisibility(View.VISIBLE);
			mobileTv.setVisibility(View.VISIBLE);
			addressTv.setVisibility(View.VISIBLE);
			zipcodeTv.setVisibility(View.VISIBLE);
			noAddressTv.setVisibility(View.GONE);
		}else{
			receiverTv.setVisibility(View.GONE);
			mobileTv.setVisibility(View.GONE);
			addressTv.setVisibility(View.GONE);
			zipcodeTv.setVisibility(View.GONE);
			noAddressTv.setVisibility(View.VISIBLE);
		}
		
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.receiver_bar:
			// address is set after the first parsed reply, even one with id 0, so this check only
			// blocks taps that come before that reply.
			if (address == null)
				return;
			Intent intent = new Intent(this, ActivityAddressList.class);
			// Opens the list in selection mode for receiving addresses with the current one
			// marked; the choice comes back through the selectedAddress preference when this
			// screen resumes.
			intent.putExtra("selectedMode", true);
			intent.putExtra("type", 1);
			intent.putExtra("addressID", address.getId());
			startActivity(intent);
			break;
		case R.id.confirm_btn:
			postOrder();
			break;
		}
	}

	private void postOrder() {
		if (address == null)
			return;
		confirmBtn.setEnabled(false); // 一次只提交一个订单, 提交失败后可再点
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The id is generated once per attempt and kept in orderID so that the handler can
				// pass the same value to ActivityPay.
				orderID = PayManager.getOutTradeNo();
				String[] params = { "order_id", "product_id", "user_id", "seller_id", "address_id", "order_msg", "order_price" };
				// The seller id comes from the product's user id, and the price sent is the
				// product price shown as the total.
				String[] values = { orderID, product.getId() + "", userID + "", product.getUserID() + "", address.getId() + "", messageEt.getText().toString(), product.getPrice() + "" };
				String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SUBMIT_ORDER);

				Message message = Message.obtain();
				message.obj = returnConnection;
				message.what = RESULT_SUBMIT_ORDER;
				handler.sendMessage(message);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case RESULT_SUBMIT_ORDER:
				// A positive integer reply means the order was saved, so payment starts and this
				// screen closes. Any other reply re-enables confirm, and the next try generates a
				// new order id.
				if(StringUtils.intValue(msg.obj.toString(), 0) > 0){
					Intent intent = new Intent(ActivityOrderConfirm.this, ActivityPay.class);
					intent.putExtra("product", product);
					intent.putExtra("orderID", orderID);
					startActivity(intent);
					finish();
				}else{
					confirmBtn.setEnabled(true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}

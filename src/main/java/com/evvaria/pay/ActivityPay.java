/*
 * Runs a checkout screen for either a product purchase or a release, chosen by the "type" extra,
 * and starts an Alipay or WeChat payment for the price read from the launching Intent. The
 * payment, the background order update and the give-up dialog all report back through one
 * main-thread Handler. An Alipay success takes the trade number from the result and posts an
 * order-status update on a worker thread. That reply comes back as message 3, and a positive value
 * opens the order list and closes this screen. The WeChat path reaches the same update through
 * handleWeixinPaySuccess.
 */
package com.evvaria.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.PayResult;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.bean.Product;
import com.evvaria.bean.Release;
import com.evvaria.home.ProductManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.weixin.WeixinPay;

public class ActivityPay extends StatActivity implements View.OnClickListener {

	private ImageView backBtn;
	private TextView productnameTv;
	private TextView totalPriceTv;
	private Product product;
	private Release release;
	private String orderID = "";
	/**
	 * Decides both where info and price come from (1 reads product, any other value reads release)
	 * and which order state postUpdateOrder sends (2 sends 6, everything else sends 1).
	 */
	private int type = 1; // 1:购买作品,2:悬赏

	private RadioButton alipayRad;
	private RadioButton weixinpayRad;
	private Button payBtn;
	private RelativeLayout alipayBar;
	private RelativeLayout weixinpayBar;

	private static final int PAY_TYPE_ALI = 1;
	private static final int PAY_TYPE_WEIXIN = 2;

	/**
	 * Set to PAY_TYPE_ALI in onCreate and changed only by tapping a payment bar; the pay button
	 * dispatches on this value, not on the radio buttons.
	 */
	private int selectPay;
	/**
	 * price and info are built once in onCreate and reused both for display and as the payment
	 * arguments, so they must stay in sync with the shown text.
	 */
	float price = 0;
	String info = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be the raw Alipay result string, because PayResult parses the status
			// and result out of it.
			case 1:
				// 支付宝支付返回结果
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// Starts the asynchronous server update before the toast is shown, so the
					// toast appears while the request is still in flight.
					handleAliPaySuccess(payResult.getResult());
					UIUtils.showToast(
							StringUtils.getString(R.string.pay_success),
							ActivityPay.this);
				} else {

					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						UIUtils.showToast(StringUtils
								.getString(R.string.pay_result_confirm),
								ActivityPay.this);
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

						UIUtils.showToast(
								StringUtils
										.getString(R.string.user_cancel_pay),
								ActivityPay.this);
					}
				}
				break;

			// Sent by the confirm dialog opened in back(); finishing here leaves the screen
			// without paying.
			case UIUtils.CONFIRM:
				ActivityPay.this.finish();
				break;

			case 3:
				// The server reply is parsed as an int with a default of 0. For example, "1" opens
				// ActivityMyOrder, while "0", an empty reply or a non-numeric reply keeps the user
				// on this page.
				int res = StringUtils.intValue(msg.obj.toString(), 0);
				if (res > 0) {
					Intent intent = new Intent(ActivityPay.this,
							ActivityMyOrder.class);
					startActivity(intent);
					// Finishing here means pressing back from the order list does not return to
					// the payment page.
					finish();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		WeixinPay.getInstance().regToWx(this);

		product = (Product) getIntent().getSerializableExtra("product");
		release = (Release) getIntent().getSerializableExtra("release");
		orderID = getIntent().getStringExtra("orderID");
		type = getIntent().getIntExtra("type", 1);

		// If neither extra is present, no view gets text or a listener, and payment cannot start.
		if (product != null || release != null) {

			selectPay = PAY_TYPE_ALI;

			if (type == 1) {
				info = StringUtils.getString(R.string.writter) + ": "
						+ product.getWriterName() + "\n"
						+ StringUtils.getString(R.string.product_name) + ": "
						+ product.getProductName() + "\n"
						+ StringUtils.getString(R.string.product_type) + ": "
						+ ProductManager.getTypeName(product.getType());
				price = product.getPrice();
			} else {
				info = StringUtils.getString(R.string.selector_need) + "\n"
						+ release.getNeed() + "\n"
						+ StringUtils.getString(R.string.selector_type) + ": "
						+ ProductManager.getTypeName(release.getType());
				price = release.getPrice();
			}

			productnameTv = (TextView) findViewById(R.id.product_name_tv);
			productnameTv.setText(info);

			backBtn = (ImageView) findViewById(R.id.back_btn_image);
			backBtn.setOnClickListener(this);

			totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
			// The float is concatenated as-is, so a price of 12.5 shows as "¥12.5".
			totalPriceTv.setText("¥" + price);

			alipayRad = (RadioButton) findViewById(R.id.alipay_rad);
			weixinpayRad = (RadioButton) findViewById(R.id.weixinpay_rad);
			alipayBar = (RelativeLayout) findViewById(R.id.alipay_bar);
			weixinpayBar = (RelativeLayout) findViewById(R.id.weixinpay_bar);
			alipayBar.setOnClickListener(this);
			weixinpayBar.setOnClickListener(this);
			payBtn = (Button) findViewById(R.id.pay_btn);
			payBtn.setOnClickListener(this);
		}
	}

	private void back() {
		UIUtils.showConfirmDialog(this, handler,
				StringUtils.getString(R.string.give_up_pay_tips));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Checking the repeat count keeps a held-down back key from opening the dialog more than
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			back();
			break;
		case R.id.alipay_bar:
			alipayRad.setChecked(true);
			weixinpayRad.setChecked(false);
			selectPay = PAY_TYPE_ALI;
			break;
		case R.id.weixinpay_bar:
			alipayRad.setChecked(false);
			weixinpayRad.setChecked(true);
			selectPay = PAY_TYPE_WEIXIN;
			break;
		case R.id.pay_btn:
			// Repeats the onCreate guard, so the pay button does nothing when neither extra was
			// supplied.
			if (product != null || release != null) {
				if (selectPay == PAY_TYPE_ALI) {
					PayManager
							.payAli(info, price, ActivityPay.this, handler,
									orderID);
				} else if (selectPay == PAY_TYPE_WEIXIN) {
					// The WeChat path sends the orderID extra, and its result does not come
					// through the handler here.
					WeixinPay.getInstance().pay(orderID, info, price);
				}
			}
			break;

		default:
			break;
		}

	}

	private void postUpdateOrder(final String orderID) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The state is sent as a decimal string next to the order ID; type 2 sends 6
				// instead of 1.
				int orderState = 1;
				if (type == 2) {
					orderState = 6;
				}

				String[] key = { "order_id", "order_status" };
				String[] value = { orderID, orderState + "" };
				String returnConnection = HttpUtil.doPost(key, value,
						ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_UPDATE_ORDER_STATUS);
				Message msg = Message.obtain();
				msg.obj = returnConnection;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();

	}

	// 支付宝支付成功后返回处理
	private void handleAliPaySuccess(String result) {
		// The Alipay path updates the order named by out_trade_no in the payment result, not the
		// orderID extra.
		String tradeNo = (String) PayManager.getResult(result).get("out_trade_no");
		postUpdateOrder(tradeNo);
	}

	// 微信支付成功后返回处理
	public void handleWeixinPaySuccess(String orderID) {
		postUpdateOrder(orderID);
	}

}

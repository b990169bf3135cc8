/*
 * Shows one order from the launching Intent to either its buyer or its seller, and offers only the
 * actions that fit the order's numeric state. onCreate reads the order and the isSeller flag.
 * initView then fills the fields that never change: receiver, product or need, seller or buyer,
 * and order number. It then calls refresh, which picks the button set, the logistics panel and the
 * time lines from the current state. Clicks either open another screen or post an update through
 * PayManager with the shared handler. The handler's replies can change the order's state and call
 * refresh again, or close the screen.
 */
package com.evvaria.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.bean.Address;
import com.evvaria.bean.Logistics;
import com.evvaria.bean.Order;
import com.evvaria.bean.Product;
import com.evvaria.bean.Release;
import com.evvaria.bean.User;
import com.evvaria.discovery.ActivityChat;
import com.evvaria.home.ProductManager;
import com.evvaria.utils.DateUtils;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

/**
 * Acts as its own click listener, so every button's id is dispatched through the single switch in
 * onClick.
 */
public class ActivityOrderDetail extends StatActivity implements
		View.OnClickListener {

	/**
	 * Read from the "order" extra; the product, address, buyer and seller fields below are all
	 * taken from it in onCreate.
	 */
	private Order order;
	private Product product;
	private Address address;
	private TextView receiverTv, mobileTv, addressTv, zipcodeTv, productNameTv,
			productPriceTv, productInfoTv, sellerNameTv, orderNumTv,
			orderTimeTv, orderPayTimeTv, statusTv, priceTv, orderDealTimeTv;
	/**
	 * Which of these buttons is visible is decided only by updateOrderStatus or
	 * updateSellerOrderStatus.
	 */
	private Button payBtn, cancelBtn, confirmRecBtn, deleteBtn, confirmBidBtn;
	private Button sendGoodsBtn;
	private RelativeLayout logisticsLayout;
	private TextView senderTv, sendermobileTv, senderaddressTv,
			senderzipcodeTv, logisticsTv, sendOrderTv, sendTimeTv,
			orderSendTimeTv, buyerMessageTv;
	private ImageView productImg, backBtn;
	private Button connectBtn;
	private Button callBtn;
	/**
	 * Message codes handled by handler; each expects msg.obj whose text parses to a positive
	 * integer when the update succeeded.
	 */
	private static final int RESULT_CANCEL_ORDER = 1;
	public static final int RESULT_CONFIRM_RECEIVE = 2;
	/**
	 * Taken from the "isSeller" extra and defaulting to false, so a caller that omits it gets the
	 * buyer's view.
	 */
	private boolean isSeller = false;
	private User buyer;
	private User seller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// If the extra is missing, nothing below runs: the layout stays unbound and no button has
		// a listener.
		order = (Order) getIntent().getSerializableExtra("order");
		if (order != null) {
			isSeller = getIntent().getBooleanExtra("isSeller", false);
			product = order.getProduct();
			seller = order.getSeller();
			buyer = order.getBuyer();
			address = order.getAddress();
			backBtn = (ImageView) findViewById(R.id.back_btn_image);
			connectBtn = (Button) findViewById(R.id.connect_seller_btn);
			
			callBtn = (Button) findViewById(R.id.call_btn);
			backBtn.setOnClickListener(this);
			connectBtn.setOnClickListener(this);
			callBtn.setOnClickListener(this);
			// initView has to run after connectBtn and callBtn are found here, because it changes
			// their text and visibility.
			initView();
		}
	}

	private void initView() {
		logisticsLayout = (RelativeLayout) findViewById(R.id.logistics_bar);
		senderTv = (TextView) findViewById(R.id.sender_tv);
		sendermobileTv = (TextView) findViewById(R.id.sender_mobilenum_tv);
		senderaddressTv = (TextView) findViewById(R.id.sender_address_tv);
		senderzipcodeTv = (TextView) findViewById(R.id.sender_zipcode_tv);
		logisticsTv = (TextView) findViewById(R.id.logistics_company_tv);
		sendOrderTv = (TextView) findViewById(R.id.send_order_tv);
		sendTimeTv = (TextView) findViewById(R.id.send_time_tv);
		orderSendTimeTv = (TextView) findViewById(R.id.order_send_time_tv);

		statusTv = (TextView) findViewById(R.id.status_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		// For example, an order price of 120 renders as the label followed by ": ¥120".
		priceTv.setText(StringUtils.getString(R.string.order_price) + ": ¥"
				+ order.getOrderPrice());
		receiverTv = (TextView) findViewById(R.id.receiver_tv);
		mobileTv = (TextView) findViewById(R.id.mobilenum_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		zipcodeTv = (TextView) findViewById(R.id.zip_code_tv);
		receiverTv.setText(StringUtils.getString(R.string.receiver) + ": "
				+ address.getReceiveName());
		mobileTv.setText(address.getMobileNum());
		// District and street are joined with no separator here, while the sender address in
		// updateLogistics puts a space between them.
		addressTv.setText(StringUtils.getString(R.string.receive_address)
				+ ": " + address.getDistrict() + address.getAddress());
		zipcodeTv.setText(StringUtils.getString(R.string.zip_code) + ": "
				+ address.getZipCode());
		productImg = (ImageView) findViewById(R.id.product_img);
		productNameTv = (TextView) findViewById(R.id.product_name_tv);
		productInfoTv = (TextView) findViewById(R.id.product_info_tv);
		productPriceTv = (TextView) findViewById(R.id.product_price_tv);
		// An order of type 2 has no product: its name and info come from the Release below.
		if (product != null) {
			UIUtils.displayImage(productImg, "http://203.0.113.81/res?f="
					+ product.getHomeImg(), 2);

			productNameTv.setText(product.getProductName());
		}
		// The price line uses the order price, not the product's own price, so it also works for
		// orders without a product.
		productPriceTv.setText("¥" + order.getOrderPrice());
		sellerNameTv = (TextView) findViewById(R.id.seller_tv);
		buyerMessageTv = (TextView) findViewById(R.id.buyer_msg_tv);
		buyerMessageTv.setVisibility(View.GONE);
		// For the seller, the other party is the buyer, so the contact button and name line point
		// at the buyer. The buyer's note appears only when it is not empty.
		if (isSeller) {
			connectBtn.setText(StringUtils.getString(R.string.connect_buyer));
			sellerNameTv.setText(StringUtils.getString(R.string.buyer) + ": "
					+ buyer.getNickname());
			if (!order.getOrderMsg().equals("")) {
				buyerMessageTv.setVisibility(View.VISIBLE);
				buyerMessageTv.setText(StringUtils
						.getString(R.string.buyer_message)
						+ ": "
						+ order.getOrderMsg());
			}
		} else if (seller != null) { // a need's order has no seller until its artist is chosen
			connectBtn.setText(StringUtils.getString(R.string.connect_seller));
			sellerNameTv.setText(StringUtils.getString(R.string.seller) + ": "
					+ seller.getNickname());
		}
		// Type 2 overrides the name and party line set above. The Release's need text becomes the
		// name, and the artist line depends on whether a seller id above zero is assigned. With no
		// seller, the contact and call buttons are hidden, since for a buyer both act on seller.
		if (order.getType() == 2) {
			productImg.setVisibility(View.GONE);
			Release release = order.getRelease();
			productNameTv.setText(release.getNeed());
			String info = StringUtils.getString(R.string.type) + ":"
					+ ProductManager.getTypeName(release.getType());
			// For a release 60 wide and 80 high, this appends a full-width space, the size label
			// and ":60 X 80".
			info += "　" + StringUtils.getString(R.string.selector_size) + ":"
					+ release.getWidth() + " X " + release.getHeight();
			productInfoTv.setText(info);
			if (order.getSellerID() > 0) {
				sellerNameTv.setText("中标艺术家: " + order.getSeller().getNickname());
			} else {
				sellerNameTv.setText("中标艺术家: 暂无人中标");
				connectBtn.setVisibility(View.GONE);
				callBtn.setVisibility(View.GONE);
			}
		} else {
			// Every type other than 2 reads the writer, type and size from product, so such an
			// order must carry a product.
			String info = StringUtils.getString(R.string.writter) + ":"
					+ product.getWriterName();
			info += "　" + StringUtils.getString(R.string.type) + ":"
					+ ProductManager.getTypeName(product.getType());
			info += "　" + StringUtils.getString(R.string.product_size) + ":"
					+ product.getWidth() + " X " + product.getHeight();
			productInfoTv.setText(info);
			productImg.setVisibility(View.VISIBLE);
		}
		orderNumTv = (TextView) findViewById(R.id.order_number_tv);
		orderTimeTv = (TextView) findViewById(R.id.trade_time_tv);
		orderPayTimeTv = (TextView) findViewById(R.id.order_pay_time_tv);
		orderNumTv.setText(StringUtils.getString(R.string.evvaria_order_number)
				+ ": " + order.getOrderID());
		orderTimeTv.setText(StringUtils.getString(R.string.trade_time) + ": "
				+ DateUtils.formatTime(order.getCreateTime(), null));
		orderDealTimeTv = (TextView) findViewById(R.id.order_deal_time_tv);
		payBtn = (Button) findViewById(R.id.pay_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		confirmRecBtn = (Button) findViewById(R.id.confirm_receive_btn);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		sendGoodsBtn = (Button) findViewById(R.id.send_goods_btn);

		confirmBidBtn = (Button) findViewById(R.id.confirm_bid_btn);

		payBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		confirmRecBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		sendGoodsBtn.setOnClickListener(this);
		confirmBidBtn.setOnClickListener(this);
		// refresh holds everything that depends on the order state, which is why it alone is
		// re-run after a state change.
		refresh();

	}

	/**
	 * Rebuilds the state-dependent parts. For example, state 2 seen by a buyer shows only
	 * confirm-receive, the logistics panel and the pay time, but no deal time.
	 */
	private void refresh() {
		if (isSeller) {
			updateSellerOrderStatus();
		} else {
			updateOrderStatus();
		}
		updateLogistics();
		statusTv.setText(PayManager.getPayStatus(order.getOrderState(), isSeller));
		// States 1, 2 and 4 have a pay time, and state 4 also a receive time. These lines are only
		// ever made visible here, never hidden again.
		if (order.getOrderState() == 1 || order.getOrderState() == 2 || order.getOrderState() == 4) {
			orderPayTimeTv.setVisibility(View.VISIBLE);
			orderPayTimeTv.setText(StringUtils.getString(R.string.pay_time)
					+ ": "
					+ DateUtils.formatTime(order.getPayTime(), null));
		}
		if (order.getOrderState() == 4) {
			orderDealTimeTv.setVisibility(View.VISIBLE);
			orderDealTimeTv.setText(StringUtils.getString(R.string.deal_time)
					+ ": "
					+ DateUtils.formatTime(order.getReceiveTime(), null));
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_CANCEL_ORDER:
				// A reply counts as success only if its text parses to an integer above zero; text
				// that does not parse falls back to 0 and is ignored. Even on success, the screen
				// closes only when arg1 is 1.
				if (StringUtils.intValue(msg.obj.toString(), 0) > 0) {
					if (msg.arg1 == 1) {
						finish();
					}
				}
				break;
			case RESULT_CONFIRM_RECEIVE:
				if (StringUtils.intValue(msg.obj.toString(), 0) > 0) {
					// The confirmed receipt is applied locally as state 4. For a buyer, refresh
					// then shows the delete button, the logistics panel and both the pay and deal
					// times.
					order.setOrderState(4);
					refresh();
				}
				break;
			case UIUtils.CONFIRM:
				// confirm dialog accepted
				if (order.getOrderState() >= 3 && order.getOrderState() <= 5) {
					// A finished or closed order (3 to 5) is deleted, a shipped one (2) received;
					// a confirmation accepted in any other state changes nothing.
					PayManager.postUpdate(1, order, handler, 5);
				} else if (order.getOrderState() == 2) {
					PayManager.postUpdate(0, order, handler, 4);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * States 2 to 4 have shipping data, so the order must then carry a Logistics with a sender
	 * Address. The shipment's creation time fills both the panel's own time and the send-time
	 * line.
	 */
	private void updateLogistics() {
		if (order.getOrderState() == 2
				|| order.getOrderState() == 3
				|| order.getOrderState() == 4) {
			Logistics logistics = order.getLogistics();
			logisticsLayout.setVisibility(View.VISIBLE);
			logisticsTv.setText(StringUtils.getString(R.string.logistics_company) + ": " + logistics.getLogistics());
			sendOrderTv.setText(StringUtils.getString(R.string.send_order_number) + ": " + logistics.getSendOrder());
			sendTimeTv.setText(DateUtils.formatTime(logistics.getCreateTime(), null));
			Address sendAddress = logistics.getAddress();
			senderTv.setText(StringUtils.getString(R.string.sender) + ": " + sendAddress.getReceiveName());
			sendermobileTv.setText(sendAddress.getMobileNum());
			senderaddressTv.setText(sendAddress.getDistrict() + " " + sendAddress.getAddress());
			senderzipcodeTv.setText(StringUtils.getString(R.string.zip_code) + ": " + sendAddress.getZipCode());
			orderSendTimeTv.setVisibility(View.VISIBLE);
			orderSendTimeTv.setText(StringUtils.getString(R.string.send_time)
					+ ": "
					+ DateUtils.formatTime(logistics.getCreateTime(), null));
		} else {
			logisticsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides every buyer action first, so the seller can only ever see send-goods, and only in
	 * state 1. A state outside 0 to 5 leaves send-goods as it was.
	 */
	private void updateSellerOrderStatus() {
		cancelBtn.setVisibility(View.GONE);
		payBtn.setVisibility(View.GONE);
		confirmRecBtn.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);
		confirmBidBtn.setVisibility(View.GONE);
		switch (order.getOrderState()) {
		case 0:
			sendGoodsBtn.setVisibility(View.GONE);
			break;
		case 1:
			sendGoodsBtn.setVisibility(View.VISIBLE);
			break;
		case 2:
			sendGoodsBtn.setVisibility(View.GONE);
			break;
		case 3:
			sendGoodsBtn.setVisibility(View.GONE);
			break;
		case 4:
			sendGoodsBtn.setVisibility(View.GONE);
			break;
		case 5:
			sendGoodsBtn.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Hides send-goods, then shows one or two actions per known state: 0 pay and cancel, 1 cancel,
	 * 2 confirm receive, 3 to 5 delete, 6 confirm bid. Any other state leaves the buttons as they
	 * were.
	 */
	private void updateOrderStatus() {
		statusTv.setText(PayManager.getPayStatus(order.getOrderState(), isSeller));
		sendGoodsBtn.setVisibility(View.GONE);
		switch (order.getOrderState()) {
		case 0:
			cancelBtn.setVisibility(View.VISIBLE);
			payBtn.setVisibility(View.VISIBLE);
			confirmRecBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			confirmBidBtn.setVisibility(View.GONE);
			break;
		case 1:
			cancelBtn.setVisibility(View.VISIBLE);
			confirmBidBtn.setVisibility(View.GONE);
			payBtn.setVisibility(View.GONE);
			confirmRecBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			break;
		case 2:
			cancelBtn.setVisibility(View.GONE);
			payBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			confirmBidBtn.setVisibility(View.GONE);
			confirmRecBtn.setVisibility(View.VISIBLE);
			break;
		case 3:
			cancelBtn.setVisibility(View.GONE);
			payBtn.setVisibility(View.GONE);
			confirmRecBtn.setVisibility(View.GONE);
			confirmBidBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			break;
		case 4:
			cancelBtn.setVisibility(View.GONE);
			payBtn.setVisibility(View.GONE);
			confirmRecBtn.setVisibility(View.GONE);
			confirmBidBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			break;
		case 5:
			cancelBtn.setVisibility(View.GONE);
			payBtn.setVisibility(View.GONE);
			confirmRecBtn.setVisibility(View.GONE);
			confirmBidBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			break;
		case 6:
			cancelBtn.setVisibility(View.GONE);
			payBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			confirmRecBtn.setVisibility(View.GONE);
			confirmBidBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			this.finish();
			break;
		case R.id.pay_btn:
			// Passes the product and the release together with the order type and id, so
			// ActivityPay receives what either kind of order needs.
			Intent intent = new Intent(this, ActivityPay.class);
			intent.putExtra("product", product);
			intent.putExtra("release", order.getRelease());
			intent.putExtra("type", order.getType());
			intent.putExtra("orderID", order.getOrderID());
			startActivity(intent);
			break;
		case R.id.cancel_btn:
			// The local state changes to 5 and the buttons redraw before any reply arrives. The
			// reply comes back to the handler as message 1 (RESULT_CANCEL_ORDER).
			order.setOrderState(5);
			updateOrderStatus();
			PayManager.postUpdate(0, order, handler, 5);
			break;
		case R.id.connect_seller_btn:
			Intent i = new Intent(this, ActivityChat.class);
			// Opens a chat with whoever is on the other side of the order.
			i.putExtra("user", isSeller ? buyer : seller);
			startActivity(i);
			break;
		case R.id.call_btn:
			String mobileNum;
			if(isSeller ){
				mobileNum = buyer.getMobilenum();
				
			}else{
				mobileNum = seller.getMobilenum();
			}
			
			// ACTION_CALL places the call directly instead of only opening the dialer with the
			// number.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + mobileNum));
			startActivity(phoneIntent);
			break;
		case R.id.delete_btn:
			// Accepting this dialog reaches handler as UIUtils.CONFIRM, where the order's current
			// state decides what is posted.
			UIUtils.showConfirmDialog(this, handler);
			break;
		case R.id.confirm_receive_btn:
			// The same confirmation path as delete, with receipt-specific title and message; in
			// state 2 an accepted dialog posts the receive update.
			UIUtils.showConfirmDialog(this, handler, order,
					StringUtils.getString(R.string.confirm_receive_tips_title),
					StringUtils.getString(R.string.confirm_receive_tips_message));
			break;
		case R.id.send_goods_btn:
			Intent sendIntent = new Intent(this, ActivitySendGoods.class);
			sendIntent.putExtra("order", order);
			startActivity(sendIntent);
			// Finishing here means backing out of ActivitySendGoods does not return to this screen
			// with its old state.
			finish();
			break;
		}
	}
}

/*
 * Renders a list of orders as rows, inflating item_order once per row and keeping its views in a
 * ViewHolder stored as the row's tag. A row shows either a product order (seller avatar, product
 * image, writer, type and size) or, for type 2, a custom request built from the order's Release
 * (bid count or chosen seller, need text, type and size). Button visibility then follows the order
 * state, set by updateSellerOrderStatus or updateOrderStatus depending on the isSeller flag fixed
 * at construction. All seven buttons share this adapter as click listener and carry their Order as
 * tag, so onClick branches on the view ID to post a state update, open a confirm dialog or start
 * an activity with the order's data.
 */
package com.evvaria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Order;
import com.evvaria.bean.Product;
import com.evvaria.bean.Release;
import com.evvaria.bean.User;
import com.evvaria.custom.ActivitySelectBid;
import com.evvaria.discovery.ActivityChat;
import com.evvaria.home.ProductManager;
import com.evvaria.pay.ActivityPay;
import com.evvaria.pay.ActivitySendGoods;
import com.evvaria.pay.PayManager;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter  implements View.OnClickListener{

	private Context context;
	/**
	 * Held by reference, not copied, so getCount and getView always read the list as the owner
	 * currently has it.
	 */
	private ArrayList<Order> datas;
	/**
	 * Not posted to here; onClick only passes it on to PayManager.postUpdate and
	 * UIUtils.showConfirmDialog.
	 */
	private Handler handler;
	/**
	 * Chooses the wording from PayManager.getPayStatus and which of the two visibility methods
	 * runs for every row.
	 */
	private boolean isSeller = false;
	
	public OrderAdapter(Context context, ArrayList<Order> datas, Handler handler, boolean isSeller) {
		this.context = context;
		this.datas = datas;
		this.handler = handler;
		this.isSeller = isSeller;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs follow list order rather than any order number.
		return position;
	}

	/**
	 * Caches the row's views, looked up once when the row is inflated, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView headImg;
		TextView userNameTv;
		TextView orderStatusTv;
		ImageView productImg;
		TextView productNameTv;
		TextView productInfoTv;
		TextView productPriceTv;
		TextView totalPriceTv;
		Button cancelBtn;
		Button payBtn;
		Button deleteBtn;
		Button confirmRecBtn;
		Button connectBuyerBtn;
		Button sendGoodsBtn;
		Button confirmBidBtn;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.user_head_img);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.orderStatusTv = (TextView) convertView.findViewById(R.id.order_status_tv);
			holder.productImg = (ImageView) convertView.findViewById(R.id.product_img);
			holder.productNameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
			holder.productInfoTv = (TextView) convertView.findViewById(R.id.product_info_tv);
			holder.productPriceTv = (TextView) convertView.findViewById(R.id.product_price_tv);
			holder.totalPriceTv = (TextView) convertView.findViewById(R.id.total_price_tv);
			holder.cancelBtn = (Button) convertView.findViewById(R.id.cancel_btn);
			holder.payBtn = (Button) convertView.findViewById(R.id.pay_btn);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			holder.confirmRecBtn = (Button) convertView.findViewById(R.id.confirm_receive_btn);
			holder.connectBuyerBtn = (Button) convertView.findViewById(R.id.connect_buyer_btn);
			holder.sendGoodsBtn = (Button) convertView.findViewById(R.id.send_goods_btn);
			holder.confirmBidBtn = (Button) convertView.findViewById(R.id.confirm_bid_btn);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps the text, visibility and tags the last bound order left, so
			// everything below is set again on each call.
			holder = (ViewHolder) convertView.getTag();
		}

		Order order = datas.get(position);
		// Any nonzero state hides pay up front; both status methods decide pay again for states 0
		// to 6, so this line only settles it for states outside that range.
		if (order.getOrderState() != 0)
			holder.payBtn.setVisibility(View.GONE);
		holder.orderStatusTv.setText(PayManager.getPayStatus(order.getOrderState(),isSeller));
		holder.productPriceTv.setText("¥" + order.getOrderPrice());

		// Type 2 orders are read from their Release and show no avatar or product image; the
		// confirm-bid visibility set here is overwritten by either status method for states 0 to
		// 6.
		if(order.getType()==2){
			Release release = order.getRelease(); 
			holder.headImg.setVisibility(View.GONE);
			holder.confirmBidBtn.setVisibility(View.VISIBLE);
			holder.productImg.setVisibility(View.GONE);
			String name = StringUtils.getString(R.string.product_custom)+ ": ("+release.getBidCount()+"人投标)";
			// A positive seller ID replaces the bid-count label (for example built with a bid
			// count of 3) with the chosen seller's nickname, so getSeller must be non-null
			// whenever the ID is above 0.
			if(order.getSellerID()>0){
				name = "中标艺术家: " + order.getSeller().getNickname();
			}
			holder.userNameTv.setText(name);
			holder.productNameTv.setText(release.getNeed());
			String info = StringUtils.getString(R.string.type)+":"+ProductManager.getTypeName(release.getType());
			// Parts of the info line are separated by a full-width space, matching the product
			// branch below.
			info += "　" + StringUtils.getString(R.string.selector_size)+":"+release.getWidth()+" X "+release.getHeight();
			holder.productInfoTv.setText(info);
		}else{
			// Every other type needs a non-null seller and product, since both are dereferenced
			// without checks.
			User seller = order.getSeller();
			String headUrl = StringUtils.getString(seller.getHeadUrl());
			UIUtils.displayImage(holder.headImg, headUrl,3);
			holder.userNameTv.setText(seller.getNickname());

			Product product = order.getProduct();
			String productUrl = "http://203.0.113.10/res?f="+ StringUtils.getString(product.getHomeImg());
			UIUtils.displayImage(holder.productImg, productUrl,2);
			holder.productNameTv.setText(product.getProductName());
			String info = StringUtils.getString(R.string.writter)+":"+product.getWriterName();
			info += "　" + StringUtils.getString(R.string.type)+":"+ProductManager.getTypeName(product.getType());
			info += "　" + StringUtils.getString(R.string.product_size)+":"+product.getWidth()+" X "+product.getHeight();
			holder.productInfoTv.setText(info);
			// Shown again because a recycled row may come from a type 2 row that hid both images
			// and showed confirm-bid.
			holder.headImg.setVisibility(View.VISIBLE);
			holder.productImg.setVisibility(View.VISIBLE);
			holder.confirmBidBtn.setVisibility(View.GONE);
		}
		// The summary always reports one item and uses the order price as the total.
		String spatial = "共1件商品 合计:"+order.getOrderPrice()+"(包邮免运费)";
		holder.totalPriceTv.setText(spatial);
		// Tags and listeners are reassigned on every bind so a recycled row's buttons act on the
		// current order, not the one bound there before.
		holder.cancelBtn.setTag(order);
		holder.cancelBtn.setOnClickListener(this);
		holder.payBtn.setTag(order);
		holder.payBtn.setOnClickListener(this);
		holder.deleteBtn.setTag(order);
		holder.deleteBtn.setOnClickListener(this);
		holder.confirmRecBtn.setTag(order);
		holder.confirmRecBtn.setOnClickListener(this);
		holder.connectBuyerBtn.setTag(order);
		holder.connectBuyerBtn.setOnClickListener(this);
		holder.sendGoodsBtn.setTag(order);
		holder.sendGoodsBtn.setOnClickListener(this);
		holder.confirmBidBtn.setTag(order);
		holder.confirmBidBtn.setOnClickListener(this);
		// Runs last so its visibility choices win over those made above.
		if(isSeller){
			updateSellerOrderStatus(holder,order);
		}else{
			updateOrderStatus(holder,order);
		}
		return convertView;
	}

	/**
	 * 更新卖家订单
	 * @param holder
	 * @param order
	 */
	private void updateSellerOrderStatus(ViewHolder holder, Order order) {
		// Seller rows hide every buyer action and always offer contacting the buyer; of states 0
		// to 6 only state 1 shows the send-goods button.
		holder.cancelBtn.setVisibility(View.GONE);
		holder.payBtn.setVisibility(View.GONE);
		holder.confirmRecBtn.setVisibility(View.GONE);
		holder.deleteBtn.setVisibility(View.GONE);
		holder.confirmBidBtn.setVisibility(View.GONE);
		holder.connectBuyerBtn.setVisibility(View.VISIBLE);
		switch(order.getOrderState()){
			case 0://未付款
				holder.sendGoodsBtn.setVisibility(View.GONE);
				break;
			case 1://已付款未发货
				holder.sendGoodsBtn.setVisibility(View.VISIBLE);
				break;
			case 2://已发货待收货
				holder.sendGoodsBtn.setVisibility(View.GONE);
				break;
			case 3://已收货待评价
				holder.sendGoodsBtn.setVisibility(View.GONE);
			case 4://退款退货
				holder.sendGoodsBtn.setVisibility(View.GONE);
				break;
			case 5://交易关闭
			case 6://待定制确认
				holder.sendGoodsBtn.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Buyer rows never show the contact or send-goods buttons. Each case from 0 to 6 sets all five
	 * buyer buttons: 0 shows cancel and pay, 1 cancel only, 2 confirm-receive, 3 to 5 delete, 6
	 * confirm-bid. Other states leave those five as the previous bind set them, except pay, which
	 * getView already hid.
	 */
	private void updateOrderStatus(ViewHolder holder, Order order) {
		holder.connectBuyerBtn.setVisibility(View.GONE);
		holder.sendGoodsBtn.setVisibility(View.GONE);
		switch(order.getOrderState()){
			case 0://未付款
				holder.cancelBtn.setVisibility(View.VISIBLE);
				holder.payBtn.setVisibility(View.VISIBLE);
				holder.confirmRecBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.GONE);
				holder.confirmBidBtn.setVisibility(View.GONE);
				break;
			case 1://已付款未发货
				holder.cancelBtn.setVisibility(View.VISIBLE);
				holder.confirmBidBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.confirmRecBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.GONE);
				break;
			case 2://已发货待收货
				holder.cancelBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.GONE);
				holder.confirmBidBtn.setVisibility(View.GONE);
				holder.confirmRecBtn.setVisibility(View.VISIBLE);
				break;
			case 3://已收货待评价
				holder.cancelBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.confirmRecBtn.setVisibility(View.GONE);
				holder.confirmBidBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.VISIBLE);
				break;
			case 4://退款退货
				holder.confirmBidBtn.setVisibility(View.GONE);
				holder.cancelBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.confirmRecBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.VISIBLE);
				break;
			case 5://交易关闭
				holder.cancelBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.confirmRecBtn.setVisibility(View.GONE);
				holder.confirmBidBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.VISIBLE);
				break;
			case 6://待定制确认
				holder.cancelBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.GONE);
				holder.confirmRecBtn.setVisibility(View.GONE);
				holder.confirmBidBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Every button's tag was set to its row's Order in getView; a null tag makes the click do
		// nothing.
		Order order = (Order)view.getTag();
		if(order!=null){
			switch(view.getId()){
				case R.id.cancel_btn:
					// The Order in the list is set to 5 before PayManager.postUpdate receives it
					// together with the handler and 5; nothing here redraws the list.
					order.setOrderState(5);
					PayManager.postUpdate(0, order, handler, 5);
					break;
				case R.id.delete_btn:
					// Deleting goes through a confirmation dialog that receives the handler and
					// the order rather than acting at once.
					UIUtils.showConfirmDialog(context, handler, order);
					break;
				case R.id.confirm_receive_btn:
					String title = StringUtils.getString(R.string.confirm_receive_tips_title);
					String message = StringUtils.getString(R.string.confirm_receive_tips_message);
					// Uses the dialog overload that takes a title and message, both read from
					// string resources.
					UIUtils.showConfirmDialog(context,handler,order,title,message);
					break;
				case R.id.pay_btn:
					Intent payIntent = new Intent(context, ActivityPay.class);
					// The pay screen gets the product (or the need and type 2) and the existing order
					// ID, so it pays that order.
					payIntent.putExtra("product", order.getProduct());
					payIntent.putExtra("release", order.getRelease());
					payIntent.putExtra("type", order.getType());
					payIntent.putExtra("orderID", order.getOrderID());
					context.startActivity(payIntent);
					break;
				case R.id.send_goods_btn:
					Intent sendIntent = new Intent(context, ActivitySendGoods.class);
					// The send-goods screen receives the whole Order as one extra.
					sendIntent.putExtra("order", order);
					context.startActivity(sendIntent);
					break;
				case R.id.confirm_bid_btn:
					Intent confirmBidIntent = new Intent(context, ActivitySelectBid.class);
					// Bid selection needs only the request and the order ID, not the product.
					confirmBidIntent.putExtra("release", order.getRelease());
					confirmBidIntent.putExtra("orderID", order.getOrderID());
					context.startActivity(confirmBidIntent);
					break;
				case R.id.connect_buyer_btn:
					Intent chatIntent = new Intent(context, ActivityChat.class);
					// The chat opens with the order's buyer as the other user.
					chatIntent.putExtra("user", order.getBuyer());
					context.startActivity(chatIntent);
					break;
			}
		}
	}
	
}

/*
 * Feeds a list view with bids: each row is inflated once, its views are cached in a ViewHolder
 * kept as the row's tag, and the row is rebound from the Bid at that position on every call. The
 * adapter keeps the caller's list rather than a copy, so changes to it show once the caller
 * notifies the adapter.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Bid;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * 投标列表Adapter: each row shows the bidding artist's head and nickname and the bid's one-line
 * offer.
 */
public class BidAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Bid> datas;

	public BidAdapter(Context context, ArrayList<Bid> datas) {
		this.context = context;
		this.datas = datas;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle; otherwise the holder stored in its
		// tag saves the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_bid, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.user_head_img);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.descTv = (TextView) convertView.findViewById(R.id.bid_desc_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bid bid = datas.get(position);
		// Every bid must carry a user, since getUser() is dereferenced here without a check.
		holder.userNameTv.setText(bid.getUser().getNickname());
		holder.descTv.setText(StringUtils.getString(bid.getDesc()));
		UIUtils.displayImage(holder.headImg, StringUtils.getString(bid.getUser().getHeadUrl()), 3);
		return convertView;
	}

	class ViewHolder {
		ImageView headImg;
		TextView userNameTv;
		TextView descTv;
	}
}

/*
 * Binds a list of Release records to list rows. Each row shows the poster's nickname, the price,
 * the need text, the bid count, the deposit state, a type name and the release date. Rows are
 * recycled through a holder kept in the view tag, so view lookups happen only on first inflation.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Release;
import com.evvaria.home.ProductManager;
import com.evvaria.utils.DateUtils;

import java.util.ArrayList;

public class NeedAdatper extends BaseAdapter {

	private Context context;
	private ArrayList<Release> datas;

	public NeedAdatper(Context context, ArrayList<Release> datas) {
		super();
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
		// The position doubles as the id, so an id follows the slot rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Release data = datas.get(position);

		NeedViewHolder holder;

		if (convertView == null) {

			holder = new NeedViewHolder();

			convertView = View.inflate(context, R.layout.item_need, null);

			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.tv_title);

			holder.moneyTextView = (TextView) convertView
					.findViewById(R.id.tv_money);

			holder.needTextView = (TextView) convertView
					.findViewById(R.id.tv_need);

			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_time);

			holder.typeTextView = (TextView) convertView
					.findViewById(R.id.type_tv);

			holder.bidTextView = (TextView) convertView
					.findViewById(R.id.tv_bid);

			holder.priceStateTv = (TextView) convertView
					.findViewById(R.id.price_state_tv);

			convertView.setTag(holder);

		} else {

			holder = (NeedViewHolder) convertView.getTag();
		}

		holder.titleTextView.setText(data.getUser().getNickname());

		// The price gets a yen sign prefix, so a price of 200 shows as "¥200".
		holder.moneyTextView.setText("¥" + data.getPrice());

		holder.needTextView.setText(data.getNeed());
		// The bid count is followed by a fixed suffix text, so 3 bids show as "3" with that text
		// appended.
		holder.bidTextView.setText(data.getBidCount()+"人投标");

		// Order states 0 and 5 get the first label on gray; any other state, such as 1, gets the
		// second label on the title-bar colour. Both branches set text and background, so a
		// recycled row never keeps the previous row's state.
		if (data.getOrderState() == 0 || data.getOrderState() == 5) {
			holder.priceStateTv.setText("未交定金");
			holder.priceStateTv.setBackgroundResource(R.color.gray);
		} else {
			holder.priceStateTv.setText("已交定金");
			holder.priceStateTv
					.setBackgroundResource(R.color.title_bar_background);

		}

		// ProductManager maps the numeric type to the name shown.
		holder.typeTextView.setText(ProductManager.getTypeName(data.getType()));
		// The yyyy-MM-dd pattern shows only the day of release, with no time of day.
		holder.timeTextView.setText(DateUtils.formatTime(
				data.getReleaseTime(), "yyyy-MM-dd"));

		return convertView;
	}

	class NeedViewHolder {
		TextView titleTextView, moneyTextView, needTextView, bidTextView,
				timeTextView, typeTextView, priceStateTv;

	}

}

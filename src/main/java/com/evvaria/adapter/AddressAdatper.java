/*
 * Binds a list of Address records to list rows, showing the receiver, phone number, district plus
 * street address, zip code and a badge for the default address. A flag set at construction picks
 * one of two row styles. In selection mode each row shows a radio button checked from the record's
 * selected state; otherwise it shows an arrow. Rows are recycled through a holder kept in the view
 * tag, so the view lookups run only when a row is first inflated.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Address;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

public class AddressAdatper extends BaseAdapter {

	private Context context;
	private ArrayList<Address> datas;
	/**
	 * getView reads this for every row, so rows drawn before a change keep the old style until the
	 * list is redrawn.
	 */
	boolean isSelectedMode = false;

	public AddressAdatper(Context context, ArrayList<Address> datas,
			boolean isSelectedMode) {
		super();
		this.context = context;
		// The list is held by reference, so changes made to it by the caller appear after
		// notifyDataSetChanged.
		this.datas = datas;
		this.isSelectedMode = isSelectedMode;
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
		// The position doubles as the id, so an id follows the slot rather than the address when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Address data = datas.get(position);

		NeedViewHolder holder;

		if (convertView == null) {

			holder = new NeedViewHolder();

			convertView = View.inflate(context, R.layout.item_address, null);

			holder.usernameTv = (TextView) convertView
					.findViewById(R.id.user_name_tv);

			holder.mobileNumTv = (TextView) convertView
					.findViewById(R.id.mobile_num_tv);

			holder.defaultTv = (TextView) convertView
					.findViewById(R.id.default_tv);

			holder.addressTv = (TextView) convertView
					.findViewById(R.id.address_tv);

			holder.zipcodeTv = (TextView) convertView
					.findViewById(R.id.zipcode_tv);

			holder.arrowImg = (ImageView) convertView
					.findViewById(R.id.select_arr);
			holder.selectRad = (RadioButton) convertView
					.findViewById(R.id.select_rad);

			// Keeping the holder in the tag lets a recycled row skip the findViewById calls in the
			// else branch.
			convertView.setTag(holder);

		} else {

			holder = (NeedViewHolder) convertView.getTag();
		}

		holder.usernameTv.setText(data.getReceiveName());
		holder.mobileNumTv.setText(data.getMobileNum());
		holder.addressTv.setText(data.getDistrict() + " " + data.getAddress());
		holder.zipcodeTv.setText(StringUtils.getString(R.string.zip_code)
				+ ": " + data.getZipCode());

		// Visibility is set in both branches because a recycled row may still show the badge from
		// a default address it displayed before.
		if (data.getIsDefault()) {
			holder.defaultTv.setVisibility(View.VISIBLE);

		} else {
			holder.defaultTv.setVisibility(View.GONE);
		}

		if (isSelectedMode) {

			holder.arrowImg.setVisibility(View.GONE);
			holder.selectRad.setVisibility(View.VISIBLE);
			// The radio only mirrors data.isSelected(). No listener is attached here, so changing
			// the selection means updating the Address and redrawing.
			holder.selectRad.setChecked(data.isSelected());
		} else {
			holder.arrowImg.setVisibility(View.VISIBLE);
			holder.selectRad.setVisibility(View.GONE);
		}
		return convertView;
	}

	class NeedViewHolder {
		TextView usernameTv, mobileNumTv, defaultTv, addressTv, zipcodeTv;
		ImageView arrowImg;
		RadioButton selectRad;
	}

}

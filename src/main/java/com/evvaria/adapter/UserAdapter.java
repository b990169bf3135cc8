/*
 * Binds a list of User objects to item_user rows showing the nickname, a sex icon, the address and
 * an avatar loaded from the user's head URL.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.User;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; getCount and getView read it on every call.
	 */
	private ArrayList<User> datas;

	public UserAdapter(Context context, ArrayList<User> datas) {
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
		// The position serves as the item ID.
		return position;
	}

	/**
	 * Views looked up once per inflated row and kept as the row's tag.
	 */
	class UserViewHolder {
		ImageView imgImageView;
		ImageView selectImageView;
		TextView titleTextView;
		ImageView sexImageView;
		TextView commentCountTextView;
		TextView addressTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = null;
		// Read before the recycle check; the same user fills every view below.
		User user = datas.get(position);
		if (convertView == null) {

			holder = new UserViewHolder();
			convertView = View.inflate(context, R.layout.item_user, null);
			holder.imgImageView = (ImageView) convertView
					.findViewById(R.id.iv_img);
			holder.selectImageView = (ImageView) convertView
					.findViewById(R.id.select_imageView);
			holder.sexImageView = (ImageView) convertView
					.findViewById(R.id.sex_iv_img);

			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.addressTextView = (TextView) convertView
					.findViewById(R.id.address_tv);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		holder.titleTextView.setText(user.getNickname());
		// Sex 0 selects the female icon and every other value the male one, so both branches set
		// an image and a recycled row never keeps the previous user's icon.
		if (user.getSex()==0) {
			holder.sexImageView.setImageResource(R.drawable.ic_female);
		}else {
			holder.sexImageView.setImageResource(R.drawable.ic_male);
		}
		holder.addressTextView.setText(user.getAddress());
		// Called on every bind so each row requests its own user's avatar.
		UIUtils.displayImage(holder.imgImageView,StringUtils.getString(user.getHeadUrl()),3);
		return convertView;
	}
}

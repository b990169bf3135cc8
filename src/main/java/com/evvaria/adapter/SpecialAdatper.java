/*
 * Binds specials to list rows. A ViewHolder in each row's tag keeps the picture and two text
 * views, and every bind loads the special's picture through UIUtils.displayImage and writes its
 * name and description. The list is the caller's own, read anew at each call.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Special;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * 专题列表Adapter: picture, name and description of each special.
 */
public class SpecialAdatper extends BaseAdapter {

	private Context context;
	private ArrayList<Special> datas;

	public SpecialAdatper(Context context, ArrayList<Special> datas) {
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
		// Views are found only when a row is first inflated. A recycled row reuses its holder and
		// has all three views rewritten, so no earlier special shows through.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_special, null);
			holder.specialImg = (ImageView) convertView.findViewById(R.id.special_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.special_name_tv);
			holder.descTv = (TextView) convertView.findViewById(R.id.special_desc_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Special special = datas.get(position);
		// The same address the special's own screen shows its picture from.
		UIUtils.displayImage(holder.specialImg, "http://203.0.113.10/res?f=" + special.getSpecialImg(), 1);
		holder.nameTv.setText(special.getSpecialName());
		// The description is shown as stored, without the unescaping the other adapters apply to
		// user text.
		holder.descTv.setText(special.getSpecialDesc());
		return convertView;
	}

	class ViewHolder {
		ImageView specialImg;
		TextView nameTv;
		TextView descTv;
	}
}

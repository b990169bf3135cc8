/*
 * Binds a list of Product objects to item_user_product rows: upload time formatted by
 * StringUtils.getStandardDate, the home image loaded from the resource URL, the product info text
 * and the view, comment and like counts. notifyData lets the owner trigger a refresh after
 * changing the shared list.
 */
package com.evvaria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * 用户艺术品Adapter
 */
public class UserProductAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes the owner makes to this list appear after notifyData.
	 */
	private ArrayList<Product> datas;

	public UserProductAdapter(Context context,
			ArrayList<Product> datas) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// New rows are inflated without a parent, hence the InflateParams suppression, and their
		// views cached in the tag; recycled rows reuse that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_user_product, null);
			holder.sexImg = (ImageView) convertView.findViewById(R.id.sex_iv_img);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.productImg = (ImageView) convertView.findViewById(R.id.product_img);
			holder.summaryTv = (TextView) convertView.findViewById(R.id.summary_tv);
			holder.viewCountTv = (TextView) convertView.findViewById(R.id.tv_view_count);
			holder.commentCountTv = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.likeCountTv = (TextView) convertView.findViewById(R.id.tv_like_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every shown field is set again on each bind, since a recycled row still holds the
		// previous product's values.
		Product product = datas.get(position);
		String standardDate = StringUtils.getStandardDate(product.getUploadTime());
		holder.timeTv.setText(standardDate);
		// The home image name is appended to the resource URL unchanged.
		UIUtils.displayImage(holder.productImg, "http://203.0.113.10/res?f="+product.getHomeImg(),1);
		holder.summaryTv.setText(product.getProductInfo());
		// Each count becomes text by appending an empty string, so 12 shows as "12".
		holder.viewCountTv.setText(product.getViewCount()+"");
		holder.commentCountTv.setText(product.getCommentCount()+"");
		holder.likeCountTv.setText(product.getLikeCount()+"");
		return convertView;
	}

	class ViewHolder {
		ImageView sexImg;
		TextView timeTv;
		ImageView productImg;
		TextView summaryTv;
		TextView viewCountTv;
		TextView commentCountTv;
		TextView likeCountTv;
	}
	/**
	 * Only forwards to notifyDataSetChanged, which makes the attached list call getCount and
	 * getView again.
	 */
	public void notifyData(){
		notifyDataSetChanged();
	}
}

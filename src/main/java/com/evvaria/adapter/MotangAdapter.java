/*
 * Lists products as feed posts. Each row shows the poster's avatar, nickname and sex icon, the
 * upload time, the product summary, the view, comment and like counts, and a non-scrolling grid of
 * the product's images. For every row, getView builds a fresh list of full image URLs, a fresh
 * grid adapter and a click listener. The listener opens ActivityPhoto with the product id, the
 * tapped index and that URL list. notifyData reads the read_model preference and then redraws
 * every row.
 */
package com.evvaria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Image;
import com.evvaria.bean.Product;
import com.evvaria.upload.ActivityPhoto;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.NoScrollGridView;

import java.util.ArrayList;

public class MotangAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Product> datas;

	public MotangAdapter(Context context, ArrayList<Product> datas) {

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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The inflater is fetched on each call but used only when a new row must be inflated.
		LayoutInflater inflater = LayoutInflater.from(context);

		if (convertView == null) {
			holder = new ViewHolder();

			// The row is inflated with a null parent; the SuppressLint annotation on getView
			// silences the lint warning for that.
			convertView = inflater.inflate(R.layout.item_motang, null);

			holder.headImg = (ImageView) convertView
					.findViewById(R.id.user_head_img);
			holder.userNameTv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.sexImg = (ImageView) convertView
					.findViewById(R.id.sex_iv_img);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.summaryTv = (TextView) convertView
					.findViewById(R.id.summary_tv);
			holder.imagesGv = (NoScrollGridView) convertView
					.findViewById(R.id.noScrollgridview);

			holder.viewCountTv = (TextView) convertView
					.findViewById(R.id.tv_view_count);
			holder.commentCountTv = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			holder.likeCountTv = (TextView) convertView
					.findViewById(R.id.tv_like_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Product product = datas.get(position);

		// Built anew on each binding and captured by the click listener. A recycled row gets a new
		// listener that replaces the old one, so a tap always sends the URLs of the product
		// currently shown.
		final ArrayList<String> urlList = new ArrayList<String>();

		for (Image image : product.getImageList()) {
			// Each stored path is appended to a fixed resource prefix, so entry i of urlList
			// matches image i in the grid.
			urlList.add("http://203.0.113.10/res?f=" + image.imgPath);
		}

		// 显示头像
		String headUri = StringUtils.getString(product.getUser().getHeadUrl());
		UIUtils.displayImage(holder.headImg, headUri, 3);

		// 显示用户名
		holder.userNameTv.setText(product.getUser().getNickname());

		// Only 1 shows the male icon; 0, 2 or any other value falls through to female.
		if (product.getUser().getSex() == 1) {
			holder.sexImg.setImageResource(R.drawable.ic_male);
		} else {// 默认为女
			holder.sexImg.setImageResource(R.drawable.ic_female);
		}

		// 记录日期

		String timeStr = StringUtils.getStandardDate(product.getUploadTime());
		holder.timeTv.setText(timeStr);

		// 加载商品简介
		holder.summaryTv.setText(product.getProductInfo());

		// The transparent selector removes the grid's default highlight when an image is tapped.
		holder.imagesGv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		holder.imagesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				Intent intent = new Intent(context, ActivityPhoto.class);
				intent.putExtra("showID", product.getId());
				// The tapped grid position is sent as the index. It lines up with urlList because
				// both follow the order of getImageList.
				intent.putExtra("index", position);

				intent.putExtra("urllist", urlList);
				context.startActivity(intent);

			}
		});

		// A new grid adapter on each binding keeps a recycled row from showing the previous
		// product's images.
		MotangGridAdapter gridAdapter = new MotangGridAdapter(context,
				product.getImageList());

		holder.imagesGv.setAdapter(gridAdapter);

		// Concatenating with "" turns each count into text, so setText shows the number instead of
		// treating it as a string resource id.
		holder.viewCountTv.setText(product.getViewCount() + "");
		holder.commentCountTv.setText(product.getCommentCount() + "");
		holder.likeCountTv.setText(product.getLikeCount() + "");

		return convertView;
	}

	int read_model;

	public void notifyData() {
		// The stored value defaults to 1 when it is unset. It is saved in read_model before every
		// row is rebound.
		read_model = SharePrefUtil.getInt(context,
				"read_model", 1);

		notifyDataSetChanged();
	}

	class ViewHolder {

		ImageView headImg;
		TextView userNameTv;
		ImageView sexImg;

		TextView timeTv;
		TextView summaryTv;
		NoScrollGridView imagesGv;

		TextView viewCountTv, commentCountTv, likeCountTv;
	}
}

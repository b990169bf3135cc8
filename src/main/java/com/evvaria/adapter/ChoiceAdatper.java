/*
 * Binds a list of chosen works to rows. The first time a row is built, its four views are found
 * and cached in a ViewHolder set as the tag; every call then fills the picture, name, writer line
 * and price from the Product at that position. The picture is loaded from the server's resource
 * path, with the product's homeImg appended as the f parameter.
 */
package com.evvaria.adapter;

import android.content.Context;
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
 * 精选作品Adapter: picture, name, writer and price of each chosen work.
 */
public class ChoiceAdatper extends BaseAdapter {

	private Context context;
	private ArrayList<Product> datas;

	public ChoiceAdatper(Context context, ArrayList<Product> datas) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_choice, null);
			holder.productImg = (ImageView) convertView.findViewById(R.id.product_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
			holder.writerTv = (TextView) convertView.findViewById(R.id.writer_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = datas.get(position);
		UIUtils.displayImage(holder.productImg, "http://203.0.113.1/res?f=" + product.getHomeImg(), 1);
		holder.nameTv.setText(product.getProductName());
		// The writer line joins the localized R.string.writter label, a colon and a space, and the
		// writer name; a writer name X gives the label followed by ": X".
		holder.writerTv.setText(StringUtils.getString(R.string.writter) + ": "
				+ StringUtils.getString(product.getWriterName()));
		// String concatenation gives ¥ followed by getPrice()'s string form, so a price of 120
		// shows as ¥120.
		holder.priceTv.setText("¥" + product.getPrice());
		return convertView;
	}

	class ViewHolder {
		ImageView productImg;
		TextView nameTv;
		TextView writerTv;
		TextView priceTv;
	}
}

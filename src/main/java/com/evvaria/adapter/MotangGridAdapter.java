/*
 * Fills a fixed grid with a post's pictures. Each cell is one ImageView, inflated once and kept as
 * the cell's own tag, and each bind asks UIUtils.displayImage to load the picture from the
 * resource server with the image's imgPath as the f parameter.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvaria.R;
import com.evvaria.bean.Image;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * The pictures of one motang post, in the post's grid.
 */
public class MotangGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Image> datas;

	public MotangGridAdapter(Context context, ArrayList<Image> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// There is no add cell here: the grid has exactly as many cells as pictures, so an empty
		// list shows nothing.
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
		ImageView img;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_grid_image, null);
			img = (ImageView) convertView.findViewById(R.id.grid_img);
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		// The same address MotangAdapter hands to the photo viewer for this picture.
		UIUtils.displayImage(img, "http://203.0.113.10/res?f=" + datas.get(position).imgPath, 2);
		return convertView;
	}
}

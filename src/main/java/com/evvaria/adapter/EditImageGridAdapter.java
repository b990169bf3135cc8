/*
 * Backs an image grid whose cells all share one layout. The editable flag decides whether getCount
 * adds a trailing add cell, and getItem returns null for that extra position. update swaps in a
 * new list and notifies the grid, which then asks again for the count and the views.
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
 * Picture grid. When editable, one more cell follows the pictures, at position == size: the "add"
 * cell.
 */
public class EditImageGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Image> datas;
	private boolean editable;

	public EditImageGridAdapter(Context context, ArrayList<Image> datas, boolean editable) {
		this.context = context;
		this.datas = datas;
		this.editable = editable;
	}

	/**
	 * Shows the given list (the caller may hand a new list object) and redraws the grid.
	 */
	public void update(ArrayList<Image> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With three images, editable gives 4 cells (positions 0 to 3, where 3 is the add cell)
		// and non-editable gives 3, so position == size is reached only when editable.
		return editable ? datas.size() + 1 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position < datas.size() ? datas.get(position) : null;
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
			// The ImageView itself is the tag, since the cell has no other view to cache.
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		// The add picture goes through the loader too, so that a load still running for a picture
		// this recycled cell showed before cannot draw over it.
		if (position == datas.size()) {
			UIUtils.displayImage(img, "drawable://" + R.drawable.icon_addpic_unfocused, 2);
		} else {
			UIUtils.displayImage(img, "http://203.0.113.1/res?f=" + datas.get(position).imgPath, 2);
		}
		return convertView;
	}
}

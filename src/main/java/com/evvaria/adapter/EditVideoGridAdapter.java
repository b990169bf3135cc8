/*
 * Backs the video grid of a work, which is always one cell longer than the list. Each video cell
 * shows only the last segment of its path, and the final cell shows the add icon with an empty
 * name. update replaces the list and notifies the grid, and getItem gives null for the add cell.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.list.VideoList;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

/**
 * Video grid of a work: a cell per video (its file name) and, at position == size, the "add" cell.
 */
public class EditVideoGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<VideoList.Video> datas;

	public EditVideoGridAdapter(Context context, ArrayList<VideoList.Video> datas) {
		this.context = context;
		this.datas = datas;
	}

	/**
	 * Shows the given list (the caller may hand a new list object) and redraws the grid.
	 */
	public void update(ArrayList<VideoList.Video> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty list still yields one cell: the add cell at position 0.
		return datas.size() + 1;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_grid_video, null);
			holder.img = (ImageView) convertView.findViewById(R.id.grid_video_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.video_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == datas.size()) {
			holder.img.setImageResource(R.drawable.icon_addpic_unfocused);
			// The name is cleared because a recycled video cell could still hold a file name.
			holder.nameTv.setText("");
		} else {
			// A path such as "video/a1.mp4" shows as "a1.mp4".
			String path = StringUtils.getString(datas.get(position).getVideoPath());
			// No thumbnail is loaded for a video; the image is cleared so that a recycled add
			// cell's icon does not stay.
			holder.img.setImageDrawable(null);
			// When the path has no slash, lastIndexOf gives -1, so the whole path shows.
			holder.nameTv.setText(path.substring(path.lastIndexOf('/') + 1));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView nameTv;
	}
}

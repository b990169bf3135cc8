/*
 * Binds the user's videos to rows. A ViewHolder in each row's tag keeps the name and the check
 * box, and each bind shows the last part of the video path and mirrors the Video's isSelected flag
 * in the box. update takes the list again after a selection has changed and notifies the view, so
 * every row is rebound.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.list.VideoList;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

/**
 * 我的视频Adapter: each video's file name, and a check on the videos selected to be added to a
 * work.
 */
public class MyVideoAdatper extends BaseAdapter {

	private Context context;
	private ArrayList<VideoList.Video> datas;

	public MyVideoAdatper(Context context, ArrayList<VideoList.Video> datas) {
		this.context = context;
		this.datas = datas;
	}

	/**
	 * Shows the given list and redraws the rows (after a selection changed).
	 */
	public void update(ArrayList<VideoList.Video> datas) {
		this.datas = datas;
		notifyDataSetChanged();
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
			convertView = View.inflate(context, R.layout.item_my_video, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.video_name_tv);
			holder.selectCb = (CheckBox) convertView.findViewById(R.id.select_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoList.Video video = datas.get(position);
		// A path such as "video/a1.mp4" shows as "a1.mp4".
		String path = StringUtils.getString(video.getVideoPath());
		// When the path has no slash, lastIndexOf gives -1, so the whole path is shown.
		holder.nameTv.setText(path.substring(path.lastIndexOf('/') + 1));
		// This is set on every bind because rows are recycled: a selected video shows a ticked
		// box, and an unselected one shows no box at all.
		holder.selectCb.setChecked(video.isSelected());
		holder.selectCb.setVisibility(video.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView nameTv;
		CheckBox selectCb;
	}
}

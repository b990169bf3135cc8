/*
 * Binds comments to rows through a ViewHolder cached in each row's tag. Every call fills in the
 * commenter's name, the creation time as formatted by StringUtils.getStandardDate, and the comment
 * text after StringUtils.unicodeToString has turned its escapes back into characters.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Comment;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

/**
 * 评论Adapter: who commented, when, and the comment, which is stored escaped (\\uXXXX) and shown
 * unescaped.
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Comment> datas;

	public CommentAdapter(Context context, ArrayList<Comment> datas) {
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
		// Views are looked up only when a new row is inflated. A recycled row reuses its holder,
		// and all three texts are overwritten, so nothing from its old comment remains.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_comment, null);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.commentTv = (TextView) convertView.findViewById(R.id.comment_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position comes from the list view and lies in 0..getCount()-1, which is inside datas.
		Comment comment = datas.get(position);
		holder.userNameTv.setText(comment.getUserName());
		holder.timeTv.setText(StringUtils.getStandardDate(comment.getCreateTime()));
		holder.commentTv.setText(StringUtils.unicodeToString(comment.getComment()));
		return convertView;
	}

	class ViewHolder {
		TextView userNameTv;
		TextView timeTv;
		TextView commentTv;
	}
}

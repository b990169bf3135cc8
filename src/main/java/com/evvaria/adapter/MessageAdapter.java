/*
 * Binds board messages to rows. A ViewHolder in each row's tag keeps the two text views, and each
 * call sets the author's name and the message text, passed through StringUtils.unicodeToString to
 * turn its escapes back into characters.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.UserMessage;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

/**
 * 留言Adapter: who left the message and the message, which is stored escaped (\\uXXXX) and shown
 * unescaped.
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserMessage> datas;

	public MessageAdapter(Context context, ArrayList<UserMessage> datas) {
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
		// A new row is inflated and its views are looked up once. A recycled row brings its
		// holder, and both texts are overwritten, so no earlier message shows through.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_message, null);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.messageTv = (TextView) convertView.findViewById(R.id.message_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// datas is the caller's list, read as it stands on each call.
		UserMessage msg = datas.get(position);
		holder.userNameTv.setText(msg.getMsgUserName());
		holder.messageTv.setText(StringUtils.unicodeToString(msg.getMessage()));
		return convertView;
	}

	class ViewHolder {
		TextView userNameTv;
		TextView messageTv;
	}
}

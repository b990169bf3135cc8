/*
 * Binds chat messages to rows: each row holds a timestamp and two bubbles, and the bubble that
 * carries the text is chosen per message by comparing its senderID with the logged-in user's id
 * from LoginManager. Rows are recycled through a ViewHolder in the tag, so every bind sets both
 * bubbles' visibility and the text anew.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.ChatMessage;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.DateUtils;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

/**
 * 聊天消息Adapter: a message sent by the logged-in user shows on the right, the other's on the
 * left. The text arrives escaped (\\uXXXX) and is shown unescaped.
 */
public class ChatMessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChatMessage> datas;

	public ChatMessageAdapter(Context context, ArrayList<ChatMessage> datas) {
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
			convertView = View.inflate(context, R.layout.item_chat_message, null);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.otherMsgTv = (TextView) convertView.findViewById(R.id.other_msg_tv);
			holder.myMsgTv = (TextView) convertView.findViewById(R.id.my_msg_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatMessage msg = datas.get(position);
		// Requires a logged-in user, since getUser() is dereferenced here. An id equal to senderID
		// puts the text in myMsgTv; for example, senderID 7 with user id 7 shows on the right, and
		// any other id shows on the left.
		boolean isMine = msg.getSenderID() == LoginManager.getInstance().getUser().getId();
		// One bubble shows the text and the other hides, on every bind, since rows are recycled.
		TextView shown = isMine ? holder.myMsgTv : holder.otherMsgTv;
		TextView hidden = isMine ? holder.otherMsgTv : holder.myMsgTv;
		shown.setVisibility(View.VISIBLE);
		shown.setText(StringUtils.unicodeToString(msg.getMessage()));
		hidden.setVisibility(View.GONE);
		// The time is rewritten on every bind, so a recycled row never keeps the previous
		// message's time.
		holder.timeTv.setText(DateUtils.formatTime(msg.getSendTime(), null));
		return convertView;
	}

	class ViewHolder {
		TextView timeTv;
		TextView otherMsgTv;
		TextView myMsgTv;
	}
}

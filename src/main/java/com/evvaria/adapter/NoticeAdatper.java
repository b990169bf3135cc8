/*
 * Binds notices to rows. A ViewHolder in each row's tag keeps the type and content views; the type
 * label is picked from a string resource by opType, and the content is param4 with its escapes
 * turned back into characters. Each call rebinds the whole row, so recycling leaves nothing from
 * an earlier notice.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Notice;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

/**
 * 通知Adapter: what happened, by opType (1 a message on one's board, 2 a comment on one's work,
 * 4 a message on one's custom need, 5 a chat message), and the text that came with it in param4,
 * stored escaped (\\uXXXX) and shown unescaped.
 */
public class NoticeAdatper extends BaseAdapter {

	private Context context;
	private ArrayList<Notice> datas;

	public NoticeAdatper(Context context, ArrayList<Notice> datas) {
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
			convertView = View.inflate(context, R.layout.item_notice, null);
			holder.typeTv = (TextView) convertView.findViewById(R.id.notice_type_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.notice_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice notice = datas.get(position);
		int typeRes;
		// Any opType outside 1, 2, 4 and 5, including 3 or 0, falls to the generic
		// notice_type_other label.
		switch (notice.getOpType()) {
		case 1:
			typeRes = R.string.notice_type_user;
			break;
		case 2:
			typeRes = R.string.notice_type_product;
			break;
		case 4:
			typeRes = R.string.notice_type_need;
			break;
		case 5:
			typeRes = R.string.notice_type_chat;
			break;
		default:
			typeRes = R.string.notice_type_other;
			break;
		}
		// setText with an int treats it as a string resource id, so the label follows the app's
		// current language.
		holder.typeTv.setText(typeRes);
		holder.contentTv.setText(StringUtils.unicodeToString(notice.getParam4()));
		return convertView;
	}

	class ViewHolder {
		TextView typeTv;
		TextView contentTv;
	}
}

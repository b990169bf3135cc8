package com.evvaria.discovery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvaria.R;

/**
 * 附近服务的服务类型筛选: 全部("-1") 或四种服务类型之一("0".."3")
 */
public class ViewServiceType extends ListView implements ViewBaseAction {

	private static final String[] VALUES = { "-1", "0", "1", "2", "3" };
	private final String[] texts;
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		void getValue(String value, String showText);
	}

	public ViewServiceType(Context context) {
		super(context);
		texts = new String[] { context.getString(R.string.all_service_type), context.getString(R.string.service_type1),
				context.getString(R.string.service_type2), context.getString(R.string.service_type3),
				context.getString(R.string.service_type4) };
		setBackgroundResource(R.color.white);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, texts));
		setItemChecked(0, true);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(VALUES[position], texts[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	// 展开时显示当前的选择
	@Override
	public void show() {
		setSelection(getCheckedItemPosition());
	}

	// 收起时无需处理
	@Override
	public void hide() {
	}
}

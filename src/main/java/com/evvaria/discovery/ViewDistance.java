package com.evvaria.discovery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvaria.R;

/**
 * 附近服务的距离筛选: 搜索半径(米)
 */
public class ViewDistance extends ListView implements ViewBaseAction {

	// 与 R.array.distance_labels 一一对应; 100000 即不限, 是附近服务默认的半径
	private static final String[] VALUES = { "1000", "3000", "5000", "10000", "100000" };
	private final String[] texts;
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		void getValue(String value, String showText);
	}

	public ViewDistance(Context context) {
		super(context);
		texts = context.getResources().getStringArray(R.array.distance_labels);
		setBackgroundResource(R.color.white);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, texts));
		setItemChecked(VALUES.length - 1, true);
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

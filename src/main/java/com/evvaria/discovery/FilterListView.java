/*
 * A single-choice list built from parallel arrays of values and display texts. Tapping row n
 * passes values[n] and texts[n] to the listener, and show scrolls to the checked row. ViewDistance
 * and ViewServiceType only supply the arrays and the starting index.
 */
package com.evvaria.discovery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvaria.R;

/**
 * 附近服务的一个筛选列表: 选中一项时交出它的值和显示文字
 */
class FilterListView extends ListView implements ViewBaseAction {

	/**
	 * Null until set; taps before that only move the check mark.
	 */
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		void getValue(String value, String showText);
	}

	FilterListView(Context context, final String[] values, final String[] texts, int checked) {
		super(context);
		setBackgroundResource(R.color.white);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, texts));
		// checked is an adapter position: ViewDistance passes its last row, ViewServiceType passes
		// 0.
		setItemChecked(checked, true);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// position indexes both arrays, so values must be at least as long as texts.
					mOnSelectListener.getValue(values[position], texts[position]);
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

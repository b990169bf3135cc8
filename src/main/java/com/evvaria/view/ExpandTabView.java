/*
 * tabs and popups are parallel lists that share an index, and openIndex names the popup that is
 * showing, or -1 for none. Every tab click first closes whatever is open through onPressBack, so
 * at most one popup shows at a time. setValue rebuilds both lists from scratch and needs views to
 * hold at least as many entries as titles.
 */
package com.evvaria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvaria.discovery.ViewBaseAction;
import com.evvaria.utils.CommonUtil;

import java.util.ArrayList;

/**
 * A row of filter tabs. Tapping a tab opens its view in a drop-down below the row (closing any
 * other); tapping it again, or onPressBack, closes it. Views implementing ViewBaseAction are told
 * when they are shown and hidden.
 */
public class ExpandTabView extends LinearLayout {

	private final ArrayList<TextView> tabs = new ArrayList<TextView>();
	private final ArrayList<PopupWindow> popups = new ArrayList<PopupWindow>();
	private int openIndex = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setValue(ArrayList<String> titles, ArrayList<View> views) {
		removeAllViews();
		tabs.clear();
		popups.clear();
		int pad = CommonUtil.dip2px(getContext(), 8);
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			tab.setTextColor(Color.DKGRAY);
			tab.setPadding(0, pad, 0, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read before onPressBack resets openIndex, so clicking the open tab only
					// closes it.
					boolean wasOpen = openIndex == index;
					onPressBack();
					if (!wasOpen) {
						open(index);
					}
				}
			});
			// Width 0 with weight 1 makes all tabs share the row equally.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);
			PopupWindow popup = new PopupWindow(views.get(i), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popups.add(popup);
		}
	}

	private void open(int index) {
		openIndex = index;
		// Highlight colour; onPressBack restores DKGRAY, the colour setValue gives every tab.
		tabs.get(index).setTextColor(Color.rgb(0xD0, 0x40, 0x30));
		View view = popups.get(index).getContentView();
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		// Anchored to the whole row, so every popup drops from the row's left edge at full width.
		popups.get(index).showAsDropDown(this);
	}

	/** Closes the open drop-down; returns false if none was open. */
	public boolean onPressBack() {
		// Returning false lets a caller fall back to its own back handling.
		if (openIndex < 0) {
			return false;
		}
		tabs.get(openIndex).setTextColor(Color.DKGRAY);
		popups.get(openIndex).dismiss();
		View view = popups.get(openIndex).getContentView();
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).hide();
		}
		openIndex = -1;
		return true;
	}

	public String getTitle(int position) {
		// position must be an index from the last setValue.
		return tabs.get(position).getText().toString();
	}

	public void setTitle(String title, int position) {
		tabs.get(position).setText(title);
	}
}

/*
 * Constructing this menu shows it at once at the bottom of parent's window. Any button press
 * closes it, and only the release button goes on to open ActivityRelease from the given context.
 */
package com.evvaria.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvaria.R;
import com.evvaria.custom.ActivityRelease;

/**
 * 主界面 "+" 的弹出菜单: 发布定制
 */
public class UploadPopWindow extends PopupWindow implements View.OnClickListener {

	private Context context;

	public UploadPopWindow(Context context, View parent) {
		super(View.inflate(context, R.layout.popup_upload, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		getContentView().findViewById(R.id.release_need_btn).setOnClickListener(this);
		getContentView().findViewById(R.id.cancel_btn).setOnClickListener(this);
		// A background lets a touch outside the menu close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any other view, meaning the cancel button, only closes the menu.
		if (v.getId() == R.id.release_need_btn) {
			context.startActivity(new Intent(context, ActivityRelease.class));
		}
	}
}

/*
 * Shows a bottom menu for taking a photo or picking one from the gallery, then launches the
 * matching system activity for a result in the owning activity. Both requests carry a fresh
 * MediaStore Uri from PhotoManager as the output. The activity finds the picture there whichever
 * button was used, and the request code, 1 or 2, tells it which.
 */
package com.evvaria.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvaria.R;

/**
 * 选择图片的弹出菜单: 拍照或从相册选择. 图片写入 PhotoManager.getPhotoUri() 的位置,
 * 结果回到该 Activity 的 onActivityResult
 */
public class PopupWindows extends PopupWindow implements View.OnClickListener {

	private static final int TAKE_PICTURE = 1;
	private static final int CHOOSE_PICTURE = 2;

	private Activity activity;

	public PopupWindows(Context context, View parent) {
		super(View.inflate(context, R.layout.popup_photo, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// context must be an Activity: results go back to its onActivityResult, and the cast fails
		// otherwise.
		activity = (Activity) context;
		getContentView().findViewById(R.id.take_photo_btn).setOnClickListener(this);
		getContentView().findViewById(R.id.choose_photo_btn).setOnClickListener(this);
		getContentView().findViewById(R.id.cancel_btn).setOnClickListener(this);
		// A background lets a touch outside the menu close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Constructing the window also shows it at the bottom of parent's window, so callers need
		// no separate show call.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed first for every button, so cancel needs nothing beyond the return
		// below.
		dismiss();
		Intent intent;
		int requestCode;
		if (v.getId() == R.id.take_photo_btn) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			requestCode = TAKE_PICTURE;
		} else if (v.getId() == R.id.choose_photo_btn) {
			// With "crop" the gallery writes the chosen picture to the output Uri, where the
			// screens read it back (they do not read the result's data).
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.putExtra("crop", "true");
			requestCode = CHOOSE_PICTURE;
		} else {
			return;
		}
		// The Uri is created only after a button has chosen camera or gallery. A cancel therefore
		// leaves PhotoManager's last Uri as it was.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoManager.getInstance().newPhotoUri(activity));
		activity.startActivityForResult(intent, requestCode);
	}
}

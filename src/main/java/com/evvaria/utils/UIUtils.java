/*
 * Static helpers for three UI jobs. They show a remote image through the shared Universal Image
 * Loader singleton, show a short toast, and ask for confirmation in a dialog whose OK answer comes
 * back as a Handler message. Every confirm overload passes into the five-argument form, which
 * fills in a default title and message. The image helper sets up the loader on its first use, so
 * no separate setup call is needed.
 */
package com.evvaria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvaria.bean.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载, 提示, 确认对话框
 */
public class UIUtils {

	/** the screen width in pixels */
	public static int SCREEN_WIDHT = Resources.getSystem().getDisplayMetrics().widthPixels;

	/** what the confirm dialogs send their handler on OK */
	public static final int CONFIRM = 9999;

	/**
	 * mode: 3 a user's head, 2 a product or shop picture, 1 a special or product-list image; it picks
	 * the colour shown while loading and for a missing picture.
	 */
	public static void displayImage(ImageView view, String url, int mode) {
		displayImage(view, url, mode, null);
	}

	public static void displayImage(ImageView view, String url, int mode, ImageLoadingListener listener) {
		ImageLoader loader = ImageLoader.getInstance();
		// The first call sets up the singleton with the default configuration, built from the
		// application context rather than the view's Activity.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		// One drawable serves for loading, an empty URL and a failure. Mode 3 gets the darkest
		// shade, mode 2 a lighter one, and every other mode the lightest.
		ColorDrawable placeholder = new ColorDrawable(mode == 3 ? 0xFFBDBDBD : mode == 2 ? 0xFFE0E0E0 : 0xFFF2F2F2);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
				.build();
		// listener is null when this is reached through the three-argument overload.
		loader.displayImage(url, view, options, listener);
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks to confirm a deletion; OK sends handler the message 9999.
	 */
	public static void showConfirmDialog(Context context, Handler handler) {
		showConfirmDialog(context, handler, null, "提示", "确定删除吗？");
	}

	/**
	 * As above, the order as the message's obj.
	 */
	public static void showConfirmDialog(Context context, Handler handler, Order order) {
		showConfirmDialog(context, handler, order, "提示", "确定删除吗？");
	}

	public static void showConfirmDialog(Context context, Handler handler, String message) {
		showConfirmDialog(context, handler, null, "提示", message);
	}

	public static void showConfirmDialog(Context context, final Handler handler, final Order order, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// order travels as the message's obj and is null from the overloads that
						// take none. Cancel has a null listener, so it only closes the dialog and
						// sends nothing.
						handler.obtainMessage(CONFIRM, order).sendToTarget();
					}
				}).setNegativeButton("取消", null).show();
	}
}

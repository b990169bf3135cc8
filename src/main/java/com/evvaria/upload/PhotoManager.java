/*
 * Holds the app-wide state of one picture flow. This covers the model (which kind of picture is
 * being added), the product id, the MediaStore Uri the camera or gallery writes to, and the
 * cropped head and shop-main bitmaps. handleTakePhoto acts on the model, so the model must be set
 * before the picture comes back. The state lives on the single instance until setModel, clearModel
 * or a setter replaces it.
 */
package com.evvaria.upload;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.evvaria.bean.Image;
import com.evvaria.clip.ClipActivity;
import com.evvaria.utils.Bimp;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片管理 (单例): 照片的用途 (model: 1 定制需求图片, 2 作品图片, 3 头像, 4 店铺主图, 5 店铺相册),
 * 拍照或相册写入的图片 Uri, 裁剪后的头像与店铺主图
 */
public class PhotoManager {

	private static PhotoManager instance;

	private int model;
	private int productID;
	private Uri photoUri;
	/** the picture ClipActivity crops (head and shop-picture models) */
	private String photoPath;
	private Bitmap headBitmap;
	private Bitmap shopMainBitmap;

	public static PhotoManager getInstance() {
		// The instance is created on first use and kept for the life of the process, so the model
		// and the bitmaps outlive the screen that set them.
		if (instance == null) {
			instance = new PhotoManager();
		}
		return instance;
	}

	public void setModel(int model) {
		// A plain model carries no product, so productID drops to 0.
		setModel(model, 0, null);
	}

	/**
	 * images: the pictures the product or album already has; their screens upload the new one
	 * themselves, so only the model and the product id are kept.
	 */
	public void setModel(int model, int productID, ArrayList<Image> images) {
		this.model = model;
		this.productID = productID;
	}

	public void clearModel() {
		// Model 0 matches no branch in handleTakePhoto, so a picture result that arrives after
		// clearing is ignored.
		setModel(0);
	}

	public int getProductID() {
		return productID;
	}

	public boolean isHeadModel() {
		return model == 3;
	}

	public boolean isShopMainModel() {
		return model == 4;
	}

	/**
	 * A new MediaStore row for the camera or the album to write the picture into: the screens read
	 * the picture's path back from getPhotoUri() in onActivityResult.
	 */
	Uri newPhotoUri(Context context) {
		// Each call inserts a new empty row and replaces the stored Uri. Only the latest request's
		// Uri can be read back.
		photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		return photoUri;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	/**
	 * A picture taken or chosen at path: a need's picture joins Bimp.drr (at most 9; the release
	 * screen makes the bitmaps), a head or shop picture goes to ClipActivity to be cropped and
	 * uploaded. A cancel or a missing file changes nothing.
	 */
	public void handleTakePhoto(int requestCode, int resultCode, String path, Activity activity) {
		if (resultCode != Activity.RESULT_OK || path == null || !new File(path).isFile())
			return;
		// Models 0, 2 and 5 match neither branch and change nothing here.
		if (model == 1) {
			// Example: with nine paths already in Bimp.drr, a tenth picture is dropped without
			// notice.
			if (Bimp.drr.size() < 9)
				Bimp.drr.add(path);
		} else if (model == 3 || model == 4) {
			// ClipActivity reads this through getPhotoPath(), so the path is set before the
			// activity starts.
			photoPath = path;
			activity.startActivity(new Intent(activity, ClipActivity.class));
		}
	}

	public Bitmap getHeadBitmap() {
		return headBitmap;
	}

	/**
	 * The cropped results stay here for the screens to pick up until a later call replaces them.
	 */
	public void setHeadBitmap(Bitmap headBitmap) {
		this.headBitmap = headBitmap;
	}

	public Bitmap getShopMainBitmap() {
		return shopMainBitmap;
	}

	public void setShopMainBitmap(Bitmap shopMainBitmap) {
		this.shopMainBitmap = shopMainBitmap;
	}
}

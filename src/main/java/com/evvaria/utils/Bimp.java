/*
 * Holds static lists of the pictures being picked, shared between screens. It also decodes a
 * picture file shrunk to fit 1000 by 1000 pixels.
 */
package com.evvaria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片: 路径 drr, 已缩小的位图 bmp, max = 已处理到的 drr 序号
 */
public class Bimp {

	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * The picture at path, decoded at half size as often as needed to fit 1000 x 1000 pixels.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (!new File(path).isFile())
			throw new FileNotFoundException(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so no pixels are loaded yet.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Example: a 3000 x 2000 picture tries 2 (1500 x 1000, still too wide), then 4, and
		// decodes at 750 x 500.
		while (options.outWidth / options.inSampleSize > 1000 || options.outHeight / options.inSampleSize > 1000)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

/*
 * Writes bitmaps into a scratch folder under the cache before upload, and empties that folder
 * afterwards.
 */
package com.evvaria.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前图片的临时目录
 */
public class FileUtil {

	/** the temporary upload directory (in the app's cache), ending in "/" */
	public static String SD_UPLOAD_TEMP_PATH = StringUtils.context.getCacheDir().getPath() + "/upload_temp/";

	/**
	 * Writes bm to SD_UPLOAD_TEMP_PATH + name + "." + ext, as PNG for "png", else as JPEG; a null bm
	 * writes nothing.
	 */
	public static void saveBitmap(Bitmap bm, String name, String ext) {
		if (bm == null)
			return;
		// The folder is made on every save in case it does not exist yet.
		new File(SD_UPLOAD_TEMP_PATH).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(SD_UPLOAD_TEMP_PATH + name + "." + ext);
			bm.compress(ext.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteTempDir() {
		// Only the files directly inside are deleted and the folder itself stays. A missing folder
		// gives null and nothing happens.
		File[] files = new File(SD_UPLOAD_TEMP_PATH).listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}

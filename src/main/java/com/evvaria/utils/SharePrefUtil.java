/*
 * Wraps one private preferences file for strings, ints and whole objects. Objects go through Java
 * serialization and Base64 so they fit in a string entry.
 */
package com.evvaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地保存的设置与对象 (SharedPreferences)
 */
public class SharePrefUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("evvaria", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when the call returns.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * The object saveObj kept under key, null when there is none or it cannot be read back.
	 */
	public static Object getObj(Context context, String key) {
		String saved = prefs(context).getString(key, null);
		if (saved == null)
			return null;
		try {
			// The saved class must still match the stored bytes. A changed or removed class ends
			// in the catch and gives null.
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT))).readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keeps a Serializable object (Base64 of its serialized form).
	 */
	public static void saveObj(Context context, String key, Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			saveString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			// An object that is not Serializable fails here with an unchecked exception, and
			// nothing is saved.
			throw new IllegalArgumentException(e);
		}
	}

	public static void clear(Context context) {
		// Removes every key in the file, saved objects included.
		prefs(context).edit().clear().commit();
	}
}

/*
 * Builds a place table from a bundled text resource and answers name lookups one level at a time.
 * SQLiteOpenHelper runs onCreate only while the database file does not exist yet, so the resource
 * is read once. getNames reaches the database through getReadableDatabase, and that call triggers
 * the first fill.
 */
package com.evvaria.place.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The place database: table place(province, city, district), filled once from the raw resource
 * dbResources, one "province,city,district" line each, kept as dbname in the Context's databases
 * folder (so apppackage, the app's package, is not needed to find it).
 */
public class BaseDBManager extends SQLiteOpenHelper {

	private static final String[] LEVELS = { "province", "city", "district" };
	private Context context;
	private int dbResources;

	public BaseDBManager(Context context, String dbname, String apppackage, int dbResources) {
		super(context, dbname, null, 1);
		this.context = context;
		this.dbResources = dbResources;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE place (province TEXT, city TEXT, district TEXT)");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(dbResources), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] place = line.split(",");
				// Lines that do not split into exactly three parts are skipped rather than
				// inserted, such as a blank line or a name holding a comma.
				if (place.length == 3) {
					db.execSQL("INSERT INTO place VALUES (?, ?, ?)", place);
				}
			}
			in.close();
		} catch (IOException e) {
			// A read failure leaves onCreate as an unchecked exception. It therefore comes out of
			// whichever getReadableDatabase call opened the database.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The names one level below parents, in file order: no parent gives the provinces, a province its
	 * cities, a province and a city their districts.
	 */
	public ArrayList<String> getNames(String... parents) {
		// parents.length picks the column: none selects province, one selects city, two selects
		// district. More than two would index past LEVELS. DISTINCT removes the repeats that come
		// from storing one row per district.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT " + LEVELS[parents.length] + " FROM place");
		for (int i = 0; i < parents.length; i++) {
			// Example: getNames("A", "B") builds SELECT DISTINCT district FROM place WHERE
			// province = ? AND city = ?. The parents are bound in the same order.
			sql.append(i == 0 ? " WHERE " : " AND ").append(LEVELS[i]).append(" = ?");
		}
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), parents);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}
}

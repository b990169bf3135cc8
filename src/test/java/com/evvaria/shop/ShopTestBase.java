package com.evvaria.shop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.evvaria.AppTestBase;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the shop and nearby tests share: users and POIs of no seed, the next screen, the devices. */
abstract class ShopTestBase extends AppTestBase {

	/** A user of no seed, logged in through the login screen; returns the id. */
	static int newUser(String name) {
		Server.store().add("users", Store.row("username", name, "password", "pw", "nickname", name));
		return login(name, "pw").getId();
	}

	/** A POI of table 105488 (shops) or 106764 (people), as an earlier visit of the screens left it. */
	static JsonObject poi(String table, String title, double lng, double lat, Object... columns) {
		JsonObject p = Store.row(columns);
		p.add("location", Server.GSON.toJsonTree(new double[] { lng, lat }));
		p.addProperty("geotable_id", table);
		p.addProperty("title", title);
		p.addProperty("district", "海淀区");
		return Server.store().add("pois", p);
	}

	/** The screen the activity started last, created and resumed. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return Robolectric.buildActivity((Class<T>) shadowOf(i).getIntentClass(), i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The device's position, as the GPS reports it. */
	static void setLocation(double lng, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** Plays the camera or gallery the screen asked for: writes a picture to the asked Uri (unless cancelled) and answers. */
	static void pick(Activity a, boolean ok) {
		Intent asked = shadowOf(a).getNextStartedActivity();
		if (ok) {
			Uri uri = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			File f = new File(c.getString(0));
			c.close();
			f.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(a).receiveResult(asked, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
	}
}

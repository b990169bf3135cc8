/*
 * Helpers shared by the shop and nearby tests: create a user and log in through the login screen,
 * store a shop or person POI directly, and place the device through a simulated GPS location.
 */
package com.evvaria.shop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.evvaria.AppTestBase;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.google.gson.JsonObject;
import org.robolectric.RuntimeEnvironment;

/** What the shop and nearby tests share: users and POIs of no seed, the device's position. */
abstract class ShopTestBase extends AppTestBase {

	/** A user of no seed (nickname = name), logged in through the login screen; returns the id. */
	static int loggedIn(String name) {
		newUser(name, name);
		return login(name, "123456").getId();
	}

	/** A POI of table 105488 (shops) or 106764 (people), as an earlier visit of the screens left it. */
	static JsonObject poi(String table, String title, double lng, double lat, Object... columns) {
		// columns are key and value pairs; location is stored as the JSON array [lng, lat],
		// longitude first.
		JsonObject p = Store.row(columns);
		p.add("location", Server.GSON.toJsonTree(new double[] { lng, lat }));
		p.addProperty("geotable_id", table);
		p.addProperty("title", title);
		p.addProperty("district", "海淀区");
		// Returns what the store's add gives back; tests read the POI's id from it.
		return Server.store().add("pois", p);
	}

	/** The device's position, as the GPS reports it. */
	static void setLocation(double lng, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is switched on before the location is delivered through it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}
}

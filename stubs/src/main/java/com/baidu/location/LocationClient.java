/*
 * Stand-in for the Baidu location SDK (not served): reports the position that Android's LocationManager knows.
 * start() looks up the newest last-known location over the enabled providers (GPS only when the option opens
 * it) and hands it as a BDLocation to the registered listener on the main looper, again every scanSpan ms
 * while started when scanSpan > 0. Without a fix (or without the location permission) no callback is made.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class LocationClient {
	private Context context;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable fix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = lastKnown();
			if (location != null && listener != null) {
				listener.onReceiveLocation(location);
			}
			// Here any positive scanSpan repeats the fix, while Baidu's client repeats only for a
			// scanSpan of 1000 ms or more and locates once otherwise.
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * Registering again replaces the listener here, while Baidu's client keeps every listener it
	 * is given.
	 */
	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission: this provider gives nothing
			}
		}
		if (best == null) {
			return null;
		}
		String address = null;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				// no geocoder service or network: no address
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), address);
	}
}

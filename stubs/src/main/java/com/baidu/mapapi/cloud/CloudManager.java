/*
 * Stand-in for the Baidu cloud search SDK (not served): nearbySearch asks the search server's nearby path with
 * java.net.HttpURLConnection on a worker thread (so the proxy settings reach the backend replacement) and
 * answers the listener given to init() on the main looper.
 *
 * Request: GET http://api.map.baidu.com/geosearch/v3/nearby?ak=..&geotable_id=..&location=<lng>,<lat>
 *   &radius=<metres>&sortby=distance:1&filter=<column>:<min>,<max>&page_index=<from 0>&page_size=<n>
 *   (values URL-encoded in UTF-8, as android.net.Uri.encode does; ak, sortby and filter are left out when null;
 *   an empty filter means none; filter "service_type:1,1" keeps POIs whose column, read as a number, lies in
 *   [1,1]). The server answers the POIs of geotable_id within radius metres of location that pass the filter,
 *   sorted as sortby says ("distance:1" = nearest first), page page_index (from 0) of page_size POIs.
 * Reply (JSON): {"status":0,"total":N,"size":n,"contents":[{"uid":1,"title":"..","address":"..",
 *   "district":"..","location":[lng,lat],"distance":<metres, int>,<custom column>:<value>,...},...]}
 *   Every key of a content besides uid, title, address, district, location and distance goes into
 *   CloudPoiInfo.extras. A status other than 0, a failed request or an unreadable body answer
 *   onGetSearchResult(null, status or -1); status 0 answers the page with error 0.
 */
package com.baidu.mapapi.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CloudManager {
	private static final String NEARBY_URL = "http://api.map.baidu.com/geosearch/v3/nearby";
	private static final List<String> FIXED_KEYS = Arrays.asList("uid", "title", "address", "district", "location", "distance");
	private static CloudManager instance;
	private CloudListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized CloudManager getInstance() {
		if (instance == null) {
			instance = new CloudManager();
		}
		return instance;
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	public boolean nearbySearch(NearbySearchInfo info) {
		final CloudListener l = listener;
		if (info == null || l == null) {
			return false;
		}
		final String url = NEARBY_URL + "?geotable_id=" + info.geoTableId + param("ak", info.ak)
				+ param("location", info.location) + "&radius=" + info.radius + param("sortby", info.sortby)
				+ param("filter", info.filter) + "&page_index=" + info.pageIndex + "&page_size=" + info.pageSize;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CloudSearchResult result = null;
				int error = -1;
				try {
					JSONObject reply = new JSONObject(get(url));
					error = reply.getInt("status");
					if (error == 0) {
						result = parse(reply.optJSONArray("contents"));
					}
				} catch (Exception e) {
					error = -1;
				}
				final CloudSearchResult r = result;
				final int err = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						l.onGetSearchResult(r, err);
					}
				});
			}
		}).start();
		return true;
	}

	private static String param(String name, String value) {
		return value == null ? "" : "&" + name + "=" + Uri.encode(value);
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static CloudSearchResult parse(JSONArray contents) throws Exception {
		CloudSearchResult result = new CloudSearchResult();
		result.poiList = new ArrayList<CloudPoiInfo>();
		for (int i = 0; contents != null && i < contents.length(); i++) {
			JSONObject o = contents.getJSONObject(i);
			CloudPoiInfo poi = new CloudPoiInfo();
			poi.uid = o.optInt("uid");
			poi.title = o.optString("title", null);
			poi.address = o.optString("address", null);
			poi.district = o.optString("district", null);
			poi.distance = o.optInt("distance");
			JSONArray location = o.optJSONArray("location");
			if (location != null) {
				poi.longitude = location.optDouble(0);
				poi.latitude = location.optDouble(1);
			}
			poi.extras = new HashMap<String, Object>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!FIXED_KEYS.contains(key) && !o.isNull(key)) {
					poi.extras.put(key, o.get(key));
				}
			}
			result.poiList.add(poi);
		}
		return result;
	}
}

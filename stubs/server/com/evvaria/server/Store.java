/*
 * The data of the backend replacement (see Server): named tables of JSON rows (users, products,
 * comments, orders, POIs...) and the uploaded files, all in memory. reset() empties them and loads
 * the seed (stubs/server/seed.json, relative to the working directory): what no screen creates; its
 * "about" entry says so and is no table.
 */
package com.evvaria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Store {
	public static final String SEED = "stubs/server/seed.json";
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Map<String, Integer> lastIds = new HashMap<>();
	/** Uploaded files by the path /res?f= serves them under. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Small counters that are no rows, e.g. the last chat message delivered to a reader. */
	public final Map<String, Integer> marks = new HashMap<>();

	public synchronized void reset() {
		tables.clear();
		lastIds.clear();
		files.clear();
		marks.clear();
		JsonObject seed;
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("seed not found: " + Paths.get(SEED).toAbsolutePath(), e);
		}
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getKey().equals("files")) {
				for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet())
					files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
			} else if (!e.getKey().equals("about")) {
				for (JsonElement row : e.getValue().getAsJsonArray()) add(e.getKey(), row.getAsJsonObject());
			}
		}
	}

	public synchronized List<JsonObject> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Rows whose key holds the int value. */
	public List<JsonObject> where(String table, String key, int value) {
		return all(table).stream().filter(o -> I(o, key) == value).collect(Collectors.toList());
	}

	public JsonObject get(String table, int id) {
		for (JsonObject o : all(table)) if (I(o, "id") == id) return o;
		return null;
	}

	/** Adds the row; a row without an id gets the next one of its table. */
	public JsonObject add(String table, JsonObject o) {
		int id = I(o, "id");
		if (id <= 0) o.addProperty("id", id = lastIds.getOrDefault(table, 0) + 1);
		lastIds.put(table, Math.max(id, lastIds.getOrDefault(table, 0)));
		all(table).add(o);
		return o;
	}

	public boolean remove(String table, int id) {
		return all(table).removeIf(o -> I(o, "id") == id);
	}

	/** Whether the user marked (liked) the row under key, e.g. likes of product 3 by user 5. */
	public boolean marked(String table, String key, int id, int user) {
		return where(table, key, id).stream().anyMatch(l -> I(l, "userID") == user);
	}

	/** Sets or clears the user's mark; only a known user marks a known row. */
	public void mark(String table, String key, int id, int user, boolean on, boolean known) {
		if (on && known && user > 0 && !marked(table, key, id, user)) add(table, row(key, id, "userID", user));
		if (!on) all(table).removeIf(l -> I(l, key) == id && I(l, "userID") == user);
	}

	/** Adds one to a stat column ("view_count" -> viewCount) of the row; the new count, 0 when there is none. */
	public static int bump(JsonObject row, String column) {
		String k = camel(column);
		if (row == null || !k.endsWith("Count")) return 0;
		row.addProperty(k, I(row, k) + 1);
		return I(row, k);
	}

	/** {key: value}, or {key: ""} when there is no value, as the app's getString(key) readers expect. */
	public static JsonObject one(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		if (value == null) o.addProperty(key, "");
		else o.add(key, value);
		return o;
	}

	public static final Comparator<JsonObject> NEWEST = Comparator.comparingInt((JsonObject o) -> I(o, "id")).reversed();

	public static int I(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) return 0;
		try {
			return e.getAsInt();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	public static double D(JsonObject o, String k) {
		JsonElement e = o.get(k);
		try {
			return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	public static String S(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static boolean B(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : I(o, k) != 0);
	}

	/** A bean as the app reads it: every key of the template, the stored value where there is one. */
	public static JsonObject view(JsonObject template, JsonObject stored) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : template.entrySet()) {
			JsonElement v = stored.get(e.getKey());
			o.add(e.getKey(), v == null || v.isJsonNull() ? e.getValue() : v);
		}
		return o;
	}

	/** A row of key, value pairs (numbers stay numbers). */
	public static JsonObject row(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], Server.GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	/** "view_count" -> "viewCount". */
	public static String camel(String snake) {
		return Pattern.compile("_(\\w)").matcher(snake).replaceAll(m -> m.group(1).toUpperCase());
	}

	public static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	public static JsonArray array(List<? extends JsonElement> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

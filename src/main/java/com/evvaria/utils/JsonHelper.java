/*
 * Copies a flat JSON object onto an existing object by reflection, key by key. For each key it
 * first looks for a one-argument public setter by case-insensitive name. Failing that, it looks
 * for a declared field of exactly that name up the class chain. convert then turns the value's
 * text into the target type.
 */
package com.evvaria.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Iterator;

/**
 * JSON 对象填入 Java bean
 */
public class JsonHelper {

	/**
	 * Sets each key of the JSON object json on bean through its setter set&lt;Key&gt;, else its field of
	 * that name (keys the bean lacks and null values are skipped). Numbers and booleans may come as
	 * text ("1" is true), other types (beans, lists) through Gson. The beans hold their times as text,
	 * so nothing is parsed as a date: ParseException stays declared for the callers, which catch it.
	 */
	public static void toJavaBean(Object bean, String json) throws JSONException, ParseException {
		JSONObject obj = new JSONObject(json);
		Method[] methods = bean.getClass().getMethods();
		for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = obj.get(key);
			Method setter = null;
			// The name match ignores case, so key "username" finds setUserName. If several setters
			// match, the last one in getMethods order is used.
			for (Method m : methods)
				if (m.getName().equalsIgnoreCase("set" + key) && m.getParameterTypes().length == 1)
					setter = m;
			Field field = null;
			// Fields are searched only when no setter was found. The loop stops at the first class
			// that declares key and otherwise walks up to Object.
			for (Class<?> c = bean.getClass(); setter == null && field == null && c != null; c = c.getSuperclass()) {
				try {
					field = c.getDeclaredField(key);
				} catch (NoSuchFieldException e) {
				}
			}
			if (value == JSONObject.NULL || (setter == null && field == null))
				continue;
			try {
				if (setter != null) {
					// value.toString() on a nested object or array gives its JSON text, which is
					// what Gson needs in convert.
					setter.invoke(bean, convert(value.toString(), setter.getParameterTypes()[0],
							setter.getGenericParameterTypes()[0]));
				} else {
					field.setAccessible(true);
					field.set(bean, convert(value.toString(), field.getType(), field.getGenericType()));
				}
			} catch (ReflectiveOperationException e) {
				// Reflection failures are wrapped so the caller sees one exception type that names
				// the key.
				throw new JSONException(key + ": " + e);
			}
		}
	}

	private static Object convert(String s, Class<?> type, Type genericType) {
		if (type == String.class)
			return s;
		if (type == int.class || type == Integer.class)
			return StringUtils.intValue(s, 0);
		if (type == float.class || type == Float.class)
			return StringUtils.floatValue(s, 0);
		if (type == double.class || type == Double.class)
			return StringUtils.doubleValue(s, 0);
		if (type == boolean.class || type == Boolean.class)
			return StringUtils.booleanValue(s, false);
		return new Gson().fromJson(s, genericType);
	}
}

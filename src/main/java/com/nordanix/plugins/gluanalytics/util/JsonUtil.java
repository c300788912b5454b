/*
 * Converts between Java objects and JSON in three ways: it writes arbitrary values to JSON text
 * through a JSONStringer, reduces Bundles, JSONObjects and JSONArrays to plain strings, numbers,
 * booleans, lists and maps, and parses JSON object text into such maps. value is the single
 * recursive dispatcher for writing, and each serialize helper calls back into it for nested
 * elements. toSimpleJavaTypes plays the same recursive role for conversion. From API 11 on,
 * parsing uses a streaming JsonReader; below that it builds a JSONObject and converts it.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * JSON utility methods.
 */
public class JsonUtil {

	public static Map<String, Object> parseJsonObject(String str) throws JSONException {
		// On the API 11 path, integers come back as Long and other numbers as Double. The older
		// path keeps whatever Number types JSONObject stored.
		return (Build.VERSION.SDK_INT >= 11) ? Api11.parseJsonObject(str) : Api1.parseJsonObject(str);
	}

	/*
	 * Public short-hands for JsonUtil#toSimpleJavaTypes().
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(Bundle input) {
		// The cast holds because the Bundle branch builds a map, and a null Bundle yields null.
		return (Map<String, Object>) toSimpleJavaTypes(input);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(JSONObject input) {
		return (Map<String, Object>) toSimpleJavaTypes(input);
	}

	/**
	 * Convert <code>val</code> to stringified JSON.
	 */
	public static String toJson(Object val) {
		// Example: toJson(Arrays.asList(1, "a", null)) gives [1,"a",null]. A JSONException is
		// rethrown through Common.propagate, so toJson declares no checked exception.
		final JSONStringer js = new JSONStringer();
		try {
			value(js, val);
		} catch (JSONException e) {
			throw Common.propagate(e);
		}
		return js.toString();
	}

	public static void optKeyValue(final JSONStringer js, String key, Object val) throws JSONException {
		// A null value drops the key altogether rather than writing null, so the field is absent
		// from the output.
		if (val == null) {
			return;
		}
		js.key(key);
		value(js, val);
	}

	/**
	 * Utility method similar to {@link JSONStringer#value(Object)} that supports {@link ISerializableJsonObject} objects.
	 */
	public static void value(final JSONStringer js, Object val) throws JSONException {
		if (val == null) {
			js.value(val);
		} else if (val instanceof ISerializableJsonObject) {
			js.object();
			((ISerializableJsonObject) val).write(js);
			js.endObject();
		} else if ((val instanceof Number) || (val instanceof Boolean) || (val instanceof CharSequence) || (val instanceof Character)) {
			js.value(val);
		} else if (val instanceof Map<?, ?>) {
			serializeMap(js, (Map<?, ?>) val);
		} else if (val instanceof Iterable<?>) {
			serializeIterable(js, (Iterable<?>) val);
		} else if (val.getClass().isArray()) {
			serializeArray(js, val);
		} else if (val instanceof Throwable) {
			serializeThrowable(js, (Throwable) val);
		} else { // fallback when no other case applies
			serializeDefaultObject(js, val);
		}
	}

	/*
	 * Maps with only string keys get serialized recursively as objects.
	 */
	private static void serializeMap(final JSONStringer js, final Map<?, ?> val) throws JSONException {
		boolean useMap = true;
		// A single non-CharSequence key switches the whole map to the flat form. An empty map
		// passes the check and becomes {}.
		for (final Object key : val.keySet()) {
			if (!(key instanceof CharSequence)) {
				useMap = false;
				break;
			}
		}

		if (useMap) {
			js.object();
			for (final Map.Entry<?, ?> en : val.entrySet()) {
				// Keys of any CharSequence type are written through toString, so a StringBuilder
				// key becomes a plain JSON name.
				js.key(en.getKey().toString());
				value(js, en.getValue());
			}
			js.endObject();
		} else {
			serializeMapWithNonStringKeys(js, val);
		}
	}

	/*
	 * Map uses arbitrary objects for keys as opposed to JSONObject which only allows String. So we serialize the Map
	 * into array of key-value pairs.
	 * the structure of the serialized json entity is:
	 * {
	 * 	  "cls": "flatmap", // to indicate that we are serializing a Map
	 *    "v": [ [key1, value1],  [key2, value2], ... ]
	 * }
	 */
	private static void serializeMapWithNonStringKeys(final JSONStringer js, final Map<?, ?> val) throws JSONException {
		js.object();
		optKeyValue(js, "cls", "flatmap");

		js.key("v").array();

		// Example: a map from 1 to "a" becomes {"cls":"flatmap","v":[[1,"a"]]}, with each key and
		// value going through value.
		for (final Map.Entry<?, ?> en : val.entrySet()) {
			js.array();
			value(js, en.getKey());
			value(js, en.getValue());
			js.endArray();
		}

		js.endArray();
		js.endObject();
	}

	private static void serializeIterable(final JSONStringer js, final Iterable<?> val) throws JSONException {
		js.array();
		for (final Object item : val) {
			value(js, item);
		}
		js.endArray();
	}

	private static void serializeArray(final JSONStringer js, Object val) throws JSONException {
		// Reflection reads both object and primitive arrays, boxing primitive elements before they
		// reach value.
		final int len = Array.getLength(val);
		js.array();
		for (int i = 0; i < len; i++) {
			value(js, Array.get(val, i));
		}
		js.endArray();
	}

	private static void serializeThrowable(final JSONStringer js, final Throwable val) throws JSONException {
		js.object();
		optKeyValue(js, "cls", val.getClass().getSimpleName());
		// A null message omits the "m" key; for example, new IllegalStateException() gives
		// {"cls":"IllegalStateException"}.
		optKeyValue(js, "m", val.getMessage());
		js.endObject();
	}

	private static void serializeDefaultObject(final JSONStringer js, final Object val) throws JSONException {
		js.object();
		// Anything unrecognised becomes {"str": its toString}, or {} if toString returns null.
		optKeyValue(js, "str", val.toString());
		js.endObject();
	}

	/**
	 * Convert <code>input</code> to simple Java types: strings, numbers, booleans, lists and maps.
	 * The most notable example is:
	 *      Bundle.get(key) could be anything from Bundle, to arrays, to objects, etc.
	 */
	@SuppressWarnings("deprecation")
	private static Object toSimpleJavaTypes(Object input) {
		// Checks run in this order, so the first matching branch decides. String is returned as
		// is, while other CharSequence types and Character become String.
		if ((input == null) || (input instanceof String) || (input instanceof Number) || (input instanceof Boolean)) {
			return input;
		}
		if ((input instanceof CharSequence) || (input instanceof Character)) {
			return input.toString();
		}

		if (input instanceof Iterable<?>) {
			final List<Object> newList = new ArrayList<Object>();
			final Iterable<?> iterable = (Iterable<?>) input;
			for (final Object val : iterable) {
				newList.add(toSimpleJavaTypes(val));
			}
			return newList;
		}

		if (input.getClass().isArray()) {
			final List<Object> newList = new ArrayList<Object>();
			final int len = Array.getLength(input);
			for (int i = 0; i < len; i++) {
				// Array.get boxes primitive elements so they pass the Number and Boolean check
				// above.
				newList.add(toSimpleJavaTypes(Array.get(input, i)));
			}
			return newList;
		}

		if (input instanceof Bundle) {
			final Map<String, Object> newMap = CollectionUtil.createMap();
			final Bundle bundle = (Bundle) input;
			for (final String key : bundle.keySet()) {
				// Nested Bundles, arrays and lists are converted recursively. A value of any type
				// not handled here, such as a Parcelable, ends in the IllegalArgumentException
				// below.
				final Object val = bundle.get(key);
				newMap.put(key, toSimpleJavaTypes(val));
			}
			return newMap;
		}

		if (input instanceof JSONArray) {
			final List<Object> newList = new ArrayList<Object>();
			final JSONArray json = (JSONArray) input;
			for (int i = 0; i < json.length(); i++) {
				// opt returns the raw element, including JSONObject.NULL, which the check below
				// turns into null.
				final Object val = json.opt(i);
				newList.add(toSimpleJavaTypes(val));
			}
			return newList;
		}

		if (input instanceof JSONObject) {
			final Map<String, Object> newMap = CollectionUtil.createMap();
			final JSONObject json = (JSONObject) input;
			for (final Iterator<String> i = json.keys(); i.hasNext(); ) {
				final String key = i.next();
				final Object val = json.opt(key);
				newMap.put(key, toSimpleJavaTypes(val));
			}
			return newMap;
		}

		// The JSONObject.NULL sentinel maps to a Java null.
		if (input == JSONObject.NULL) {
			return null;
		}

		throw new IllegalArgumentException(String.format("Unsupported type %s", input.getClass()));
	}

	/**
	 * Entry point for parsing arbitrary JSON below Api-11.
	 */
	public static class Api1 {
		public static Map<String, Object> parseJsonObject(String str) throws JSONException {
			// Malformed text or a non-object top level fails in the JSONObject constructor with
			// JSONException.
			return toMap(new JSONObject(str));
		}
	}

	public static class Api11 {
		/**
		 * Entry point from {@link JsonUtil#parseJsonObject(String)} for Api-11 or newer.
		 */
		public static Map<String, Object> parseJsonObject(String str) throws JSONException {
			JsonReader jr = null;
			try {
				jr = new JsonReader(new StringReader(str));
				jr.setLenient(true);

				// The top level must be an object, since parseJsonObject starts with beginObject.
				return parseJsonObject(jr);
			} catch (IOException e) {
				throw Common.propagate(e);
			} finally {
				// The reader is closed on every exit, and an IOException from close is rethrown
				// through Common.propagate like any other.
				if (jr != null) {
					try {
						jr.close();
					} catch (IOException e) {
						throw Common.propagate(e);
					}
				}
			}
		}

		public static Object parseJsonValue(final JsonReader jr) throws JSONException, IOException {
			final JsonToken token = jr.peek();
			if (token == JsonToken.BEGIN_OBJECT) {
				return parseJsonObject(jr);
			}
			if (token == JsonToken.BEGIN_ARRAY) {
				return parseJsonArray(jr);
			}
			if (token == JsonToken.BOOLEAN) {
				return jr.nextBoolean();
			}
			if (token == JsonToken.NULL) {
				jr.nextNull();
				return null;
			}
			if (token == JsonToken.NUMBER) {
				// Numbers are read as text and classified by it: "12" becomes Long 12, while "1.5"
				// or "1e3" become Double. An integer outside the long range makes parseLong throw
				// NumberFormatException.
				final String val = jr.nextString();
				if (val.contains(".") || val.contains("e") || val.contains("E")) {
					return Double.parseDouble(val);
				}
				return Long.parseLong(val);
			}
			if (token == JsonToken.STRING) {
				return jr.nextString();
			}
			// Any other token here, such as END_DOCUMENT, means the input ended early or was
			// malformed.
			throw new JSONException("Unexpected token " + token);
		}

		public static Map<String, Object> parseJsonObject(final JsonReader jr) throws JSONException, IOException {
			final Map<String, Object> object = CollectionUtil.createMap();
			jr.beginObject();
			while (true) {
				final JsonToken token = jr.peek();
				if (token == JsonToken.END_OBJECT) {
					break;
				}
				if (token == JsonToken.NAME) {
					final String name = jr.nextName();
					final Object val = parseJsonValue(jr);
					// A repeated name overwrites the earlier value, so the last occurrence wins.
					object.put(name, val);
				} else {
					throw new JSONException("Expected } or name but found " + token);
				}
			}
			jr.endObject();
			return object;
		}

		public static List<Object> parseJsonArray(final JsonReader jr) throws JSONException, IOException {
			final List<Object> array = new ArrayList<Object>();
			jr.beginArray();
			// An empty array exits the loop at once and yields an empty list.
			while (jr.peek() != JsonToken.END_ARRAY) {
				final Object val = parseJsonValue(jr);
				array.add(val);
			}
			jr.endArray();
			return array;
		}
	}
}

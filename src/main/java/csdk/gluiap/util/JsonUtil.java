/*
 * Converts between JSON text, org.json objects, Bundles and plain Java maps and lists, and writes
 * arbitrary objects out as JSON text. Parsing takes a streaming JsonReader path on API 11 and
 * above and an org.json JSONObject path below that. Serialization always goes through value(),
 * which picks a writer by runtime type and recurses through maps, iterables and arrays. Every
 * helper writes into the one JSONStringer passed down, so each object() or array() call must be
 * matched by its end call. toSimpleJavaTypes walks Bundle, JSONObject and JSONArray trees
 * recursively and rebuilds them as Map and List values.
 */
package csdk.gluiap.util;

import android.annotation.TargetApi;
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

public class JsonUtil {
	/**
	 * Parse JsonString into map object
	 */
	public static Map<String, Object> parseJsonObject(String jsonObjectString)
			throws JSONException {
		// HONEYCOMB is API 11, the first level with JsonReader. The Api11 path turns numbers into
		// Long or Double itself, while the Api1 path keeps whatever number types org.json
		// produced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return Api11.parseJsonObject(jsonObjectString);
		} else {
			return Api1.parseJsonObject(jsonObjectString);
		}
	}

	/**
	 * Convert Bundle into map
	 */
	public static Map<String, Object> toMap(Bundle bundle) {
		// The cast holds because the Bundle branch of toSimpleJavaTypes always builds a Map; a
		// null bundle returns null.
		return (Map<String, Object>) toSimpleJavaTypes(bundle);
	}

	/**
	 * 
	 * Convert JSONObject into map
	 */
	public static Map<String, Object> toMap(JSONObject jsonObject) {
		return (Map<String, Object>) toSimpleJavaTypes(jsonObject);
	}

    /**
     * 
     * Convert object to json string
     */
    public static String toJson(final Object obj) {
        final JSONStringer stringer = new JSONStringer();
        try {
            value(stringer, obj);
        } catch (JSONException e) {
            // toJson declares no throws clause, so whatever Common.propagate returns must be
            // unchecked for this throw to compile.
            throw Common.propagate(e);
        }
        return stringer.toString();
    }
    
    /**
     * The key is written only when obj is non-null, so null fields are left out entirely rather
     * than written as JSON null. The stringer must be inside an open object when this is called.
     */
    public static void optKeyValue(JSONStringer stringer, String key, Object obj) throws JSONException {
        if (obj != null) {
            stringer.key(key);
            value(stringer, obj);
        }
    }
    
    /**
     * The checks run in order, so a type that is both ISerializableJsonObject and Map writes its
     * own fields. A null becomes JSON null, and any unmatched type falls through to {"str":
     * toString()}.
     */
    public static void value(JSONStringer stringer, Object obj) throws JSONException {
        if (obj == null) {
            stringer.value(obj);
        } else if (obj instanceof ISerializableJsonObject) {
            // The braces are opened and closed here, so write() must emit only key/value pairs and
            // must not open its own object.
            stringer.object();
            ((ISerializableJsonObject) obj).write(stringer);
            stringer.endObject();
        } else if ((obj instanceof Number) || (obj instanceof Boolean)
                || (obj instanceof CharSequence) || (obj instanceof Character)) {
            stringer.value(obj);
        } else if (obj instanceof Map) {
            serializeMap(stringer, (Map<?, ?>) obj);
        } else if (obj instanceof Iterable) {
            serializeIterable(stringer, (Iterable<?>) obj);
        } else if (obj.getClass().isArray()) {
            serializeArray(stringer, obj);
        } else if (obj instanceof Throwable) {
            serializeThrowable(stringer, (Throwable) obj);
        } else {
            serializeDefaultObject(stringer, obj);
        }
    }

    /**
     * Serialize a map as a JSON object, or as a flat list of pairs if any key is not a string.
     */
    private static void serializeMap(JSONStringer stringer, Map<?, ?> map) throws JSONException {
        // A first pass over the keys means one non-CharSequence key switches the whole map to the
        // flat-pair form. An empty map passes and becomes {}.
        for (Object o : map.keySet()) {
            if (!(o instanceof CharSequence)) {
                serializeMapWithNonStringKeys(stringer, map);
                return;
            }
        }

        stringer.object();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            stringer.key(entry.getKey().toString());
            value(stringer, entry.getValue());
        }
        stringer.endObject();
    }

    /**
     * Serialize a map with non-string keys as {"cls":"flatmap","v":[[key, value], ...]}.
     */
    private static void serializeMapWithNonStringKeys(JSONStringer stringer, Map<?, ?> map) throws JSONException {
        // For example, {1:"a"} becomes {"cls":"flatmap","v":[[1,"a"]]}, and each key is serialized
        // through value() like any other value.
        stringer.object();
        optKeyValue(stringer, "cls", "flatmap");
        stringer.key("v").array();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            stringer.array();
            value(stringer, entry.getKey());
            value(stringer, entry.getValue());
            stringer.endArray();
        }
        stringer.endArray();
        stringer.endObject();
    }

    private static void serializeIterable(JSONStringer stringer, Iterable<?> obj) throws JSONException {
        stringer.array();
        for (Object elm : obj) {
            value(stringer, elm);
        }
        stringer.endArray();
    }

    private static void serializeArray(JSONStringer stringer, Object obj) throws JSONException {
        // Array.getLength and Array.get also handle primitive arrays by boxing each element, so
        // int[]{1,2} becomes [1,2].
        int count = Array.getLength(obj);
        stringer.array();
        for (int i = 0; i < count; ++i) {
            value(stringer, Array.get(obj, i));
        }
        stringer.endArray();
    }

    private static void serializeThrowable(JSONStringer stringer, Throwable obj) throws JSONException {
        stringer.object();
        // Only the class name and message are written, without stack trace or cause. A null
        // message drops the "m" key through optKeyValue.
        optKeyValue(stringer, "cls", obj.getClass().getSimpleName());
        optKeyValue(stringer, "m", obj.getMessage());
        stringer.endObject();
    }

    private static void serializeDefaultObject(JSONStringer stringer, Object obj) throws JSONException {
        stringer.object();
        optKeyValue(stringer, "str", obj.toString());
        stringer.endObject();
    }

    /**
     * Convert the value to a simpler form of Java type.
     * JSONObject.NULL will be converted to null
     * CharSequence will be converted to String
     * Iterable/Array/JSONArray will be converted to List
     * Bundle/JSONObject will be converted to Map
     */
    private static Object toSimpleJavaTypes(Object obj) {
        // String, Number and Boolean are already simple and pass through unchanged.
        // JSONObject.NULL matches none of the earlier branches, so it reaches its own check near
        // the end; any other type throws IllegalArgumentException.
        if (obj == null ||
                obj instanceof String ||
                obj instanceof Number ||
                obj instanceof Boolean) {
            return obj;
        } else if (obj instanceof CharSequence || obj instanceof Character) {
            return obj.toString();
        } else if (obj instanceof Iterable<?>) {
            List<Object> result = new ArrayList<Object>();
            for (Object item : (Iterable<?>) obj) {
                result.add(toSimpleJavaTypes(item));
            }
            return result;
        } else if (obj.getClass().isArray()) {
            List<Object> result = new ArrayList<Object>();
            int length = Array.getLength(obj);
            for (int i = 0; i < length; ++i) {
                result.add(toSimpleJavaTypes(Array.get(obj, i)));
            }
            return result;
        } else if (obj instanceof Bundle) {
            Map<String, Object> map = Common.createMap();
            Bundle b = (Bundle) obj;
            for (String key : b.keySet()) {
                map.put(key, toSimpleJavaTypes(b.get(key)));
            }
            return map;
        } else if (obj instanceof JSONArray) {
            List<Object> result = new ArrayList<Object>();
            JSONArray a = (JSONArray) obj;
            for (int i = 0; i < a.length(); ++i) {
    					// opt(i) yields JSONObject.NULL for a JSON null, which the recursive call
    					// turns into a Java null.
    					result.add(toSimpleJavaTypes(a.opt(i)));
            }
            return result;
        } else if (obj instanceof JSONObject) {
            Map<String, Object> map = Common.createMap();
            JSONObject jsonObject = (JSONObject) obj;
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // keys() gives names in JSONObject's own order, and every value is converted
                // recursively the same way.
                map.put(key, toSimpleJavaTypes(jsonObject.opt(key)));
            }
            return map;
        } else if (obj == JSONObject.NULL) {
            return null;
        }
        throw new IllegalArgumentException(String.format("Unsupported type %s", obj.getClass()));
    }
    
    /**
     * isNull is true for a missing key and for JSONObject.NULL, so an explicit JSON null returns
     * fallback. Non-string values come back in string form, for example 5 becomes "5".
     */
    public static String optString(JSONObject jsonObject, String key, String fallback) {
        if (jsonObject == null) {
            return fallback;
        } else if (jsonObject.isNull(key)) {
            return fallback;
        }
        return jsonObject.optString(key, fallback);
    }

    /**
     * This behaves like the JSONObject overload, keyed by position instead; a JSON null or an
     * index out of range returns fallback.
     */
    public static String optString(JSONArray jsonArray, int index, String fallback) {
        if (jsonArray == null) {
            return fallback;
        } else if (jsonArray.isNull(index)) {
            return fallback;
        }
        return jsonArray.optString(index, fallback);
    }

    public static class Api1 {
		public static Map<String, Object> parseJsonObject(String jsonObjectString)
				throws JSONException {
			// The JSONObject constructor throws JSONException when the text is not a JSON object.
			return toMap(new JSONObject(jsonObjectString));
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class Api11 {
		public static Map<String, Object> parseJsonObject(String jsonString) throws JSONException {

			JsonReader reader = null;
			Map<String, Object> result = null;
			try {
				reader = new JsonReader(new StringReader(jsonString));
				// Lenient mode lets JsonReader accept non-standard input such as unquoted names or
				// single-quoted strings.
				reader.setLenient(true);
				// The text must start with an object, because parseJsonObject begins with
				// beginObject().
				result = parseJsonObject(reader);
			} catch (IOException e) {
				throw Common.propagate(e);
			} finally {
				// The reader is closed on both success and failure.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						throw Common.propagate(e);
					}
				}
			}
			return result;
		}

		public static Object parseJsonValue(JsonReader reader)
				throws JSONException, IOException {
			JsonToken token = reader.peek();

			if (token == JsonToken.BEGIN_OBJECT) {
				return parseJsonObject(reader);
			} else if (token == JsonToken.BEGIN_ARRAY) {
				return parseJsonArray(reader);
			} else if (token == JsonToken.BOOLEAN) {
				return reader.nextBoolean();
			} else if (token == JsonToken.NULL) {
				reader.nextNull();
				return null;
			} else if (token == JsonToken.NUMBER) {
				// The number is read as a string so its type can be chosen from the text: "12"
				// gives Long 12, while "1.5" or "1e3" gives Double. An integer beyond long range
				// makes Long.parseLong throw NumberFormatException.
				String numberAsString = reader.nextString();
				if (numberAsString.contains(".") || numberAsString.contains("e")
						|| numberAsString.contains("E")) {
					return Double.parseDouble(numberAsString);
				} else {
					return Long.parseLong(numberAsString);
				}
			} else if (token == JsonToken.STRING) {
				return reader.nextString();
			} else {
				// Tokens such as NAME, END_ARRAY or END_DOCUMENT cannot start a value.
				throw new JSONException("Unexpected token " + token);
			}
		}

		public static Map<String, Object> parseJsonObject(JsonReader reader)
				throws JSONException, IOException {

			Map<String, Object> map = Common.createMap();
			reader.beginObject();

			while (true) {
				// Peeking lets the loop stop at } without consuming it, and endObject() below
				// consumes it. For a repeated name, the later value replaces the earlier one
				// through put.
				JsonToken token = reader.peek();
				if (token == JsonToken.END_OBJECT) {
					break;
				} else if (token == JsonToken.NAME) {
					String name = reader.nextName();
					Object value = parseJsonValue(reader);
					map.put(name, value);
				} else {
					throw new JSONException("Expected } or name but found "
							+ token);
				}
			}
			reader.endObject();
			return map;
		}

		public static List<Object> parseJsonArray(JsonReader reader)
				throws JSONException, IOException {
			List<Object> list = new ArrayList<Object>();

			reader.beginArray();
			// Each element is parsed recursively until ], so [] gives an empty list and [1,[2]]
			// gives [1L, [2L]].
			while (reader.peek() != JsonToken.END_ARRAY) {
				list.add(parseJsonValue(reader));
			}
			reader.endArray();
			return list;
		}
	}

}

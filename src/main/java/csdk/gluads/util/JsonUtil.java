/*
 * Converts between JSON text, org.json objects, Android Bundles and plain Java maps, lists and
 * scalars. Parsing enters through parseJsonObject, which on API 11 and later streams the text with
 * a lenient JsonReader (Api11) and otherwise builds a JSONObject and converts it with toMap
 * (Api1). Serialization enters through toJson and value, which dispatch on the runtime type and
 * recurse into maps, iterables and arrays, all writing into one JSONStringer. Maps with a
 * non-string key, throwables and unrecognized objects are written as small tagged objects instead
 * of failing.
 */
package csdk.gluads.util;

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
    public static Map<String, Object> parseJsonObject(String str) throws JSONException {
        // Picks the streaming parser when the platform has JsonReader, else the JSONObject-based
        // one.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                ? Api11.parseJsonObject(str) : Api1.parseJsonObject(str);
    }

    public static Map<String, Object> toMap(Bundle bundle) {
        // toSimpleJavaTypes turns a Bundle or JSONObject into a Map, so the cast matches the
        // argument type.
        return (Map<String, Object>) toSimpleJavaTypes(bundle);
    }

    public static Map<String, Object> toMap(JSONObject object) {
        return (Map<String, Object>) toSimpleJavaTypes(object);
    }

    public static String toJson(Object value) {
        // JSONStringer takes no bare null outside an object or array.
        if (value == null) {
            return "null";
        }
        JSONStringer json = new JSONStringer();
        try {
            JsonUtil.value(json, value);
        } catch (JSONException e) {
            // toJson declares no checked exception, so a JSONException is handed to
            // Common.propagate and its result thrown instead.
            throw Common.propagate(e);
        }

        return json.toString();
    }

    public static void optKeyValue(JSONStringer json, String key, Object value) throws JSONException {
        // A null value writes neither key nor value, so a throwable with no message gets no "m"
        // entry.
        if (value != null) {
            json.key(key);
            JsonUtil.value(json, value);
        }
    }

    public static void value(JSONStringer json, Object value) throws JSONException {
        if (value == null) {
            json.value(value);
        } else if (value instanceof ISerializableJsonObject) {
            // The object writes its own members; this method supplies the surrounding braces.
            json.object();
            ((ISerializableJsonObject) value).write(json);
            json.endObject();
        } else if (value instanceof Number || value instanceof Boolean
                || value instanceof CharSequence || value instanceof Character) {
            json.value(value);
        } else if (value instanceof Map) {
            serializeMap(json, (Map<?, ?>) value);
        } else if (value instanceof Iterable) {
            serializeIterable(json, (Iterable<?>) value);
        } else if (value.getClass().isArray()) {
            serializeArray(json, value);
        } else if (value instanceof Throwable) {
            serializeThrowable(json, (Throwable) value);
        } else {
            // Just a random object that is not String nor Map. Just create toString representation of it
            // so that it can be stored in flat-map format.
            serializeDefaultObject(json, value);
        }
    }

    private static void serializeMap(JSONStringer json, Map<?, ?> map) throws JSONException {
        // Check the key values to see if it is a regular map.
        boolean nonStringKeys = false;
        // A single key that is not a CharSequence sends the whole map to the flat-map format.
        for (Object key : map.keySet()) {
            if (!(key instanceof CharSequence)) {
                nonStringKeys = true;
                break;
            }
        }

        if (!nonStringKeys) {
            // This map only contains String keys. Serialize it into regular Json object.
            json.object();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // toString turns CharSequence keys such as a StringBuilder into plain JSON names.
                json.key(entry.getKey().toString());
                value(json, entry.getValue());
            }
            json.endObject();
        } else {
            // This map has some of the non-string keys. Serialize it in flat-map format.
            serializeMapWithNonStringKeys(json, map);
        }
    }

    private static void serializeMapWithNonStringKeys(JSONStringer json, Map<?, ?> map) throws JSONException {
        json.object();

        // {"cls":"flatmap", "v":[[k1, v1], [k2, v2], ... ]
        optKeyValue(json, "cls", "flatmap");
        // For example, a map {1: "a"} becomes {"cls":"flatmap","v":[[1,"a"]]}, keeping the key's
        // own JSON type.
        json.key("v").array();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            json.array();
            value(json, entry.getKey());
            value(json, entry.getValue());
            json.endArray();
        }
        json.endArray();

        json.endObject();
    }

    private static void serializeIterable(JSONStringer json, Iterable<?> iterable) throws JSONException {
        json.array();
        for (Object item : iterable) {
            value(json, item);
        }
        json.endArray();
    }

    private static void serializeArray(JSONStringer json, Object array) throws JSONException {
        // Reflection covers primitive arrays as well, e.g. int[]{1, 2} becomes [1,2].
        int length = Array.getLength(array);
        json.array();
        for (int i = 0; i < length; i++) {
            value(json, Array.get(array, i));
        }
        json.endArray();
    }

    private static void serializeThrowable(JSONStringer json, Throwable throwable) throws JSONException {
        json.object();
        // For example, new IOException("boom") becomes {"cls":"IOException","m":"boom"}.
        optKeyValue(json, "cls", throwable.getClass().getSimpleName());
        optKeyValue(json, "m", throwable.getMessage());
        json.endObject();
    }

    private static void serializeDefaultObject(JSONStringer json, Object object) throws JSONException {
        json.object();
        // Any other object becomes {"str": its toString()}.
        optKeyValue(json, "str", object.toString());
        json.endObject();
    }

    private static Object toSimpleJavaTypes(Object obj) {
        Object value = obj;

        // null and immutable scalars pass through unchanged.
        if (obj == null || obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
            value = obj;
        } else if (obj instanceof CharSequence || obj instanceof Character) {
            // Other CharSequence types and Character are flattened to String.
            value = obj.toString();
        } else if (obj instanceof Iterable) {
            List<Object> list = new ArrayList<Object>();
            for (Iterator<?> it = ((Iterable<?>) obj).iterator(); it.hasNext(); ) {
                list.add(toSimpleJavaTypes(it.next()));
            }
            value = list;
        } else if (obj.getClass().isArray()) {
            List<Object> list = new ArrayList<Object>();
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                list.add(toSimpleJavaTypes(Array.get(obj, i)));
            }
            value = list;
        } else if (obj instanceof Bundle) {
            Map<String, Object> map = Common.createMap();
            Bundle bundle = (Bundle) obj;
            for (String key : bundle.keySet()) {
                // Bundle values are fetched by key and converted recursively.
                map.put(key, toSimpleJavaTypes(bundle.get(key)));
            }
            value = map;
        } else if (obj instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            JSONArray array = (JSONArray) obj;
            for (int i = 0; i < array.length(); i++) {
                // A JSON null element comes back from opt as JSONObject.NULL and is turned into
                // null by the branch below.
                list.add(toSimpleJavaTypes(array.opt(i)));
            }
            value = list;
        } else if (obj instanceof JSONObject) {
            Map<String, Object> map = Common.createMap();
            JSONObject jobj = (JSONObject) obj;
            for (Iterator<String> it = jobj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, toSimpleJavaTypes(jobj.opt(key)));
            }
            value = map;
        } else if (obj == JSONObject.NULL) {
            value = null;
        } else {
            // Any other type, such as a Date, is rejected with its class in the message.
            throw new IllegalArgumentException(String.format("Unsupported type %s", obj.getClass()));
        }

        return value;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class Api11 {
        public static Map<String, Object> parseJsonObject(String str) throws JSONException {
            Map<String, Object> result = null;
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(str));
                // Lenient mode also accepts non-standard input such as unquoted names,
                // single-quoted strings and comments.
                reader.setLenient(true);
                result = parseJsonObject(reader);
            } catch (IOException e) {
                throw Common.propagate(e);
            } finally {
                // The reader is closed on every path, and a failure while closing is also passed
                // through Common.propagate.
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

        public static Object parseJsonValue(JsonReader reader) throws JSONException, IOException {
            Object value = null;

            JsonToken token = reader.peek();
            if (token == JsonToken.BEGIN_OBJECT) {
                value = parseJsonObject(reader);
            } else if (token == JsonToken.BEGIN_ARRAY) {
                value = parseJsonArray(reader);
            } else if (token == JsonToken.BOOLEAN) {
                value = reader.nextBoolean();
            } else if (token == JsonToken.NULL) {
                // The null token is consumed while value stays null, so the key is stored with a
                // null value.
                reader.nextNull();
            } else if (token == JsonToken.NUMBER) {
                // Numbers are read as text and typed by their spelling: "42" becomes Long 42,
                // while "4.2" or "1e3" become Doubles; an integer beyond the long range makes
                // Long.parseLong throw NumberFormatException.
                String data = reader.nextString();
                if (data.contains(".") || data.contains("e") || data.contains("E")) {
                    value = Double.parseDouble(data);
                } else {
                    value = Long.parseLong(data);
                }
            } else if (token == JsonToken.STRING) {
                value = reader.nextString();
            } else {
                throw new JSONException("Unexpected token " + token);
            }

            return value;
        }

        public static Map<String, Object> parseJsonObject(JsonReader reader) throws JSONException, IOException {
            Map<String, Object> map = Common.createMap();

            reader.beginObject();
            JsonToken token;
            // Any token other than a name inside an object is rejected; a repeated name is stored
            // through Map.put, so its later value replaces the earlier one.
            while ((token = reader.peek()) != JsonToken.END_OBJECT) {
                if (token == JsonToken.NAME) {
                    String key = reader.nextName();
                    Object value = parseJsonValue(reader);
                    map.put(key, value);
                } else {
                    throw new JSONException("Expected } or name but found " + token);
                }
            }
            reader.endObject();

            return map;
        }

        public static List<Object> parseJsonArray(JsonReader reader) throws JSONException, IOException {
            List<Object> list = new ArrayList<Object>();

            reader.beginArray();
            // Each element is parsed with parseJsonValue, so nested objects and arrays recurse.
            while (reader.peek() != JsonToken.END_ARRAY) {
                list.add(parseJsonValue(reader));
            }
            reader.endArray();

            return list;
        }
    }

    public static class Api1 {
        public static Map<String, Object> parseJsonObject(String str) throws JSONException {
            // The JSONObject constructor throws JSONException on malformed text; the result is
            // converted with the same rules as toMap.
            return JsonUtil.toMap(new JSONObject(str));
        }
    }
}

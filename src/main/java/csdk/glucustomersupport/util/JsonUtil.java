/*
 * Converts between JSON text, org.json objects, Android Bundles and plain Java values (String,
 * Number, Boolean, List, Map), and serializes arbitrary objects to JSON text. Parsing takes a
 * streaming JsonReader path on API 11 and later, or an org.json path before that; both end in
 * HashMap and ArrayList values. Serializing goes through value(), which dispatches on type and
 * recurses into maps, iterables, arrays and ISerializableJsonObject writers. The text-based
 * helpers return null for null or empty input and rethrow JSONException as an unchecked
 * RuntimeException through GluUtil.propagate.
 */
package csdk.glucustomersupport.util;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
    public static Map<String,Object> parseJsonObject(String json) throws JSONException {
        // The two paths can give different number types: the reader path is lenient and yields
        // Long for integers and Double otherwise, while the org.json path keeps the number types
        // chosen by JSONObject.
        return Build.VERSION.SDK_INT >= 11 ? Api11.parseJsonObject(json) : Api1.parseJsonObject(json);
    }

    public static List<Object> parseJsonList(String json) throws JSONException {
        return Build.VERSION.SDK_INT >= 11 ? Api11.parseJsonArray(json) : Api1.parseJsonArray(json);
    }

    public static Map<String,Object> toMap(Bundle bundle) {
        return (Map)toSimpleJavaTypes(bundle);
    }

    public static Map<String,Object> toMap(JSONObject json) {
        return (Map)toSimpleJavaTypes(json);
    }

    /**
     * Empty or null text yields null rather than an empty map; malformed text surfaces as a
     * RuntimeException wrapping the JSONException.
     */
    public static Map<String,Object> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return parseJsonObject(json);
            } catch (JSONException e) {
                throw GluUtil.propagate(e);
            }
        }
    }

    public static List<Object> toList(JSONArray json) {
        return (List)toSimpleJavaTypes(json);
    }

    public static List<Object> toList(String json) {
        if(TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return parseJsonList(json);
            } catch (JSONException e) {
                throw GluUtil.propagate(e);
            }
        }
    }

    /**
     * Writes the value as one JSON value, so a List holding 1 and "a" gives [1,"a"]; a
     * JSONException raised while writing becomes a RuntimeException.
     */
    public static String toJson(Object val) {
        JSONStringer json = new JSONStringer();

        try {
            value(json, val);
        } catch (JSONException e) {
            throw GluUtil.propagate(e);
        }

        return json.toString();
    }

    /**
     * Skips both the key and the value when val is null, so a null field is absent from the object
     * rather than written as null.
     */
    public static void optKeyValue(JSONStringer json, String key, Object val) throws JSONException {
        if(val != null) {
            json.key(key);
            value(json, val);
        }

    }

    /**
     * Null and the scalars (Number, Boolean, CharSequence, Character) go straight to JSONStringer.
     * Other values are checked in the order Map, Iterable, array, Throwable, and the first match
     * wins; anything else falls back to its toString() form.
     */
    public static void value(JSONStringer json, Object val) throws JSONException {
        if(val == null) {
            json.value(val);
        } else if(val instanceof ISerializableJsonObject) {
            // write() runs between object() and endObject(), so an implementation writes only its
            // own key/value pairs.
            json.object();
            ((ISerializableJsonObject)val).write(json);
            json.endObject();
        } else if(!(val instanceof Number) && !(val instanceof Boolean) && !(val instanceof CharSequence) && !(val instanceof Character)) {
            if(val instanceof Map) {
                serializeMap(json, (Map)val);
            } else if(val instanceof Iterable) {
                serializeIterable(json, (Iterable)val);
            } else if(val.getClass().isArray()) {
                serializeArray(json, val);
            } else if(val instanceof Throwable) {
                serializeThrowable(json, (Throwable)val);
            } else {
                serializeDefaultObject(json, val);
            }
        } else {
            json.value(val);
        }

    }

    /**
     * The first pass checks every key before anything is opened. A single key that is not a
     * CharSequence, including a null key, switches the whole map to the flatmap form. An empty map
     * passes this check and is written as {}.
     */
    private static void serializeMap(JSONStringer json, Map<?, ?> val) throws JSONException {
        Iterator iterator = val.keySet().iterator();

        while(iterator.hasNext()) {
            Object it = iterator.next();
            if(!(it instanceof CharSequence)) {
                serializeMapWithNonStringKeys(json, val);
                return;
            }
        }

        json.object();
        iterator = val.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            json.key(pair.getKey().toString());
            value(json, pair.getValue());
        }

        json.endObject();
    }

    /**
     * Keeps non-string keys by writing each entry as a two-element array: {1: "a"} becomes
     * {"cls":"flatmap","v":[[1,"a"]]}. Keys go through value(), so they keep their JSON type.
     */
    private static void serializeMapWithNonStringKeys(JSONStringer json, Map<?, ?> val) throws JSONException {
        json.object();
        optKeyValue(json, "cls", "flatmap");
        json.key("v").array();
        Iterator it = val.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            json.array();
            value(json, pair.getKey());
            value(json, pair.getValue());
            json.endArray();
        }

        json.endArray();
        json.endObject();
    }

    private static void serializeIterable(JSONStringer json, Iterable<?> val) throws JSONException {
        json.array();
        Iterator it = val.iterator();

        while(it.hasNext()) {
            Object entry = it.next();
            value(json, entry);
        }

        json.endArray();
    }

    private static void serializeArray(JSONStringer json, Object val) throws JSONException {
        int length = Array.getLength(val);
        json.array();

        for(int i = 0; i < length; ++i) {
            value(json, Array.get(val, i));
        }

        json.endArray();
    }

    /**
     * Only the simple class name and the message are kept; the m key is left out when getMessage()
     * returns null, so an IOException with no message gives {"cls":"IOException"}.
     */
    private static void serializeThrowable(JSONStringer json, Throwable val) throws JSONException {
        json.object();
        optKeyValue(json, "cls", val.getClass().getSimpleName());
        optKeyValue(json, "m", val.getMessage());
        json.endObject();
    }

    /**
     * Fallback for any other type: the object is reduced to its toString() text under the str key.
     */
    private static void serializeDefaultObject(JSONStringer json, Object val) throws JSONException {
        json.object();
        optKeyValue(json, "str", val.toString());
        json.endObject();
    }

    /**
     * Normalises a value tree to String, Number, Boolean, null, ArrayList and HashMap, recursing
     * into every element. CharSequence and Character become String, any Iterable or array becomes
     * a list, and a Bundle or JSONObject becomes a map keyed by its names. JSONObject.NULL becomes
     * null; any other type throws IllegalArgumentException, so one unsupported nested value aborts
     * the whole conversion.
     */
    private static Object toSimpleJavaTypes(Object val) {
        if(val != null && !(val instanceof String) && !(val instanceof Number) && !(val instanceof Boolean)) {
            if(val instanceof CharSequence) {
                val = val.toString();
            } else if(val instanceof Character) {
                val = val.toString();
            } else if(val instanceof Iterable) {
                List list = new ArrayList();
                Iterator iterator = ((Iterable)val).iterator();

                while(iterator.hasNext()) {
                    Object item = iterator.next();
                    list.add(toSimpleJavaTypes(item));
                }

                val = list;
            } else if(val.getClass().isArray()) {
                List list = new ArrayList();
                int i = 0;

                for(int length = Array.getLength(val); i < length; ++i) {
                    list.add(toSimpleJavaTypes(Array.get(val, i)));
                }

                val = list;
            } else if(val instanceof Bundle) {
                Map map = GluUtil.createMap();
                Bundle bundle = (Bundle)val;
                Iterator iterator = bundle.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    Object item = bundle.get(key);
                    map.put(key, toSimpleJavaTypes(item));
                }

                val = map;
            } else {
                if(val instanceof JSONArray) {
                    List list = new ArrayList();
                    JSONArray jsonArray = (JSONArray)val;

                    for(int i = 0; i < jsonArray.length(); ++i) {
                        // opt() returns the raw element, which may be JSONObject.NULL; the
                        // recursive call turns that into null.
                        Object item = jsonArray.opt(i);
                        list.add(toSimpleJavaTypes(item));
                    }

                    val = list;
                } else if(val instanceof JSONObject) {
                    Map map = GluUtil.createMap();
                    JSONObject jsonObject = (JSONObject)val;
                    Iterator keys = jsonObject.keys();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        Object value = jsonObject.opt(key);

                        Object converted;
                        try {
                            converted = toSimpleJavaTypes(value);
                        } catch (Throwable t) {
                            throw t;
                        }

                        map.put(key, converted);
                    }

                    val = map;
                } else {
                    if(val != JSONObject.NULL) {
                        throw new IllegalArgumentException(String.format("Unsupported type %s", new Object[]{val.getClass()}));
                    }

                    val = null;
                }
            }
        }

        return val;
    }

    /**
     * org.json route: the whole text is first parsed into a JSONObject or JSONArray, then
     * normalised by toSimpleJavaTypes.
     */
    public static class Api1 {
        public static Map<String,Object> parseJsonObject(String json) throws JSONException {
            return toMap(new JSONObject(json));
        }

        public static List<Object> parseJsonArray(String json) throws JSONException {
            return (List<Object>) toSimpleJavaTypes(new JSONArray(json));
        }
    }

    /**
     * Streaming route over JsonReader that builds HashMap and ArrayList values directly, with no
     * intermediate org.json tree.
     */
    public static class Api11 {
        public static Map<String,Object> parseJsonObject(String json) throws JSONException {
            JsonReader reader = null;

            Map<String, Object> map;
            try {
                try {
                    reader = new JsonReader(new StringReader(json));
                    // Lenient mode accepts input that strict JSON rejects, such as unquoted names
                    // or single-quoted strings.
                    reader.setLenient(true);
                    map = parseJsonObject(reader);
                } catch (IOException e) {
                    throw GluUtil.propagate(e);
                }
            } finally {
                // The reader is closed even when parsing fails; an IOException from close() is
                // rethrown unchecked.
                if(reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        throw GluUtil.propagate(e);
                    }
                }

            }

            return map;
        }

        public static List<Object> parseJsonArray(String json) throws JSONException {
            try {
                JsonReader reader = new JsonReader(new StringReader(json));
                reader.setLenient(true);
                return parseJsonArray(reader);
            } catch (IOException e) {
                throw GluUtil.propagate(e);
            }
        }

        /**
         * Reads exactly one value at the current position and recurses into objects and arrays;
         * any other token, such as END_DOCUMENT or a stray NAME, raises JSONException.
         */
        public static Object parseJsonValue(JsonReader json) throws JSONException, IOException {
            JsonToken token = json.peek();
            if(token == JsonToken.BEGIN_OBJECT) {
                return parseJsonObject(json);
            } else if(token == JsonToken.BEGIN_ARRAY) {
                return parseJsonArray(json);
            } else if(token == JsonToken.BOOLEAN) {
                return json.nextBoolean();
            } else if(token == JsonToken.NULL) {
                json.nextNull();
                return null;
            } else if(token == JsonToken.NUMBER) {
                String number = json.nextString();
                // The number is read as text so its type can be chosen: "42" gives Long 42, while
                // "4.2" or "1e3" gives a Double. An integer outside the long range, such as
                // 9223372036854775808, makes Long.parseLong throw NumberFormatException.
                return !number.contains(".") && !number.contains("e") && !number.contains("E")?Long.parseLong(number):Double.parseDouble(number);
            } else if(token == JsonToken.STRING) {
                return json.nextString();
            } else {
                throw new JSONException("Unexpected token " + token);
            }
        }

        public static Map<String,Object> parseJsonObject(JsonReader json) throws JSONException, IOException {
            Map<String, Object> map = GluUtil.createMap();
            json.beginObject();

            while(true) {
                JsonToken token = json.peek();
                if(token == JsonToken.END_OBJECT) {
                    json.endObject();
                    return map;
                }

                if(token != JsonToken.NAME) {
                    throw new JSONException("Expected } or name but found " + token);
                }

                // nextName() is evaluated before parseJsonValue consumes the value. A repeated
                // name overwrites the earlier entry, so {"a":1,"a":2} yields a=2.
                map.put(json.nextName(), parseJsonValue(json));
            }
        }

        public static List<Object> parseJsonArray(JsonReader json) throws JSONException, IOException {
            ArrayList list = new ArrayList();

            // beginArray runs once. Each pass peeks for END_ARRAY and only then parses and adds
            // the next element in the update clause, so [] yields an empty list and [1,2] adds 1
            // then 2.
            for(json.beginArray(); json.peek() != JsonToken.END_ARRAY; list.add(parseJsonValue(json))) {
                ;
            }

            json.endArray();
            return list;
        }
    }
}

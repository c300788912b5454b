/*
 * Converts between JSON text and plain Java values in both directions. Writing starts at toJson,
 * which passes a JSONStringer to value(); value() picks a writer by runtime type, and the
 * serialize helpers call back into value() for each nested element, so nesting is handled by
 * mutual recursion. Parsing picks a reader by platform level. On Honeycomb and later, a lenient
 * streaming JsonReader builds maps, lists, Long, Double, String, Boolean and null directly.
 * Earlier levels build a JSONObject and flatten it through toSimpleJavaTypes, which the toMap
 * overloads also use for Bundle and JSONObject input.
 */
package csdk.gluapptracking.util;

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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtil {


    /**
     * The two paths can give different number types for the same text: Api11 chooses Long or
     * Double itself, while Api1 keeps whatever Number JSONObject produced, because
     * toSimpleJavaTypes passes numbers through unchanged.
     */
    public static Map<String, Object> parseJsonObject(String json) throws JSONException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return Api11.parseJsonObject(json);
        } else {
            return Api1.parseJsonObject(json);
        }
    }

    /**
     * The cast holds because toSimpleJavaTypes turns a Bundle into a map; a null bundle comes back
     * as null.
     */
    public static Map<String, Object> toMap(Bundle bundle){
        return (Map<String, Object>) toSimpleJavaTypes(bundle);
    }

    public static Map<String, Object> toMap(JSONObject json){
        return (Map<String, Object>) toSimpleJavaTypes(json);
    }

    /**
     * Any JSONException is rethrown unchecked through Common.propagate. For example, a list of 1
     * and "a" gives [1,"a"].
     */
    public static String toJson(Object val) {
        JSONStringer json = new JSONStringer();
        try {
            value(json, val);
        } catch (JSONException e) {
            throw Common.propagate(e);
        }
        return json.toString();
    }

    /**
     * A null value drops the key entirely, so the output has no entry at all rather than
     * "key":null.
     */
    public static void optKeyValue(JSONStringer json, String key, Object value) throws JSONException {
        if (value != null) {
            json.key(key);
            JsonUtil.value(json, value);
        }
    }

    /**
     * Order of checks matters: a type implementing ISerializableJsonObject is written by its own
     * write() even if it is also a Map or Iterable, and CharSequence is matched before the generic
     * fallback so strings are not wrapped as {"str":...}.
     */
    public static void value(JSONStringer json, Object value) throws JSONException {
        if (value == null) {
            json.value(value);
        } else if (value instanceof ISerializableJsonObject) {
            json.object();
            ((ISerializableJsonObject)value).write(json);
            json.endObject();
        } else if (value instanceof Number || value instanceof Boolean ||
                value instanceof CharSequence || value instanceof Character) {
            json.value(value); // Simple types are written directly
        } else if (value instanceof Map) {
            serializeMap(json, (Map<?, ?>) value);
        } else if (value instanceof Iterable) {
            serializeIterable(json, (Iterable<?>) value);
        } else if (value.getClass().isArray()) {
            serializeArray(json, value);
        } else if (value instanceof Throwable) {
            serializeThrowable(json, (Throwable)value);
        } else {
            serializeDefaultObject(json, value);
        }
    }

    private static void serializeMap(JSONStringer json, Map<?, ?> value) throws JSONException {
        // Do string optimized type if possible
        for (Object key : value.keySet()) {
            if (!(key instanceof CharSequence)) {
                // We have found non-String key(s)
                // Use "flat-map" format instead to convert to array of [key, value] tuples
                serializeMapWithNonStringKeys(json, value);
                return; // Done here
            }
        }

        // All the keys are Strings -we can safely create string keyed map
        // in this scenario "flat-map" is worse size-wise because we
        // get extra array around each [key, value] tuple
        json.object();
        for (Map.Entry<?, ?> entry : value.entrySet()) {
            // toString() lets keys such as StringBuilder serve as JSON names.
            json.key(entry.getKey().toString());
            value(json, entry.getValue());
        }
        json.endObject();
    }

    /**
     * Example: a map {1 -> "a", 2 -> null} becomes {"cls":"flatmap","v":[[1,"a"],[2,null]]}, and
     * keys can themselves be nested objects because each one goes through value().
     */
    private static void serializeMapWithNonStringKeys(JSONStringer json, Map<?, ?> value) throws JSONException {
        // Serialize the map via special "flat-map" format designed to handle non-string keys
        // The format is: { "cls": "flatmap", "v": [[key, value], ...] }
        json.object();
        JsonUtil.optKeyValue(json, "cls", "flatmap");
        json.key("v").array();
        for (Map.Entry<?, ?> entry : value.entrySet()) {
            json.array();
            value(json, entry.getKey());
            value(json, entry.getValue());
            json.endArray();
        }
        json.endArray();
        json.endObject();
    }

    private static void serializeIterable(JSONStringer json, Iterable<?> value) throws JSONException {
        json.array();
        for (Object iter : value) {
            value(json, iter);
        }
        json.endArray();
    }

    /**
     * Reflection lets primitive arrays such as int[] work as well as object arrays; Array.get
     * boxes each element before it is written.
     */
    private static void serializeArray(JSONStringer json, Object value) throws JSONException {
        int len = Array.getLength(value);
        json.array();
        for (int i = 0; i < len; ++i) {
            value(json, Array.get(value, i));
        }
        json.endArray();
    }

    /**
     * Only the simple class name and the message are written, and the message key is left out when
     * it is null; stack trace and cause are not included.
     */
    private static void serializeThrowable(JSONStringer json, Throwable value) throws JSONException {
        json.object();
        optKeyValue(json, "cls", value.getClass().getSimpleName());
        optKeyValue(json, "m", value.getMessage());
        json.endObject();
    }

    /**
     * Fallback for any other type: the object becomes {"str": its toString()}.
     */
    private static void serializeDefaultObject(JSONStringer json, Object value) throws JSONException {
        json.object();
        optKeyValue(json, "str", value.toString());
        json.endObject();
    }

    @SuppressWarnings("unchecked")
    private static Object toSimpleJavaTypes(Object value){
        if(value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean){
            // No conversion needed
        } else if(value instanceof Iterable || value.getClass().isArray()){
            List<Object> objects = new ArrayList<>();

            if(value instanceof Iterable){
                Iterable<?> iterable = (Iterable<?>)value;
                for(Object object : iterable) {
                    objects.add(toSimpleJavaTypes(object));
                }
                return objects;
            }

            // Only arrays reach this point, primitive or not; Array.get boxes each element.
            int length = Array.getLength(value);
            for(int i = 0 ; i < length ; ++i){
                objects.add(toSimpleJavaTypes(Array.get(value, i)));
            }
            return objects;
        } else if(value instanceof CharSequence){
            value = value.toString();
            // No conversion needed
        } else if(value instanceof Bundle){
            Map<String, Object> keyValues = Common.createMap();
            Bundle bundle = (Bundle)value;
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // Each Bundle value is converted recursively, so nested Bundles and arrays become
                // maps and lists too.
                keyValues.put(key, toSimpleJavaTypes(bundle.get(key)));
            }
            return keyValues;
        } else if(value instanceof Character){
            value = value.toString();
            // No conversion needed
        } else if(value instanceof JSONArray){
            List<Object> objects = new ArrayList<>();

            JSONArray array = (JSONArray)value;
            for(int i = 0; i < array.length(); ++i) {
                // opt(i) returns the raw element, including the JSONObject.NULL sentinel, which
                // the recursive call turns into null.
                objects.add(toSimpleJavaTypes(array.opt(i)));
            }
            return objects;
        } else if(value instanceof JSONObject){
            Map<String, Object> keyValues = Common.createMap();
            JSONObject obj = (JSONObject)value;
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                keyValues.put(key, toSimpleJavaTypes(obj.opt(key)));
            }
            return keyValues;
        } else if(value == JSONObject.NULL){
            value = null;
        } else {
            throw new IllegalArgumentException(String.format("Unsupported type %s", value.getClass()));
        }
        return value;
    }

    public static class Api11 {
        /**
         * The top level must be an object, or beginObject throws. Lenient mode accepts some
         * non-standard syntax, and an IOException is rethrown unchecked.
         */
        public static Map<String, Object> parseJsonObject(String json) throws JSONException {
            try {
                JsonReader reader = new JsonReader(new StringReader(json));
                reader.setLenient(true);
                return parseJsonObject(reader);
            } catch (IOException e) {
                throw Common.propagate(e);
            }
        }

        /**
         * Reads name/value pairs until END_OBJECT; if a name repeats, Map.put keeps the later
         * value.
         */
        public static Map<String, Object> parseJsonObject(JsonReader json) throws JSONException, IOException {
            Map<String, Object> map = Common.createMap();

            json.beginObject();
            while(true){
                JsonToken token = json.peek();
                if(token == JsonToken.END_OBJECT){
                    json.endObject();
                    break;
                } else if (token == JsonToken.NAME) {
                    map.put(json.nextName(), parseJsonValue(json));
                } else {
                    throw new JSONException("Expected } or name but found " + token);
                }
            }

            return map;
        }

        public static List<Object> parseJsonArray(JsonReader json) throws JSONException, IOException {
            List<Object> list = new ArrayList<>();

            json.beginArray();
            // Elements are read until END_ARRAY, so an empty array yields an empty list.
            while(json.peek() != JsonToken.END_ARRAY){
                list.add(parseJsonValue(json));
            }
            json.endArray();

            return list;
        }

        /**
         * Dispatches on the next token and recurses into objects and arrays, so the result mirrors
         * the JSON nesting.
         */
        public static Object parseJsonValue(JsonReader json) throws JSONException, IOException {
            JsonToken token = json.peek();
            Object result = null;
            if(token == JsonToken.BEGIN_OBJECT){
                result = parseJsonObject(json);
            } else if(token == JsonToken.BEGIN_ARRAY){
                result = parseJsonArray(json);
            } else if(token == JsonToken.BOOLEAN){
                result = json.nextBoolean();
            } else if(token == JsonToken.NULL){
                // nextNull only consumes the token; result stays null.
                json.nextNull();
            } else if(token == JsonToken.NUMBER){
                // The number is read as text so its type can be chosen: "12" gives Long 12, while
                // "1.5" or "1e3" gives a Double. An integer beyond the long range, such as
                // 9223372036854775808, makes Long.parseLong throw NumberFormatException.
                String valueStr = json.nextString();
                if(valueStr.contains(".") || valueStr.contains("e") || valueStr.contains("E")){
                    result = Double.parseDouble(valueStr);
                } else {
                    result = Long.parseLong(valueStr);
                }
            } else if(token == JsonToken.STRING){
                result = json.nextString();
            } else {
                throw new JSONException("Unexpected token " + token);
            }
            return result;
        }
    }

    public static class Api1 {
        /**
         * Builds a JSONObject, then flattens it into the same map, list and simple-value shape
         * through toSimpleJavaTypes.
         */
        public static Map<String, Object> parseJsonObject(String json) throws JSONException {
            return toMap(new JSONObject(json));
        }
    }
}

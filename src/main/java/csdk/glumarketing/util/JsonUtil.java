/*
 * Converts between JSON text, org.json objects, Bundles and plain Java trees of HashMap,
 * ArrayList, String, Number and Boolean. Parsing uses a lenient streaming JsonReader on API 11 and
 * later, giving Long or Double for numbers, and a JSONObject/JSONArray route otherwise. Both
 * routes end in the same kind of Map/List tree. Serialization recurses through value() into a
 * JSONStringer, with special shapes for maps with non-string keys, throwables and any other
 * object. The String-based helpers run through Common.call, so parse and write failures reach
 * callers as unchecked exceptions.
 */
package csdk.glumarketing.util;

import android.annotation.TargetApi;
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
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtil {

    /**
     * Parses a json string into a map of keys and values.
     *
     * @param json the json to parse
     * @return a map of names to values
     * @throws JSONException        if the input is invalid
     */
    public static Map<String, Object> parseJsonObject(String json) throws JSONException {
        // JsonReader only exists from API 11, so older devices take the org.json route.
        return Build.VERSION.SDK_INT >= 11
                ? Api11.parseJsonObject(json)
                : Api1.parseJsonObject(json);
    }

    /**
     * Parses a json string into a list of values.
     *
     * @param json the json to parse
     * @return a list of values
     * @throws JSONException        if the input is invalid
     */
    public static List<Object> parseJsonList(String json) throws JSONException {
        return Build.VERSION.SDK_INT >= 11
                ? Api11.parseJsonArray(json)
                : Api1.parseJsonArray(json);
    }

    public static Map<String, Object> toMap(Bundle bundle){
        // The cast holds because a Bundle always converts to a Map; a value of an unsupported type
        // inside it throws IllegalArgumentException.
        return (Map<String, Object>)toSimpleJavaTypes(bundle);
    }

    public static Map<String, Object> toMap(JSONObject json){
        return (Map<String, Object>)toSimpleJavaTypes(json);
    }

    public static Map<String, Object> toMap(String json){
        // Null or "" returns null instead of failing to parse.
        return TextUtils.isEmpty(json) ? null : Common.call(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() throws Exception {
                return parseJsonObject(json);
            }
        });
    }

    public static List<Object> toList(JSONArray json){
        return (List<Object>)toSimpleJavaTypes(json);
    }

    public static List<Object> toList(String json){
        return TextUtils.isEmpty(json) ? null : Common.call(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                return parseJsonList(json);
            }
        });
    }

    public static String toJson(Object val){
        JSONStringer json = new JSONStringer();
        // A fresh JSONStringer is used on each call; a null val produces the text null.
        return Common.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                value(json, val);
                return json.toString();
            }
        });
    }

    public static void optKeyValue(JSONStringer json, String key, Object val) throws JSONException {
        // A null value drops both the key and the value, so the key is left out rather than
        // written as null.
        if (val != null){
            json.key(key);
            value(json, val);
        }
    }

    public static void value(JSONStringer json, Object val) throws JSONException {
        if (val == null){
            // Writes JSON null.
            json.value(val);
        }
        else if (val instanceof ISerializableJsonObject) {
            // The implementer writes only keys and values; the surrounding braces are added here.
            json.object();
            ((ISerializableJsonObject)val).write(json);
            json.endObject();
        }
        else if ((val instanceof Number) || (val instanceof Boolean) || (val instanceof CharSequence) || (val instanceof Character)) {
            json.value(val);
        }
        else if (val instanceof Map) {
            serializeMap(json, (Map<?, ?>)val);
        }
        else if (val instanceof Iterable){
            serializeIterable(json, (Iterable<?>)val);
        }
        else if (val.getClass().isArray()){
            serializeArray(json, val);
        }
        else if (val instanceof Throwable){
            serializeThrowable(json, (Throwable)val);
        }
        else {
            serializeDefaultObject(json, val);
        }
    }

    private static void serializeMap(JSONStringer json, Map<?, ?> val) throws JSONException {
        // A single key that is not a CharSequence, null included, switches the whole map to the
        // flattened form before anything has been written.
        for (Object key : val.keySet()){
            if (!(key instanceof CharSequence)){
                // we have a map with non string keys, need to flatten it into list
                serializeMapWithNonStringKeys(json, val);
                return;
            }
        }
        // normal map, no non string keys
        json.object();
        for (Map.Entry<?, ?> entry : val.entrySet()){
            // CharSequence keys are written through toString.
            json.key(entry.getKey().toString());
            value(json, entry.getValue());
        }
        json.endObject();
    }

    private static void serializeMapWithNonStringKeys(JSONStringer json, Map<?, ?> val) throws JSONException {
        json.object();
        // Example: {1="a"} becomes {"cls":"flatmap","v":[[1,"a"]]}, each entry a [key, value]
        // pair.
        optKeyValue(json, "cls", "flatmap");
        json.key("v").array();
        for (Map.Entry<?, ?> entry : val.entrySet()){
            json.array();
            value(json, entry.getKey());
            value(json, entry.getValue());
            json.endArray();
        }
        json.endArray();
        json.endObject();
    }

    private static void serializeIterable(JSONStringer json, Iterable<?> val) throws JSONException {
        json.array();
        for (Object o : val){
            value(json, o);
        }
        json.endArray();
    }

    private static void serializeArray(JSONStringer json, Object val) throws JSONException {
        // Reflection also covers primitive arrays, with Array.get boxing each element; int[]{1,2}
        // becomes [1,2].
        int len = Array.getLength(val);
        json.array();
        for (int i = 0; i < len; ++i) {
            value(json, Array.get(val, i));
        }
        json.endArray();
    }

    private static void serializeThrowable(JSONStringer json, Throwable val) throws JSONException {
        json.object();
        // Only the simple class name and message are kept; a null message leaves out "m".
        optKeyValue(json, "cls", val.getClass().getSimpleName());
        optKeyValue(json, "m", val.getMessage());
        json.endObject();
    }

    private static void serializeDefaultObject(JSONStringer json, Object val) throws JSONException {
        json.object();
        // Any other object becomes {"str": its toString()}.
        optKeyValue(json, "str", val.toString());
        json.endObject();
    }

    /**
     * Converts complex types into simple java types that can be put into
     * json: List, Map, string, number, boolean
     */
    private static Object toSimpleJavaTypes(Object val){
        // Strings, Numbers, Booleans and null are already plain and come back as they are.
        if ((val == null) || (val instanceof String) || (val instanceof Number) || (val instanceof Boolean)){
            return val;
        }
        else if ((val instanceof CharSequence) || (val instanceof Character)) {
            // Builders and chars become immutable Strings.
            return val.toString();
        }
        else if (val instanceof Iterable){
            List<Object> list = new ArrayList<Object>();
            for (Object o : (Iterable<?>)val){
                list.add(toSimpleJavaTypes(o));
            }
            return list;
        }
        else if (val.getClass().isArray()){
            List<Object> list = new ArrayList<Object>();
            int len = Array.getLength(val);
            for (int i = 0; i < len; ++i) {
                list.add(toSimpleJavaTypes(Array.get(val, i)));
            }
            return list;
        }
        else if (val instanceof Bundle){
            Map<String, Object> map = Common.createMap();
            Bundle bundle = (Bundle)val;
            for (String key : bundle.keySet()){
                // Nested Bundles, arrays and lists recurse, so the whole tree becomes Maps and
                // Lists.
                map.put(key, toSimpleJavaTypes(bundle.get(key)));
            }
            return map;
        }
        else if (val instanceof JSONArray){
            List<Object> list = new ArrayList<Object>();
            JSONArray json = (JSONArray)val;
            for (int i = 0; i < json.length(); ++i){
                // opt returns JSONObject.NULL for JSON nulls, which the NULL branch below turns
                // into null.
                list.add(toSimpleJavaTypes(json.opt(i)));
            }
            return list;
        }
        else if (val instanceof JSONObject){
            Map<String, Object> map = Common.createMap();
            JSONObject json = (JSONObject)val;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()){
                String key = keys.next();
                Object v = json.opt(key);
                map.put(key, toSimpleJavaTypes(v));
            }
            return map;
        }
        else if (val == JSONObject.NULL){
            // The JSON null marker becomes Java null, so a key with a null value stays present in
            // the map with null.
            return null;
        }
        else {
            // Any other type, such as a Date or a Parcelable, is rejected.
            throw new IllegalArgumentException(String.format("Unsupported type %s", val.getClass()));
        }
    }

    public static class Api1 {
        public static Map<String, Object> parseJsonObject(String json) throws JSONException {
            // Numbers keep whatever types JSONObject produced, while the Api11 route yields only
            // Long or Double.
            return JsonUtil.toMap(new JSONObject(json));
        }

        public static List<Object> parseJsonArray(String json) throws JSONException {
            return (List<Object>) toSimpleJavaTypes(new JSONArray(json));
        }
    }

    /**
     * The annotation only quiets lint; the SDK check in the top-level parse methods keeps older
     * devices out.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class Api11 {
        public static Map<String, Object> parseJsonObject(String json) throws JSONException {
            try {
                JsonReader reader = new JsonReader(new StringReader(json));
                // Lenient mode also accepts non-standard input, such as unquoted names or
                // single-quoted strings.
                reader.setLenient(true);
                return parseJsonObject(reader);
            }
            catch (IOException e) {
                // A reader IOException comes out wrapped in a RuntimeException.
                throw Common.propagate(e);
            }
        }

        public static List<Object> parseJsonArray(String json) throws JSONException {
            try {
                JsonReader reader = new JsonReader(new StringReader(json));
                reader.setLenient(true);
                return parseJsonArray(reader);
            }
            catch (IOException e){
                throw Common.propagate(e);
            }
        }

        public static Object parseJsonValue(JsonReader json) throws JSONException, IOException {
            // peek does not consume anything; each branch consumes exactly one whole value,
            // leaving the reader at the following token.
            JsonToken token = json.peek();
            if (token == JsonToken.BEGIN_OBJECT) {
                return parseJsonObject(json);
            }
            if (token == JsonToken.BEGIN_ARRAY) {
                return parseJsonArray(json);
            }
            if (token == JsonToken.BOOLEAN) {
                return json.nextBoolean();
            }
            if (token == JsonToken.NULL) {
                json.nextNull();
                return null;
            }
            if (token == JsonToken.NUMBER) {
                // Reading the number as text lets its form pick the type: "42" gives Long 42,
                // while "4.2" or "1e3" gives Double. An integer beyond the long range makes
                // parseLong throw NumberFormatException.
                String number = json.nextString();
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.parseDouble(number);
                }
                return Long.parseLong(number);
            }
            if (token == JsonToken.STRING) {
                return json.nextString();
            }
            // Reached on tokens that cannot start a value, such as a stray closing bracket.
            throw new JSONException("Unexpected token " + token);
        }

        public static Map<String, Object> parseJsonObject(JsonReader json) throws JSONException, IOException {
            // Expects the reader to be positioned at an opening brace; a repeated name keeps its
            // last value.
            Map<String, Object> result = Common.createMap();
            json.beginObject();
            while (true) {
                JsonToken token = json.peek();
                if (token == JsonToken.END_OBJECT) {
                    json.endObject();
                    return result;
                }
                if (token != JsonToken.NAME) {
                    throw new JSONException("Expected } or name but found " + token);
                }
                String name = json.nextName();
                result.put(name, parseJsonValue(json));
            }
        }

        public static List<Object> parseJsonArray(JsonReader json) throws JSONException, IOException {
            List<Object> result = new ArrayList<Object>();
            json.beginArray();
            // Reads values until the closing bracket; "[]" gives an empty list.
            while (json.peek() != JsonToken.END_ARRAY) {
                result.add(parseJsonValue(json));
            }
            json.endArray();
            return result;
        }
    }
}

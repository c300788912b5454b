/*
 * Moves data between JSON text, org.json objects, Android Bundles and plain Java maps and lists.
 * It also writes maps and lists back out through a `JSONStringer`. Parsing picks the streaming
 * `Api11` reader on SDK 11 and above, and the `Api1` org.json path below that. Both return nested
 * `HashMap`/`ArrayList` trees whose leaves are strings, numbers, booleans or null. Writing has two
 * modes. `addValue` copies a tree as it is, recursing into Map and List. The sanitized writers
 * drop null, empty strings and deeply empty maps and lists, and write booleans as 1 or 0.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CollectionUtil {
    public static Map<String, Object> parseJsonObject(String json) throws JSONException {
        // Both branches return a map for a JSON object, but their number types can differ; see
        // `Api1`.
        return Build.VERSION.SDK_INT >= 11 ? Api11.parseJsonObject(json) : Api1.parseJsonObject(json);
    }

    public static void putIfNotEmpty(JSONStringer json, String key, String val) throws JSONException {
        if(!TextUtils.isEmpty(val)){
            // A null or "" value writes neither the key nor a value, so the key is absent from the
            // output.
            json.key(key).value(val);
        }
    }

    public static void putIfNotNull(JSONStringer json, String key, Object val) throws JSONException {
        if(val != null){
            json.key(key);
            // The key is written first, and `addValue` then writes a scalar or a whole nested
            // object or array as its value.
            addValue(json, val);
        }
    }

    public static void putIf(Map<String, Object> map, boolean condition, String key, Object val){
        if(condition) map.put(key, val);
    }

    //SPECIALIZED PUTS

    public static void putIfNotEmpty(Map<String, ? super String> map, String key, String val){
        if(!TextUtils.isEmpty(val)){
            map.put(key, val);
        }
    }

    public static void putIfNotNull(Map<String, Object> map, String key, Object val){
        if(val != null){
            map.put(key, val);
        }
    }

    public static void putAll(Map<String, Object> map, Map<String, ?> data){
        // A null `data` is ignored here, unlike the `JSONStringer` overload below, which needs a
        // non-null map.
        if(data != null) map.putAll(data);
    }

    public static void putAll(JSONStringer json, Map<String, ?> data) throws JSONException {
        for(Map.Entry<String, ?> entry : data.entrySet()){
            json.key(entry.getKey());
            addValue(json, entry.getValue());
        }
    }

    public static void addAll(JSONStringer json, Collection<?> data) throws JSONException {
        for(Object val : data){
            addValue(json, val);
        }
    }

    public static void addValue(JSONStringer json, Object val) throws JSONException {
        // Only Map and List are treated as containers. Every other value, null included, is handed
        // straight to `json.value`.
        if ((val instanceof Map)) {
            json.object();
            putAll(json, (Map)val);
            json.endObject();
        } else if ((val instanceof List)) {
            json.array();
            addAll(json, (Collection)val);
            json.endArray();
        } else {
            json.value(val);
        }
    }

    //UTILITIES

    public static void writeSanitizedList(JSONStringer json, List<?> list) throws JSONException {
        // List elements are never skipped, so null, "" and empty lists are written as they are.
        // Nested maps are still sanitized, and an all-empty one is written as `{}`.
        json.array();
        for(Object value : list){
            if(value instanceof Map){
                writeSanitizedMap(json, (Map)value);
            }else if(value instanceof List){
                writeSanitizedList(json, (List)value);
            }else{
                writeSanitizedValue(json, value);
            }
        }
        json.endArray();
    }

    public static void writeSanitizedMap(JSONStringer json, Map<String, ?> data) throws JSONException {
        json.object();
        for(Map.Entry<String, ?> entry : data.entrySet()){
            Object value = entry.getValue();
            // A null value drops its key, so the output has no JSON nulls for map entries.
            if(value == null) continue;

            if(value instanceof String){
                String strVal = (String)value;
                if(strVal.length() <= 0) continue;

                json.key(entry.getKey()).value(strVal);
            }else if(value instanceof Map){
                Map<?, ?> mapVal = (Map)value;
                // This is a deep check: `{"a":{"b":null,"c":""}}` drops "a" completely, since "a"
                // holds nothing but null and "".
                if(isEmpty(mapVal)) continue;

                json.key(entry.getKey());
                // The cast is unchecked, so nested map keys are assumed to be Strings.
                writeSanitizedMap(json, (Map<String, ?>) mapVal);
            }else if(value instanceof List){
                List<?> listVal = (List)value;
                // Only a list with no elements is skipped; `[null]` counts as content and is
                // written.
                if(isEmpty(listVal)) continue;

                json.key(entry.getKey());
                writeSanitizedList(json, listVal);
            }else{
                json.key(entry.getKey());
                // This branch covers numbers, booleans and any other scalar; booleans become 1 or
                // 0 in `writeSanitizedValue`.
                writeSanitizedValue(json, value);
            }
        }
        json.endObject();
    }

    public static boolean isEmpty(List<?> list){
        // Shallow on purpose, unlike the Map overload: any element, even null, makes the list
        // non-empty.
        return list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> data){
        // Returns true only when every value is null, "", or a map or list that is itself empty by
        // these rules. For example, `{"x":[],"y":null}` is empty, while `{"x":0}` is not, because
        // any number, boolean or other type counts as content.
        if(data.isEmpty()) return true;
        for(Object value : data.values()){
            //skip nulls
            if(value == null){
            }
            //look for non-empty maps
            else if(value instanceof Map){
                Map<?, ?> submap = (Map)value;
                if(!isEmpty(submap)) return false;
            }
            //look for non-empty list
            else if(value instanceof List){
                List<?> sublist = (List)value;
                if(!isEmpty(sublist)) return false;
            }
            //look for no empty strings
            else if(value instanceof String){
                String strVal = (String)value;
                if(strVal.length() > 0) return false;
            }
            //some other type of value
            else{
                return false;
            }
        }
        return true;
    }

    public static Map<String, Object> toMap(Bundle bundle) {
        // A null bundle returns null, because `toSimpleJavaTypes` passes null through.
        return (Map)toSimpleJavaTypes(bundle);
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // Nested `JSONObject`/`JSONArray` values become maps and lists, and `JSONObject.NULL`
        // becomes null.
        return (Map)toSimpleJavaTypes(json);
    }

    public static <K, V> Map<K, V> createMap(){
        return new HashMap<>();
    }

    public static <K, V> Map<K, V> createMap(Object ... pairs){
        Map<K, V> map = createMap();
        int len = pairs.length;
        // Keys come from even indexes and values from odd ones. An odd number of arguments makes
        // `pairs[i+1]` throw `ArrayIndexOutOfBoundsException`. A repeated key keeps its last
        // value, and the casts are not checked at runtime.
        for(int i = 0; i < len; i += 2){
            map.put((K)pairs[i], (V)pairs[(i+1)]);
        }
        return map;
    }

    public static <K, V> Map<K, V> shallowClone(final Map<K, V> data){
        Map<K, V> nmap = createMap();
        // A null input gives a new empty map. Values are shared with the source map, not copied.
        if(data != null) nmap.putAll(data);
        return nmap;
    }

    private static Object toSimpleJavaTypes(Object obj){
        //skip null, string, number, boolean
        if (obj == null || obj instanceof String || obj instanceof Number || obj instanceof Boolean){
            return obj;
        }
        //convert characters to string
        else if (obj instanceof CharSequence || obj instanceof Character) {
            return obj.toString();
        }
        //convert iterable into a list
        else if (obj instanceof Iterable) {
            List list = new ArrayList();
            Iterator iter = ((Iterable) obj).iterator();
            while (iter.hasNext()) {
                // Each element is converted recursively, so nested containers become plain lists
                // and maps too.
                list.add(toSimpleJavaTypes(iter.next()));
            }
            return list;
        }
        //convert array into a list
        else if (obj.getClass().isArray()) {
            List array = new ArrayList();
            // `java.lang.reflect.Array` handles both primitive and object arrays; for example, an
            // `int[]{1,2}` becomes a list of two `Integer`s.
            int len = Array.getLength(obj);

            for(int i = 0; i < len; ++i) {
                array.add(toSimpleJavaTypes(Array.get(obj, i)));
            }
            return array;
        }
        //bundle to map
        else if (obj instanceof Bundle) {
            Map params = CollectionUtil.createMap();
            Bundle b = (Bundle)obj;
            Iterator keyIterator = b.keySet().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                // Each Bundle value is converted recursively. A value of a type with no branch
                // here makes the whole conversion throw below.
                params.put(key, toSimpleJavaTypes(b.get(key)));
            }
            return params;
        }
        //json array
        else if (obj instanceof JSONArray) {
            List array = new ArrayList();
            JSONArray jsonArray = (JSONArray)obj;
            for(int i = 0; i < jsonArray.length(); ++i) {
                // `opt` returns the raw element, including `JSONObject.NULL`, which the later
                // branch turns into null.
                array.add(toSimpleJavaTypes(jsonArray.opt(i)));
            }
            return array;
        }
        //json object
        else if (obj instanceof JSONObject) {
            Map jmap = CollectionUtil.createMap();
            JSONObject jsonObject = (JSONObject)obj;
            Iterator keys = jsonObject.keys();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                Object value = jsonObject.opt(key);
                jmap.put(key, toSimpleJavaTypes(value));
            }
            return jmap;
        }
        //json null
        else if (obj == JSONObject.NULL){
            // `JSONObject.NULL` is a sentinel object, not a `JSONObject`, so it reaches this
            // branch and becomes a Java null.
            return null;
        }
        //invalid
        else{
            throw new IllegalArgumentException(String.format("Unsupported type %s", obj.getClass()));
        }
    }

    private static void writeSanitizedValue(JSONStringer json, Object val) throws JSONException {
        //convert booleans to integer value
        if(val instanceof Boolean){
            boolean boolVal = (Boolean)val;
            // `true` is written as 1 and `false` as 0, both as longs.
            json.value(boolVal ? 1L : 0L);
        }
        //pass through others
        else{
            json.value(val);
        }
    }

    public static class Api11{
        public static Map<String, Object> parseJsonObject(String json) throws JSONException {
            try{
                JsonReader jr = new JsonReader(new StringReader(json));
                // Lenient mode lets the reader accept relaxed JSON syntax. Only the first
                // top-level object is read, so text after its closing brace is ignored.
                jr.setLenient(true);
                return parseJsonObject(jr);
            }catch(IOException e){
                // Syntax errors from `JsonReader` arrive as `IOException` and leave here as an
                // unchecked `RuntimeException`, not as `JSONException`.
                throw Common.propagate(e);
            }
        }

        public static Object parseJsonValue(JsonReader jr) throws JSONException, IOException {
            // The next token is only peeked so the right branch can consume it; each branch reads
            // exactly one complete value.
            JsonToken token = jr.peek();

            //handle complex types
            if(token == JsonToken.BEGIN_OBJECT){
                return parseJsonObject(jr);
            }else if(token == JsonToken.BEGIN_ARRAY){
                return parseJsonArray(jr);
            }

            //handle basic types
            if(token == JsonToken.BOOLEAN){
                return jr.nextBoolean();
            }else if(token == JsonToken.NULL){
                jr.nextNull();
                return null;
            }else if(token == JsonToken.NUMBER){
                //extract number as double if it has a fraction or exponent, else as long
                String numTxt = jr.nextString();
                // The number type is chosen from the text: "3" gives Long 3, "3.0" gives Double
                // 3.0, and "1e3" gives Double 1000.0. An integer outside the long range, such as
                // twenty nines, makes `Long.parseLong` throw `NumberFormatException`.
                if(numTxt.contains(".") || numTxt.contains("e") || numTxt.contains("E")){
                    return Double.parseDouble(numTxt);
                }else{
                    return Long.parseLong(numTxt);
                }
            }else if(token == JsonToken.STRING){
                return jr.nextString();
            }

            //unknown token
            throw new JSONException("Unexpected token " + token);
        }
        public static Map<String, Object> parseJsonObject(JsonReader jr) throws JSONException, IOException {
            Map<String, Object> map = CollectionUtil.createMap();
            jr.beginObject();

            //read until we reach end of object
            while(true){
                //examine next token
                JsonToken peek = jr.peek();
                // The loop stops only at `END_OBJECT`; any token other than a name inside an
                // object is an error.
                if(peek == JsonToken.END_OBJECT){
                    //end of the map
                    break;
                }else if(peek == JsonToken.NAME){
                    //key value pair
                    String name = jr.nextName();
                    // A repeated key keeps its last value, because `map.put` overwrites.
                    map.put(name, parseJsonValue(jr));
                }else{
                    //unknown token
                    throw new JSONException("Expected } or name but found " + peek);
                }
            }

            //pop end for above iteration
            jr.endObject();
            return map;
        }
        public static List<Object> parseJsonArray(JsonReader jr) throws JSONException, IOException {
            List<Object> list = new ArrayList<>();
            jr.beginArray();

            //read until we reach end of array
            while(jr.peek() != JsonToken.END_ARRAY){
                list.add(parseJsonValue(jr));
            }

            //pop end for above iteration
            jr.endArray();
            return list;
        }
    }

    public static class Api1{
        public static Map<String, Object> parseJsonObject(String json) throws JSONException {
            // Uses the org.json parser and then `toMap`, which keeps whatever `Number` subclass
            // org.json produced. That need not match the Long/Double choice made by `Api11`.
            return toMap(new JSONObject(json));
        }
    }
}

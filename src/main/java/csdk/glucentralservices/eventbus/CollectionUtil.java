/*
 * Walks arbitrary Java values (nulls, numbers, booleans, strings, maps, iterables, arrays, Android
 * Bundles and org.json objects) with one recursive visit routine. It hands each node to an
 * IVisitor, which either writes JSON text into a JSONStringer or builds a tree of HashMap and
 * ArrayList. Each visitor call receives the parent's scope and returns the scope to pass to the
 * next sibling, so builders thread the container being filled while the JSON writers thread the
 * shared stringer. A visitor's map() and list() give the role used for children, which decides
 * whether entries carry keys. JSON text is parsed back into the same kind of map tree, streamed
 * with JsonReader on API 11 and later, otherwise built as a JSONObject and converted with toMap.
 */
package csdk.glucentralservices.eventbus;

import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class CollectionUtil {

    /**
     * The API 11 branch streams tokens straight into the builder visitors; the other branch first
     * builds a whole JSONObject and then converts it.
     */
    public static Map<String,Object> parseJSON(String json) throws JSONException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return Api11.parseJsonObject(json);
        }
        else {
            return Api1.parseJsonObject(json);
        }
    }

    /**
     * Starts from the outer builder role, whose val returns its argument, so the top call yields
     * the container made by beginMap and filled by the map role. A value that does not end as a
     * map, such as a List, fails the cast, and that or any other exception comes out wrapped in
     * RuntimeException.
     */
    public static Map<String,Object> toMap(Object value) {
        try {
            return (Map<String,Object>)visit(value, BUILDER_OUTER, null, null, null);
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes value into a fresh stringer; for example a map {"a": [1, 2]} becomes the text
     * {"a":[1,2]}.
     */
    public static String toJSON(Object value) throws JSONException {
        JSONStringer json = new JSONStringer();
        jsonValue(json, value);
        return json.toString();
    }

    /**
     * Starts in the list role because a top-level value has no key to write; JSONException passes
     * through unchanged while other exceptions are wrapped.
     */
    public static void jsonValue(JSONStringer json, Object value) throws JSONException {
        try {
            visit(value, JSON_OUTER, json, null, null);
        }
        catch(JSONException e) {
            throw e;
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * key is the name under which value sits in a map parent, and null for list items or the top.
     * For containers, visitor (the parent's role) opens and closes the child so its key is written
     * or stored, while the role from map() or list() handles the items. The scope returned by each
     * item's visit is fed to the next item, and the closing call's result goes back to the caller.
     */
    public static <S> Object visit(Object value, IVisitor<S> visitor, S state, Object scope, String key) throws Exception {

        // A null value reaches val as null.
        if(value == null || value instanceof Number || value instanceof Boolean) {
            return visitor.val(state, scope, key, value);
        }
        else if (value instanceof CharSequence || value instanceof Character) {
            // Characters and other CharSequences such as StringBuilder are turned into String, so
            // both visitor families only ever see plain strings.
            return visitor.val(state, scope, key, value.toString());
        }
        else if(value instanceof Map) {
            return visitMap(visitor, state, scope, key, (Map<?,?>)value);
        }
        else if(value instanceof Iterable) {
            final IVisitor<S> v = visitor.list();
            Object child = visitor.beginList(state, scope, key);
            for(Object item : (Iterable)value) {
                child = visit(item, v, state, child, null);
            }
            return visitor.endList(state, scope, key, child);

        }
        else if(value.getClass().isArray()) {
            final IVisitor<S> v = visitor.list();
            Object child = visitor.beginList(state, scope, key);
            // Primitive arrays are read through reflection, so an int[] yields boxed Integer
            // items.
            final int length = Array.getLength(value);
            for(int i = 0; i < length; i++) {
                child = visit(Array.get(value, i), v, state, child, null);
            }
            return visitor.endList(state, scope, key, child);
        }
        else if(value instanceof Bundle) {
            final IVisitor<S> v = visitor.map();
            Object child = visitor.beginMap(state, scope, key);
            final Bundle bundle = (Bundle)value;
            for(String k : bundle.keySet()) {
                child = visit(bundle.get(k), v, state, child, k);
            }
            return visitor.endMap(state, scope, key, child);
        }
        else if(value instanceof JSONArray) {
            final IVisitor<S> v = visitor.list();
            Object child = visitor.beginList(state, scope, key);
            final JSONArray a = (JSONArray)value;
            for(int i = 0; i < a.length(); i++) {
                // opt returns JSONObject.NULL for null slots, which the reference check further
                // down turns into null.
                child = visit(a.opt(i), v, state, child, null);
            }
            return visitor.endList(state, scope, key, child);

        }
        else if(value instanceof JSONObject) {
            final IVisitor<S> v = visitor.map();
            Object child = visitor.beginMap(state, scope, key);
            final JSONObject obj = (JSONObject)value;
            for(Iterator<String> it = obj.keys(); it.hasNext(); ) {
                final String k = it.next();
                child = visit(obj.opt(k), v, state, child, k);
            }
            return visitor.endMap(state, scope, key, child);
        }
        else if(value == JSONObject.NULL) {
            // This isn't Object.equals() and intentionally uses reference comparison
            return visitor.val(state, scope, key, null);
        }
        else {
            // Any other object becomes a two-entry map, e.g. new IllegalStateException("boom")
            // gives {"cls":"IllegalStateException","str":"boom"}.
            final IVisitor<S> v = visitor.map();
            Object child = visitor.beginMap(state, scope, key);
            // As a last ditch effort, include the object meta-data, if it can be determined or help with diagnostics
            child = visit(value.getClass().getSimpleName(), v, state, child, "cls");
            final String str = toString(value);
            // A Throwable with no message gives null here, and the map then holds only cls.
            if(str != null) {
                try {
                    child = visit(str, v, state, child, "str");
                }
                catch(Throwable t) {
                    throw t;
                }
            }
            return visitor.endMap(state, scope, key, child);
        }
    }

    /**
     * Checks every key first, so a single non-string key such as Integer 1 among String keys sends
     * the whole map to the flattened form; otherwise each key is stored by its toString.
     */
    private static <S> Object visitMap(IVisitor<S> visitor, S state, Object scope, String key, Map<?,?> map) throws Exception {
        for(Object k : map.keySet()) {
            if(!(k instanceof CharSequence)) {
                // If there are non-string keys, then we use a different pattern with only lists and maps
                return visitMapWithNonStringKeys(visitor, state, scope, key, map);
            }
        }

        final IVisitor<S> v = visitor.map();
        Object child = visitor.beginMap(state, scope, key);

        for(Map.Entry<?,?> e : map.entrySet()) {
            child = visit(e.getValue(), v, state, child, e.getKey().toString());
        }

        return visitor.endMap(state, scope, key, child);
    }

    /**
     * Encodes the map as {"cls":"flatmap","v":[k1,v1,k2,v2,...]}, with keys and values alternating
     * in one list so keys of any type survive; e.g. {1:"a"} becomes {"cls":"flatmap","v":[1,"a"]}.
     */
    private static <S> Object visitMapWithNonStringKeys(IVisitor<S> visitor, S state, Object scope, String key, Map<?,?> map) throws Exception {
        final IVisitor<S> v = visitor.map();
        Object child = visitor.beginMap(state, scope, key);

        child = visit("flatmap",  v, state, child, "cls");

        final IVisitor<S> vs = visitor.list();
        // The list is opened with the map role v because it is the entry named "v" of child, and
        // is then filled with the list role vs.
        Object listScope = v.beginList(state, child, "v");


        for(Map.Entry<?,?> e : map.entrySet()) {
            listScope = visit(e.getKey(),   vs, state, listScope, null);
            listScope = visit(e.getValue(), vs, state, listScope, null);
        }
        // Its result is not needed: the builder puts the list into the child map in place, and the
        // JSON writer only appends to the one stringer.
        v.endList(state, child, "v", listScope);

        return visitor.endMap(state, scope, key, child);
    }

    private static <K,V> Map<K,V> createMap() {
        return new HashMap<K,V>();
    }

    /**
     * Uses a Throwable's message rather than its toString, so the class name already recorded
     * under cls is not repeated.
     */
    private static String toString(Object o) {
        if(o == null) {
            return null;
        }
        else if(o instanceof Throwable) {
            return ((Throwable)o).getMessage();
        }
        else {
            return o.toString();
        }
    }

    /**
     * Apart from state, each method's returned value is the scope for the next sibling at the same
     * level; map() and list() give the visitor for the children of a map and of a list.
     */
    public interface IVisitor<S> {

        IVisitor<S> map();
        IVisitor<S> list();

        Object val(S state, Object scope, String key, Object val) throws Exception;

        Object beginMap(S state, Object scope, String key) throws Exception;
        Object endMap(S state, Object scope, String key, Object endScope) throws Exception;
        Object beginList(S state, Object scope, String key) throws Exception;
        Object endList(S state, Object scope, String key, Object endScope) throws Exception;
    }

    /**
     * state is the stringer being written and every call returns it; scopes and keys are ignored
     * when closing.
     */
    private static abstract class JSONStringerBaseVisitor implements IVisitor<JSONStringer> {

        @Override
        public Object endMap(JSONStringer json, Object scope, String key, Object endScope) throws JSONException {
            return json.endObject();
        }

        @Override
        public Object endList(JSONStringer json, Object scope, String key, Object endScope) throws JSONException {
            return json.endArray();
        }

        @Override
        public IVisitor<JSONStringer> map() {
            return JSON_MAP;
        }

        @Override
        public IVisitor<JSONStringer> list() {
            return JSON_LIST;
        }
    }

    private static class JSONStringerMapVisitor extends JSONStringerBaseVisitor {

        @Override
        public Object beginMap(JSONStringer json, Object scope, String key) throws JSONException {
            return json.key(key).object();
        }

        @Override
        public Object beginList(JSONStringer json, Object scope, String key) throws JSONException {
            return json.key(key).array();
        }

        @Override
        public Object val(JSONStringer json, Object scope, String key, Object val) throws JSONException {
            return json.key(key).value(val);
        }
    }

    private static class JSONStringerListVisitor extends JSONStringerBaseVisitor {
        @Override
        public Object beginMap(JSONStringer json, Object scope, String key) throws JSONException {
            return json.object();
        }

        @Override
        public Object beginList(JSONStringer json, Object scope, String key) throws JSONException {
            return json.array();
        }

        @Override
        public Object val(JSONStringer json, Object scope, String key, Object val) throws JSONException {
            return json.value(val);
        }

    }


    /**
     * Builders ignore state. beginMap and beginList hand out a new empty container as the child
     * scope, and the end calls pass the filled container to val, which stores it in the parent
     * according to the role doing the ending.
     */
    private static abstract class BuilderBaseVisitor implements IVisitor<Object> {
        @Override
        public Object beginMap(Object state, Object scope, String key) {
            return createMap();
        }

        @Override
        public Object endMap(Object state, Object scope, String key, Object endScope) throws Exception {
            return val(state, scope, key, endScope);
        }

        @Override
        public Object beginList(Object state, Object scope, String key) {
            return new ArrayList<Object>();
        }

        @Override
        public Object endList(Object state, Object scope, String key, Object endScope) throws Exception {
            return val(state, scope, key, endScope);
        }

        @Override
        public IVisitor<Object> map() {
            return BUILDER_MAP;
        }

        @Override
        public IVisitor<Object> list() {
            return BUILDER_LIST;
        }
    }

    private static class BuilderMapVisitor extends BuilderBaseVisitor {
        @Override
        public Object val(Object state, Object scope, String key, Object val) {
            final Map<String,Object> map = (Map<String,Object>)scope;
            map.put(key, val);
            return map;
        }
    }

    private static class BuilderListVisitor extends BuilderBaseVisitor {
        @Override
        public Object val(Object state, Object scope, String key, Object val) {
            final List<Object> list = (List<Object>)scope;
            list.add(val);
            return list;
        }
    }

    /**
     * At the top there is no parent container, so the finished map, list or scalar becomes the
     * result of the whole visit.
     */
    private static class BuilderOuterVisitor extends BuilderBaseVisitor {

        @Override
        public Object val(Object state, Object scope, String key, Object val) {
            // Pass through for the scope, which is meta-data for list/map parents
            return val;
        }
    }

    public static final IVisitor<JSONStringer> JSON_MAP = new JSONStringerMapVisitor();
    public static final IVisitor<JSONStringer> JSON_LIST = new JSONStringerListVisitor();
    /**
     * A top-level value is written without a key, so the outer JSON role is the list role.
     */
    public static final IVisitor<JSONStringer> JSON_OUTER = JSON_LIST;

    public static final IVisitor<Object> BUILDER_MAP = new BuilderMapVisitor();
    public static final IVisitor<Object> BUILDER_LIST = new BuilderListVisitor();
    public static final IVisitor<Object> BUILDER_OUTER = new BuilderOuterVisitor();

    /**
     * Reads JSON token by token with JsonReader and makes the same visitor calls visit makes, so
     * any visitor can consume text without an intermediate org.json tree.
     */
    public static class Api11 {
        public static Map<String,Object> parseJsonObject(String json) throws JSONException {
            return (Map<String,Object>)parseJsonValue(json, BUILDER_OUTER, null);
        }

        public static <S> Object parseJsonValue(String json, IVisitor<S> visitor, S state) throws JSONException {
            try {
                final JsonReader reader = new JsonReader(new StringReader(json));
                // Lenient mode accepts relaxed syntax such as unquoted names or single-quoted
                // strings; only the first value is read and any text after it is not examined.
                reader.setLenient(true);
                return parseJsonValue(reader, visitor, state, null, null);
            }
            catch(JSONException e) {
                throw e;
            }
            catch (IOException e) {
                // JsonReader reports malformed text as an IOException.
                throw new JSONException(e.getMessage());
            }
            catch (Exception e) {
                // For example, an integer too large for long makes Long.parseLong throw
                // NumberFormatException, which leaves here wrapped in RuntimeException.
                throw new RuntimeException(e);
            }
        }

        public static <S> Object parseJsonValue(JsonReader reader, IVisitor<S> visitor, S state, Object scope, String key) throws Exception {
            final JsonToken next = reader.peek();
            if(next == JsonToken.BEGIN_OBJECT) {
                return parseJsonObject(reader, visitor, state, scope, key);
            }
            else if(next == JsonToken.BEGIN_ARRAY) {
                return parseJsonArray(reader, visitor, state, scope, key);
            }
            else if(next == JsonToken.BOOLEAN) {
                return visitor.val(state, scope, key, reader.nextBoolean());
            }
            else if(next == JsonToken.NULL) {
                reader.nextNull();
                return visitor.val(state, scope, key, null);
            }
            else if(next == JsonToken.NUMBER) {
                // Numbers are read as text to choose the type: "42" becomes Long 42, while "1.5"
                // or "1e3" become Double (the latter 1000.0).
                final String numberStr = reader.nextString();
                if(numberStr.contains(".") || numberStr.contains("e") || numberStr.contains("E")) {
                    return visitor.val(state, scope, key, Double.parseDouble(numberStr));
                }
                else {
                    return visitor.val(state, scope, key, Long.parseLong(numberStr));
                }
            }
            else if(next == JsonToken.STRING) {
                return visitor.val(state, scope, key, reader.nextString());
            }
            else {
                throw new JSONException("Unexpected token "+next);
            }
        }

        public static <S> Object parseJsonObject(JsonReader reader, IVisitor<S> visitor, S state, Object scope, String key) throws Exception {
            reader.beginObject();
            final IVisitor<S> v = visitor.map();
            Object child = visitor.beginMap(state, scope, key);

            while(true) {
                final JsonToken next = reader.peek();
                if(next == JsonToken.END_OBJECT) {
                    reader.endObject();
                    break;
                }
                else if(next == JsonToken.NAME) {
                    final String name = reader.nextName();
                    // The name read just before is passed as the key, so the map role stores or
                    // writes the value under it.
                    child = parseJsonValue(reader, v, state, child, name);
                }
                else {
                    throw new JSONException("Expected } or name but found " + next);
                }
            }

            return visitor.endMap(state, scope, key, child);
        }

        public static <S> Object parseJsonArray(JsonReader reader, IVisitor<S> visitor, S state, Object scope, String key) throws Exception {
            reader.beginArray();
            final IVisitor<S> v = visitor.list();
            Object child = visitor.beginList(state, scope, key);

            // Array elements are parsed in the list role with a null key until the closing
            // bracket.
            while(reader.peek() != JsonToken.END_ARRAY) {
                child = parseJsonValue(reader, v, state, child, null);
            }

            reader.endArray();
            return visitor.endList(state, scope, key, child);
        }
    }

    public static class Api1 {
        public static Map<String,Object> parseJsonObject(String json) throws JSONException {
            // JSONObject.NULL values in the parsed object become null during the conversion.
            return toMap(new JSONObject(json));
        }
    }
}

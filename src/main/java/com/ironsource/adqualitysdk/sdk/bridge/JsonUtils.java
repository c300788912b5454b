/*
 * Helpers that copy and merge org.json objects, turn arrays and objects into Java lists and maps,
 * shorten long string values across a nested JSON tree, and build a four-field event object. Most
 * conversions go through two generic workers: toList takes an ArrayItemMapper and toMap takes a
 * ValueMapper, and their anonymous mappers choose each element. Truncation is recursive. Each
 * object key and array slot passes through truncateJsonValue, which sends nested containers back
 * to the object or array walker and returns the shortened text for strings. Key names and log
 * texts come from decodeString, which runs a 16-round Feistel decode over shared CipherUtils
 * fields while holding CipherUtils.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private static int counter;
    private static int counterA;
    /**
     * Round keys for decodeString, read at indices 0 through 17. Each call works on a clone, so
     * the reversals done per block never touch this array.
     */
    private static int[] ORDER_BLOCK;

    /**
     * Gives the value stored under each key when toMap builds a map. It receives the whole object
     * and the key, so it can choose its own opt accessor.
     */
    public interface ValueMapper<T> {
        T mapValue(JSONObject json, String key);
    }

    static {
        counter = 1;
        counterA = 0;
        ORDER_BLOCK = new int[0];
    }

    /**
     * Copy that keeps every key. The result is built by reparsing, so changes to it do not reach
     * json.
     */
    public static JSONObject copyJson(JSONObject json) {
        int i = counterA + 85;
        counter = i % 128;
        int i1 = i % 2;
        JSONObject result = copyJsonFiltered(json, false);
        int i2 = counter + 57;
        counterA = i2 % 128;
        int i3 = i2 % 2;
        return result;
    }

    public static JSONObject copyJsonFiltered(JSONObject json, boolean excludePacks) {
        int i = counterA + 35;
        counter = i % 128;
        if (i % 2 == 0) {
            ((JsonUtils) null).hashCode();
        }
        // A null source gives a fresh empty object rather than null, so callers can always write
        // to the result.
        if (json == null) {
            return new JSONObject();
        }
        JSONObject result;
        try {
            // Serializing and reparsing gives a copy whose nested objects and arrays are new
            // instances, independent of json.
            result = new JSONObject(json.toString());
            // The key is removed only from the copy; the caller's object is left as it was.
            if (!excludePacks) {
                return result;
            }
            result.remove(StringDecoder.strConst6);
        } catch (JSONException e) {
            return new JSONObject();
        }
        int i1 = counter + 111;
        counterA = i1 % 128;
        int i2 = i1 % 2;
        return result;
    }

    /**
     * Merge that keeps every key from source.
     */
    public static void mergeJson(JSONObject target, JSONObject source) {
        int i = counterA + 121;
        counter = i % 128;
        int i1 = i % 2;
        mergeJsonInto(target, source, false);
        int i2 = counter + 39;
        counterA = i2 % 128;
        int i3 = i2 % 2;
    }

    public static void mergeJsonInto(JSONObject target, JSONObject source, boolean excludePacks) {
        // If either side is null this does nothing and throws nothing.
        if ((target == null) || (source == null)) {
            return;
        }
        int i = counterA + 7;
        counter = i % 128;
        int i1 = i % 2;
        Iterator<String> keysIter = source.keys();
        int i2 = counter + 43;
        counterA = i2 % 128;
        int i3 = i2 % 2;

        while (keysIter.hasNext()) {
            int i4 = counter + 121;
            counterA = i4 % 128;
            int i5 = i4 % 2;
            String key = keysIter.next();
            try {
                // A key already in target is overwritten by the source value, placed as opt
                // returns it; no copy is made here. A key whose put fails is skipped and the loop
                // goes on with the next key.
                target.put(key, source.opt(key));
            } catch (JSONException e) {
            }
        }

        // The removal runs after the merge. The key is dropped from target even if target held it
        // before and source never had it.
        if (!excludePacks) {
            return;
        }
        target.remove(StringDecoder.strConst6);
    }

    /**
     * Typed wrapper over toList. A null array gives null, not an empty list.
     */
    public static List<String> toStringList(JSONArray jsonArray) {
        int i = counter + 45;
        counterA = i % 128;
        if (i % 2 != 0) {
            ((JsonUtils) null).hashCode();
        }
        if (jsonArray == null) {
            int i1 = counter + 79;
            counterA = i1 % 128;
            int i2 = i1 % 2;
            return null;
        }

        // Filtering follows toList, so items that opt returns as null are left out.
        List<String> resultList = toList(jsonArray);
        int i2 = counterA + 57;
        counter = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 87 / 0;
        }
        return resultList;
    }

    /**
     * Uses each element as opt returns it, cast to T.
     */
    public static <T> List<T> toList(JSONArray jsonArray) {
        List<T> result = toList(jsonArray, new ArrayItemMapper<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public final T mapItem(JSONArray array, int index) {
                return (T) array.opt(index);
            }
        });
        int i = counterA + 39;
        counter = i % 128;
        int i1 = i % 2;
        return result;
    }

    /**
     * Applies the mapper to every index in order and keeps only non-null results, so the list can
     * be shorter than the array. For example, a mapper that returns null at index 1 of a
     * three-item array gives a two-item list holding items 0 and 2.
     */
    public static <T> List<T> toList(JSONArray jsonArray, ArrayItemMapper<T> arrayItemMapper) {
        int i = counterA + 101;
        counter = i % 128;
        int i1 = i % 2;
        // Null input gives null, not an empty list, so callers must tell the two apart.
        if (jsonArray == null) {
            return null;
        }

        List<T> result = new ArrayList<>();

        for (int index = 0; index < jsonArray.length(); index++) {
            int i3 = counterA + 23;
            counter = i3 % 128;
            int i4 = i3 % 2;
            T item = arrayItemMapper.mapItem(jsonArray, index);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public static List<String> getStringList(JSONObject json, String key, List<String> fallback) {
        int i = counterA + 21;
        counter = i % 128;
        int i1 = i % 2;

        // optJSONArray gives null both when the key is missing and when its value is not an array.
        // Either case returns fallback as it is.
        JSONArray array = json.optJSONArray(key);
        if (i1 == 0) {
            int i2 = 28 / 0;
        }
        if (array == null) {
            return fallback;
        }

        List<String> resultList = toStringList(array);
        int i3 = counter + 35;
        counterA = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return resultList;
    }

    /**
     * Recursion entry for nested objects. It passes no excluded keys, so exclusions given to
     * truncateStringValues apply only to the top-level object.
     */
    private static void sanitizeJson(JSONObject jsonObject, int maxLength) {
        int i1 = counter + 83;
        counterA = i1 % 128;
        int i2 = i1 % 2;
        truncateStringValues(jsonObject, maxLength, null);
        int i3 = counter + 47;
        counterA = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 3 / 0;
        }
    }

    // Shortens string values to maxLength, recursing into nested objects and arrays; keys in excludedKeys are skipped.
    public static void truncateStringValues(JSONObject jsonObject, int maxLength, List<String> excludedKeys) {
        // names() returns a separate array of the keys, so replacing values inside the loop does
        // not disturb the iteration. It is null for an object with no keys.
        try {
            JSONArray names = jsonObject.names();
            if (names == null) {
                return;
            }
            int i1 = counter + 95;
            int i2 = counterA = i1 % 128;
            int i3 = i1 % 2;
            int i4 = i2 + 43;
            counter = i4 % 128;
            int i5 = i4 % 2;
            for (int index = 0; index < names.length(); index++) {
                String key = names.optString(index);
                // Excluded keys are left whole, including any nested content under them.
                if (excludedKeys != null && excludedKeys.contains(key)) {
                    continue;
                }
                truncateValue(jsonObject, key, maxLength);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop at the failing key. Keys after it keep their values,
            // and the error is only logged.
            float maxVolume = AudioTrack.getMaxVolume();
            Logger2.logError2(decodeString(new int[]{}, 10 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern(), decodeString(new int[]{}, TextUtils.indexOf("", "", 0) + 21).intern(), e);
        }
    }

    /**
     * Writes back only when truncateJsonValue returns text. Nested objects and arrays were already
     * changed in place, and numbers, booleans and nulls stay untouched.
     */
    private static void truncateValue(JSONObject jsonObject, String key, int maxLength) throws JSONException {
        int i1 = counterA + 105;
        counter = i1 % 128;
        int i2 = i1 % 2;
        String text = truncateJsonValue(jsonObject.opt(key), maxLength);
        if (text == null) {
            return;
        }
        jsonObject.put(key, text);
        int i4 = counterA + 37;
        counter = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Walks every slot by index and re-reads the length on each pass.
     */
    private static void truncateArray(JSONArray jsonArray, int maxLength) throws JSONException {
        int i1 = counter + 85;
        counterA = i1 % 128;
        int i2 = i1 % 2;
        int index = 0;
        while (index < jsonArray.length()) {
            truncateArrayItem(jsonArray, index, maxLength);
            index++;
            int i4 = counter + 9;
            counterA = i4 % 128;
            int i5 = i4 % 2;
        }
    }

    /**
     * Works like truncateValue for one array slot; put at an existing index replaces that element.
     */
    private static void truncateArrayItem(JSONArray jsonArray, int index, int maxLength) throws JSONException {
        int i2 = counter + 39;
        counterA = i2 % 128;
        String text = truncateJsonValue(jsonArray.opt(index), maxLength);
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (text == null) {
            int i3 = counter + 109;
            counterA = i3 % 128;
            int i4 = i3 % 2;
            return;
        }
        int i3 = counterA + 37;
        counter = i3 % 128;
        int i4 = i3 % 2;
        jsonArray.put(index, text);
        int i5 = counter + 109;
        counterA = i5 % 128;
        int i6 = i5 % 2;
    }

    // Returns the shortened string for a string value; nested objects and arrays are truncated in place and give null.
    private static String truncateJsonValue(Object value, int maxLength) throws JSONException {
        // A string longer than maxLength keeps its first maxLength chars plus a fixed suffix, so
        // the result is longer than maxLength by the suffix length. With maxLength 5, "abcdefgh"
        // becomes "abcde" followed by the suffix, while "abcde" comes back unchanged.
        int i1 = counter;
        int i2 = i1 + 89;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int i4 = 49 / 0;
        }

        if (value instanceof JSONObject) {
            sanitizeJson((JSONObject) value, maxLength);
            return null;
        }

        // Arrays go to truncateArray, which handles every slot the same way, nested containers
        // included.
        if (value instanceof JSONArray) {
            i1 += 91;
            counterA = i1 % 128;
            int i3 = i1 % 2;
            truncateArray((JSONArray) value, maxLength);
        } else if (value instanceof String) {
            String text = (String) value;
            return text.length() > maxLength
                    ? new StringBuilder().append(text.substring(0, maxLength))
                    .append(decodeString(new int[]{}, (ViewConfiguration.getPressedStateDuration() >> 16) + 14).intern())
                    .toString() : text;
        }
        // Null, numbers and booleans match no branch, so they give null and their slot is not
        // rewritten.
        return null;
    }

    /**
     * Values come from optString, so non-string values are stored in their string form.
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = toMap(json, new ValueMapper<String>() {
            @Override
            public final String mapValue(JSONObject object, String key) {
                return object.optString(key, null);
            }
        });
        int i = counter + 73;
        counterA = i % 128;
        if (i % 2 != 0) {
            ((JsonUtils) null).hashCode();
        }
        return map;
    }

    /**
     * Every key gets an entry, even when the mapper returns null for it. HashMap keeps no key
     * order. A null json gives null.
     */
    public static <T> Map<String, T> toMap(JSONObject json, ValueMapper<T> valueMapper) {
        int i = counter + 51;
        counterA = i % 128;
        if (i % 2 != 0) {
            int i1 = 96 / 0;
        }
        if (json == null) {
            return null;
        }

        Map<String, T> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            int i1 = counterA + 107;
            counter = i1 % 128;
            int i2 = i1 % 2;
            String key = keys.next();
            map.put(key, valueMapper.mapValue(json, key));
        }
        return map;
    }

    /**
     * Builds an object with four entries. When start is above -1 they hold event, quality, start
     * and duration. Otherwise four entries are written with -1 and the other arguments are
     * ignored. For example, start 0 keeps the real values, while start -1 gives four entries of
     * -1.
     */
    public static JSONObject buildEventObject(int event, int quality, long start, long duration) {
        JSONObject json = new JSONObject();
        try {
            if (start > -1L) {
                int i3 = counter + 119;
                counterA = i3 % 128;
                int i4 = i3 % 2;
                json.put(decodeString(new int[]{}, TextUtils.indexOf("", "", 0) + 1).intern(), event);
                json.put(decodeString(new int[]{}, -TextUtils.lastIndexOf("", '0', 0)).intern(), quality);
                json.put(decodeString(new int[]{}, TextUtils.indexOf("", "") + 1).intern(), start);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                json.put(decodeString(new int[]{-903777174, -1776660388}, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 1).intern(), duration);
                int i2 = counterA + 17;
                counter = i2 % 128;
                int i5 = i2 % 2;
                return json;
            }
            // This branch reads neither event, quality nor duration; every value it writes is -1.
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            json.put(decodeString(new int[]{-1955957362, 1373941133}, -(packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern(), -1);
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            json.put(decodeString(new int[]{-1682457884, -1204088771}, zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1).intern(), -1);
            json.put(decodeString(new int[]{}, (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1).intern(), -1);
            json.put(decodeString(new int[]{}, 1 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern(), -1);
            int i2 = counterA + 3;
            counter = i2 % 128;
            int i3 = i2 % 2;
            return json;
        } catch (JSONException e) {
            // On a JSONException the error is logged, and the object is returned with whatever
            // entries were put before the failure.
            float minVolume = AudioTrack.getMinVolume();
            String tag = decodeString(new int[]{}, 9 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern();
            float length = PointF.length(0.0F, 0.0F);
            Logger2.logError2(tag, decodeString(new int[]{}, 29 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern(), e);
        }
        return json;
    }

    // Block-decodes pairs of ints with the round keys and returns the first length chars.
    private static String decodeString(int[] codes, int length) {
        // Each pair of ints is split into four 16-bit chars and recombined into two 32-bit halves.
        // The halves go through 16 rounds: each XORs the left half with a round key, passes it
        // through CipherUtils.substituteWord, mixes that into the right half and swaps. After the
        // last swap is undone, round keys 16 and 17 are XORed in, and the four output chars are
        // written at twice the pair's index. The lock is held throughout because the halves and
        // the loop index live in shared CipherUtils fields.
        String result;
        synchronized (CipherUtils.lock) {
            char[] block = new char[4];
            char[] decoded = new char[(codes.length << 1)];
            // Cloned so the reversals below change only a private copy.
            int[] roundKeys = ORDER_BLOCK.clone();
            for (CipherUtils.counterC = 0; CipherUtils.counterC < codes.length; CipherUtils.counterC += 2) {
                block[0] = (char) (codes[CipherUtils.counterC] >> 16);
                block[1] = (char) codes[CipherUtils.counterC];
                block[2] = (char) (codes[CipherUtils.counterC + 1] >> 16);
                block[3] = (char) codes[CipherUtils.counterC + 1];
                CipherUtils.counterA = (block[0] << 16) + block[1];
                CipherUtils.counterB = (block[2] << 16) + block[3];
                // Reversing before the rounds and again after each block applies the keys in
                // reverse order for this block and restores the order for the next one.
                CipherUtils.reverseArray(roundKeys);
                for (int round = 0; round < 16; round++) {
                    CipherUtils.counterB = CipherUtils.substituteWord(CipherUtils.counterA ^= roundKeys[round]) ^ CipherUtils.counterB;
                    int swap = CipherUtils.counterA;
                    CipherUtils.counterA = CipherUtils.counterB;
                    CipherUtils.counterB = swap;
                }
                // Undoes the last round's swap before the two final keys are applied.
                int swap = CipherUtils.counterA;
                CipherUtils.counterA = CipherUtils.counterB;
                CipherUtils.counterB = swap;
                CipherUtils.counterB = swap ^ roundKeys[16];
                CipherUtils.counterA ^= roundKeys[17];
                int left = CipherUtils.counterA;
                int right = CipherUtils.counterB;
                block[0] = (char) (CipherUtils.counterA >>> 16);
                block[1] = (char) CipherUtils.counterA;
                block[2] = (char) (CipherUtils.counterB >>> 16);
                block[3] = (char) CipherUtils.counterB;
                CipherUtils.reverseArray(roundKeys);
                decoded[CipherUtils.counterC << 1] = block[0];
                decoded[(CipherUtils.counterC << 1) + 1] = block[1];
                decoded[(CipherUtils.counterC << 1) + 2] = block[2];
                decoded[(CipherUtils.counterC << 1) + 3] = block[3];
            }
            // Only the first length chars are kept, which drops any chars past that point in the
            // last block.
            result = new String(decoded, 0, length);
        }
        return result;
    }

    /**
     * Gives each list element for toList from the array and index; returning null leaves that
     * element out.
     */
    public interface ArrayItemMapper<T> {
        T mapItem(JSONArray jsonArray, int index);
    }
}

/*
 * Exposes string helpers to the bridge. Each method reads positional arguments and delegates to
 * StringUtils, or to the tracker in the case of fetchStringList. Separators are accepted either as
 * one String or as a list converted to a JSONArray.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

import org.json.JSONArray;

public final class StringBridge extends ArgumentReader {
    public static int indexOfString(List<Object> list) {
        String string = StringBridge.getArgument(list, 0, String.class);
        String string2 = StringBridge.getArgument(list, 1, String.class);
        return StringUtils.indexOf(string, string2);
    }

    public static List<String> fetchStringList(List<Object> list) {
        Object object = StringBridge.getArgument(list, 0, Object.class);
        List list2 = StringBridge.getArgument(list, 1, List.class);
        // Arguments are [object, list, int], passed on unchanged to the tracker's fetchStrings.
        int n = StringBridge.getArgument(list, 2, Integer.class);
        return ServiceLocator.getInstance().getTracker().fetchStrings(object, list2, n);
    }

    public static List<String> splitString(List<Object> list) {
        String string = StringBridge.getArgument(list, 0, String.class);
        // A String second argument is one separator; otherwise index 1 is read as a List and
        // wrapped in a JSONArray for the other overload.
        if (list.get(1) instanceof String) {
            String separator = StringBridge.getArgument(list, 1, String.class);
            return StringUtils.split(string, separator);
        }
        JSONArray jSONArray = new JSONArray(StringBridge.getArgument(list, 1, List.class));
        return StringUtils.split(string, jSONArray);
    }

    public static String encodeString(List<Object> list) {
        String string = StringBridge.getArgument(list, 0, String.class);
        boolean bl = true;
        // The optional flag sits at index 2 and defaults to true; it is read before index 1 is
        // inspected, so both [text, "x"] and [text, ["a", "b"]] use true.
        if (list.size() > 2) {
            bl = StringBridge.getArgument(list, 2, Boolean.class);
        }
        if (list.get(1) instanceof String) {
            String string2 = StringBridge.getArgument(list, 1, String.class);
            return StringUtils.encode(string, string2, bl);
        }
        JSONArray jSONArray = new JSONArray(StringBridge.getArgument(list, 1, List.class));
        return StringUtils.encode(string, jSONArray, bl);
    }
}

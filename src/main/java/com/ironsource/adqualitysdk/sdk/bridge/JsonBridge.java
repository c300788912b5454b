/*
 * Exposes JSON helpers to the bridge; each reads positional arguments from a list through
 * ArgumentReader.getArgument and delegates to JsonUtils or to the data held by a BridgeContext.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

import org.json.JSONObject;

public final class JsonBridge extends ArgumentReader {
    public static Object mergeJson(List<Object> list) {
        JSONObject jSONObject = JsonBridge.getArgument(list, 0, JSONObject.class);
        JSONObject jSONObject2 = JsonBridge.getArgument(list, 1, JSONObject.class);
        // The third argument is optional: the size check avoids reading past the list and leaves
        // the flag at true when only two objects are passed.
        boolean bl = list.size() > 2 ? JsonBridge.getArgument(list, 2, Boolean.class) : true;
        JsonUtils.mergeJsonInto(jSONObject, jSONObject2, bl);
        // Works by side effect on the passed objects, so the bridge result is always null.
        return null;
    }

    public static JSONObject getJsonOption(List<Object> list) {
        JSONObject jSONObject = JsonBridge.getArgument(list, 0, JSONObject.class);
        boolean bl2 = true;
        // Same optional-flag rule: [json] uses true, while [json, false] passes false.
        if (list.size() > 1) {
            bl2 = JsonBridge.getArgument(list, 1, Boolean.class);
        }
        return JsonUtils.copyJsonFiltered(jSONObject, bl2);
    }

    public static JSONObject getJsonData(BridgeContext bridgeContext) {
        return bridgeContext.getData();
    }

    public static Object setJsonData(BridgeContext bridgeContext, List<Object> list) {
        JSONObject jSONObject = JsonBridge.getArgument(list, 0, JSONObject.class);
        // Hands the first argument to the context's setData; getJsonData reads it back through
        // getData.
        bridgeContext.setData(jSONObject);
        return null;
    }
}

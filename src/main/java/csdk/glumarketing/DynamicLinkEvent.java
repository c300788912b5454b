/*
 * Holds the result of resolving a dynamic link: the launch URI, the deep URI and an error, any of
 * which may be null. It can be written as JSON key/value pairs or returned as a HashMap. Both
 * forms expand each URI through buildUrl, so they carry the same keys.
 */
package csdk.glumarketing;

import android.net.Uri;

import csdk.glumarketing.util.ISerializableJsonObject;
import csdk.glumarketing.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class DynamicLinkEvent implements ISerializableJsonObject {

    public final Uri launchLink;
    public final Uri deepLink;
    public final Throwable error;

    public DynamicLinkEvent(Uri launchLink, Uri deepLink, Throwable error) {
        this.launchLink = launchLink;
        this.deepLink = deepLink;
        this.error = error;
    }

    @Override
    public void write(JSONStringer jstr) throws JSONException {
        JsonUtil.optKeyValue(jstr, "launchLink", buildUrl(launchLink));
        JsonUtil.optKeyValue(jstr, "deepLink", buildUrl(deepLink));
        JsonUtil.optKeyValue(jstr, "error", error);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("launchLink", buildUrl(launchLink));
        params.put("deepLink", buildUrl(deepLink));
        // The Throwable is stored as the object itself, and HashMap accepts null.
        params.put("error", error);
        return params;
    }

    private Object buildUrl(Uri src) {

        HashMap<String, Object> urlDataMap = new HashMap<>();
        if (src != null) {
            urlDataMap.put("fullUrl", src.toString());
            urlDataMap.put("scheme", src.getScheme());
            urlDataMap.put("host", src.getHost());
            urlDataMap.put("path", src.getPath());
            HashMap<String, String> queryMap = new HashMap<>();

            Object[] queryParams = src.getQueryParameterNames().toArray();
            for (int i = 0; i < queryParams.length; i++) {
                String key = ((String) queryParams[i]);
                // Parameters with an empty name are dropped; for a repeated name,
                // getQueryParameter keeps only its first value.
                if (!key.isEmpty()) {
                    queryMap.put(key, src.getQueryParameter(key));
                }
            }
            urlDataMap.put("query", queryMap);
        }
        return urlDataMap;
    }
}

/*
 * A transparent Activity that receives an incoming link, passes it to a static UrlHandler, opens
 * the Uri it returns with an ACTION_VIEW intent and then finishes. The router's state is static:
 * the handler set by init and cleared by release, and two flags that keep internal (activity) and
 * external routing off until the setters are called. Each static helper copies the handler and
 * returns null, false or nothing when it is absent. The four-argument makeUrl builds a link purely
 * from config and does not need the handler.
 */
package csdk.glumarketing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.safedk.android.utils.Logger;

import csdk.glumarketing.eventbus.GluMarketingCrossPromoHost;
import csdk.glumarketing.util.ConfigUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GluMarketingUrlRouter extends Activity {
    /**
     * Static, so every launch of this activity and every static helper share one handler; null
     * means init has not run or release was called.
     */
    private static UrlHandler handler = null;
    /**
     * Both flags start as true, so routing stays off until the setters run.
     */
    private static boolean internalDisabled = true;
    private static boolean externalDisabled = true;

    /**
     * Replaces any earlier handler, then lets the cross-promo host update its parameters from the
     * activity.
     */
    public static void init(boolean isDebug, List allowList, Activity activity, GluMarketingCrossPromoHost gluMarketingCrossPromoHost) {
        handler = new UrlHandler(isDebug, allowList, activity, gluMarketingCrossPromoHost);
        gluMarketingCrossPromoHost.updateParams(activity);
    }

    public static void release() {
        handler = null;
    }

    public static void setExternalDisabled(boolean dis) {
        externalDisabled = dis;
    }

    public static void setInternalDisabled(boolean dis) {
        internalDisabled = dis;
    }

    public static void setQuery(String value, String key){
        // Each helper reads the field into a local once, so a release() on another thread between
        // the null check and the call cannot cause a NullPointerException.
        UrlHandler handler = GluMarketingUrlRouter.handler;
        if(handler != null) {
            handler.setQuery(value, key);
        }
    }

    public static ConcurrentHashMap<String, Object> getQueryParams () {
        UrlHandler handler = GluMarketingUrlRouter.handler;
        if(handler != null) {
            return handler.getQueryParams();
        }
        return null;
    }

    public static void setCustomData(String customData){
        UrlHandler handler = GluMarketingUrlRouter.handler;
        if(handler != null) {
            handler.setCustomData(customData);
        }
    }

    /**
     * Returns null when there is no handler or no data, and the caller treats null as "nothing to
     * open".
     */
    private static Uri handleCreate(Uri data){
        UrlHandler handler = GluMarketingUrlRouter.handler;
        if(handler == null || data == null){
            return null;
        }
        return handler.handle(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When internal routing is disabled, the incoming link is ignored entirely.
        if (!internalDisabled) {
            Intent intent = getIntent();
            Uri data = handleCreate(intent != null ? intent.getData() : null);

            if(data != null) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, data);
                viewIntent.setData(data);
                safedk_GluMarketingUrlRouter_startActivity_87ea90071eb22be168642967550f914f(this, viewIntent);
            }
        }
        // The activity finishes in every case, so it never stays on screen.
        finish();
    }

    /**
     * Entry point for links that arrive from outside the activity, gated by its own flag.
     */
    public static Uri handleCreateExternal(Uri data){
        return externalDisabled ? null : handleCreate(data);
    }

    public static void openUrl(Uri data){
        UrlHandler handler = GluMarketingUrlRouter.handler;
        if(handler != null) {
            handler.openUrl(data);
        }
    }

    public static boolean isPackageAvailable(String packageName){
        UrlHandler handler = GluMarketingUrlRouter.handler;
        if(packageName == null || handler == null){
            return false;
        }
        return handler.isPackageAvailable(packageName);
    }

    public static Uri makeUrl (Map <String, Object> config, boolean forceDebugLink, String customData) {
        UrlHandler handler = GluMarketingUrlRouter.handler;
        if(handler != null) {
            return handler.makeUrl(config, forceDebugLink, customData);
        }
        return null;
    }

    public static Uri makeUrl (Map<String, Object> firebaseInfo, Map<String, Object> urlParams, boolean forceDebug, String customData) {
        String prefix = ConfigUtil.getString(firebaseInfo, "prefix", null);
        if (prefix != null) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            builder.authority(prefix);

            String path = ConfigUtil.getString(firebaseInfo, "path", null);
            if (path != null) {
                builder.path(path);
            }

            Map<String, Object> queryParameters = ConfigUtil.getMap(firebaseInfo, "firebaseLink", null);
            if (queryParameters != null) {
                for (final Map.Entry<String, Object> entry : queryParameters.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().toString();
                    // Only the "link" entry is rewritten: the custom data and each urlParams entry
                    // are appended to that inner link before it is added as an encoded parameter.
                    if(urlParams != null && key.equals("link")) {
                        Uri deepLink = Uri.parse(value);
                        Uri.Builder urlBuilder = deepLink.buildUpon();
                        if(customData != null && !TextUtils.isEmpty(customData)) {
                            try {
                                urlBuilder.appendQueryParameter("customDataCrossPromo", URLEncoder.encode(customData, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                Log.d("URLROUTER.makeUrl", "makeUrl: not able to encode custom data");
                            }
                        }
                        for (final Map.Entry<String, Object> ul : urlParams.entrySet()) {
                            urlBuilder.appendQueryParameter(ul.getKey(), ul.getValue().toString());
                        }
                        deepLink = urlBuilder.build();
                        value = deepLink.toString();
                    }
                    builder.appendQueryParameter(key, value);
                }
            }

            // Appends "d=1" when either the caller forces debug or the config sets "debug".
            if (forceDebug || ConfigUtil.getBoolean(firebaseInfo, "debug", false)) {
                builder.appendQueryParameter("d", "1");
            }

            return builder.build();
        }

        return null;
    }

    /**
     * Logs the call through the imported Logger and starts the activity; a null intent is ignored.
     */
    public static void safedk_GluMarketingUrlRouter_startActivity_87ea90071eb22be168642967550f914f(GluMarketingUrlRouter gluMarketingUrlRouter, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcsdk/glumarketing/GluMarketingUrlRouter;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;

        gluMarketingUrlRouter.startActivity(intent);
    }
}

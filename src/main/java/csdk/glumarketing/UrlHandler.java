/*
 * Turns incoming cross-promo URIs into campaign links and opens them. handle first filters the URI
 * against an optional allow list of scheme, authority and path prefixes. It then uses the URI's
 * host as a placement name to look up campaign info from the host. It builds the outgoing link
 * through GluMarketingUrlRouter.makeUrl, using the query parameters gathered by setQuery and a
 * one-shot custom parameter set by setCustomData. openUrl then launches the result with an
 * ACTION_VIEW intent on the owning activity.
 */
package csdk.glumarketing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import csdk.glumarketing.eventbus.GluMarketingCrossPromoHost;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class UrlHandler {
    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    private final GluMarketingCrossPromoHost mHost;
    private boolean mDebug;
    private final Activity mActivity;
    private String mCustomParam;
    private List mAllowList;
    /**
     * Shared query parameters merged into every generated URL; a ConcurrentHashMap throws
     * NullPointerException on a null key or value.
     */
    private ConcurrentHashMap<String, Object> mQueryParams = new ConcurrentHashMap<String, Object>();

    public UrlHandler(boolean debug, List allowList, Activity activity, GluMarketingCrossPromoHost host) {
        mDebug = debug;
        mAllowList = allowList;
        mActivity = activity;
        mHost = host;

        mLog.d("URLROUTER.init", "sdk", "GLUMARKETING", "allowList", allowList);
    }

    /**
     * The argument order is value first and key second.
     */
    public void setQuery(String v, String k) {
        mLog.d("URLROUTER.setQuery", "sdk", "GLUMARKETING", v, k);
        mQueryParams.put(k, v);
    }

    /**
     * Returns the live map, so callers' changes affect later URLs.
     */
    public ConcurrentHashMap<String, Object> getQueryParams() {
        return mQueryParams;
    }

    public void setCustomData(String customParams) {
        mLog.d("URLROUTER.setCustomData", "sdk", "GLUMARKETING", "customParams", customParams != null ? customParams : "");
        mCustomParam = customParams;
    }

    /**
     * Returns the URL to open, or null when the URI is filtered out, the placement has no campaign
     * info, or the router builds nothing. A null allow list accepts every URI.
     */
    Uri handle(Uri url) {
        if (null != mAllowList) {
            Uri.Builder uriPrefixBuilder = new Uri.Builder();
            uriPrefixBuilder.scheme(url.getScheme());
            uriPrefixBuilder.authority(url.getAuthority());
            uriPrefixBuilder.path(url.getPath());
            String uriPrefix = uriPrefixBuilder.toString();

            if (!mAllowList.contains(uriPrefix)) {
                mLog.d("URLROUTER.handleURL", "sdk", "GLUMARKETING", "ignore url", url.toString());
                return null;
            }
        }
        mLog.d("URLROUTER.handleURL", "sdk", "GLUMARKETING", "input url", url.toString());
        Uri result = null;

        String placementName = url.getHost();

        Map<String, Object> campaign = mHost.campaignInfoFor(placementName);
        if (campaign != null) {
            // Asks the host to refresh the user ID only while no "userID" query parameter has been
            // set.
            if (mHost != null && !mQueryParams.containsKey("userID")) mHost.updateUserID();

            result = GluMarketingUrlRouter.makeUrl(campaign, mQueryParams, mDebug, mCustomParam);
            if (null != result) {
                if (mHost != null) mHost.logClick(placementName);
                // The custom parameter applies to one successful link only, and a failed build
                // keeps it for the next attempt.
                mCustomParam = null;
                mLog.d("URLROUTER.handleURL", "sdk", "GLUMARKETING", "open url", result.toString());
            }
        }

        return result;
    }

    public void openUrl(Uri urlToOpen) {
        if (null != urlToOpen) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(urlToOpen);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(mActivity, intent);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which is
     * reported as false.
     */
    public boolean isPackageAvailable(String targetPackage){
        try {
            PackageManager pm = mActivity.getPackageManager();
            pm.getPackageInfo(targetPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Uses the caller's debug flag and custom parameters instead of the stored ones, and neither
     * logs a click nor clears mCustomParam.
     */
    public Uri makeUrl(Map<String, Object> campaignInfo, boolean debug, String customParams){
        return GluMarketingUrlRouter.makeUrl(campaignInfo, mQueryParams, debug, customParams);
    }

    /**
     * Logs the call, ignores a null intent and otherwise starts the activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}

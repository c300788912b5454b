/*
 * Turns the activity's launch intent into DynamicLinkEvent notifications for the registered
 * listener. An intent is processed when a non-null listener is set, or when the activity resumes
 * holding a different Intent object. The static weak reference mLastIntent keeps the same Intent
 * from being handled twice, even by a new instance. Processing first matches ACTION_VIEW data
 * against whitelisted hosts and schemes and reports a match directly. Otherwise, for a null or
 * "firebase" type, it resolves the intent through Firebase Dynamic Links asynchronously and
 * reports success, failure or a config error through onDynamicLink; the other IMarketing methods
 * are empty.
 */
package csdk.glumarketing.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import csdk.glumarketing.DynamicLinkEvent;
import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.eventbus.IMarketingInternalCallback;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicLinkImpl implements IMarketing, IMarketingInternal {
    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());

    /**
     * Supplies the current intent on resume and scopes the Firebase task listeners to this
     * activity.
     */
    private final Activity mActivity;
    /**
     * Selects the resolver: null and "firebase" both use Firebase, and any other value produces a
     * config-error event.
     */
    private final String mType;

    /**
     * The intent last read from the activity, compared by reference and not with equals.
     */
    private Intent mIntent;
    // make this static, so a new instance of this handler won't handle the same old intent
    private static WeakReference<Intent> mLastIntent;

    /**
     * Only the "host" and "scheme" keys are consulted; each maps to a set of exact, case-sensitive
     * strings.
     */
    private Map<String, Set<String>> mWhitelistedDeepLinks;

    /**
     * A null-object default, so onDynamicLink can call the listener without a null check.
     */
    private IMarketingListener mListener = NullMarketingListener.INSTANCE;


    public DynamicLinkImpl(final Activity activity, final String type) {
        mActivity = activity;
        // Capturing the intent here means the first onActivityResume with the same Intent object
        // returns early without querying.
        mIntent = activity.getIntent();
        mType = type;
        mWhitelistedDeepLinks = new HashMap<String, Set<String>>();
    }

    @Override
    public void onActivityResume() {
        final Intent oldIntent = mIntent;
        mIntent = mActivity.getIntent();
        // Reference equality: only an activity whose intent was replaced, for example by
        // setIntent, triggers a new query.
        if (mIntent == oldIntent) {
            return;
        }

        query();
    }

    @Override
    public void setMarketingListener(IMarketingListener listener) {
        mListener = (listener != null) ? listener : NullMarketingListener.INSTANCE;
        // Querying only for a real listener matters because query records the intent as handled;
        // with the null listener the event would be dropped and the intent consumed.
        if (listener != null) {
            query();
        }
    }

    /**
     * Each key gets a fresh set, so a repeated key replaces its earlier matchers instead of
     * merging, and keys absent from the argument keep their old entries. A null list value throws
     * NullPointerException in the inner loop.
     */
    public void whitelistDeepLinks(final Map<String, List<String>> whitelistedDeepLinks) {
        if (whitelistedDeepLinks != null) {
            for (String key : whitelistedDeepLinks.keySet()) {
                mWhitelistedDeepLinks.put(key, new HashSet<String>());
                for (String matcher : whitelistedDeepLinks.get(key)) {
                    mWhitelistedDeepLinks.get(key).add(matcher);
                }
            }
        }
    }

    /**
     * For example, a resume with intent A stores A and resolves it; a later setMarketingListener
     * sees mLastIntent.get() == A, logs the message and skips.
     */
    public void query() {
            // only query when intent is different from previous one
            Intent oldIntent;
            if (mLastIntent == null) {
                oldIntent = null;
            } else {
                oldIntent = mLastIntent.get();
            }
            // A null mIntent with no stored intent, or with a cleared weak reference, compares
            // equal to null and is skipped.
            if (mIntent != oldIntent) {
                // The raw WeakReference is unchecked but holds an Intent. Because the field is
                // static, it is shared by every instance in the process.
                mLastIntent = new WeakReference(mIntent);
                query(mIntent);
            } else {
                mLog.d("DynamicLink", "m", "intent is the same as previous one");
            }
    }

    public void query(final Intent intent) {
            mLog.d("DynamicLink", "intent", "" + intent);

            // The whitelist check runs first, so whitelisted links never reach Firebase.
            if (handleWhitelistedDeepLink(intent)) {
                return;
            }

            // A null intent produces no event at all.
            if (intent == null) {
                // do nothing
            } else if (mType == null || "firebase".equals(mType)) {
                queryFirebase(intent, null);
            } else {
                // Both links are null here, so only the error reaches the listener.
                onDynamicLink(null, null,
                    new Exception("ConfigError: Unsupported type"));
            }
    }

    /**
     * The launchLink argument is used only when intent is null; the callers in this class always
     * pass null.
     */
    private void queryFirebase(Intent intent, Uri launchLink) {
        try {
            Task<PendingDynamicLinkData> task = null;

            if (intent != null) {
                // The launch link is taken only from ACTION_VIEW intents, but the Firebase lookup
                // runs on the intent whatever its action.
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    launchLink = intent.getData();
                }
              task = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
            } else if (launchLink != null) {
                task = FirebaseDynamicLinks.getInstance().getDynamicLink(launchLink);
            }

            if (task != null) {
                // The final copy is needed because the anonymous listeners can only capture
                // effectively final locals.
                final Uri launchLink_ = launchLink;
                // Activity-scoped Task listeners are removed when the activity stops, so a result
                // arriving after that is not delivered.
                task.addOnSuccessListener(mActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Null data means the intent held no dynamic link; the event still fires,
                        // carrying only the launch link.
                        final Uri deepLink = (pendingDynamicLinkData != null)
                                ? pendingDynamicLinkData.getLink() : null;
                        onDynamicLink(launchLink_, deepLink, null);
                    }
                }).addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onDynamicLink(launchLink_, null, e);
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while starting the lookup are reported the same way as
            // asynchronous failures.
            onDynamicLink(launchLink, null, e);
        }
    }

    private void querySingular(Uri launchLink) {
    }

    /**
     * Every outcome passes through here: a launch link only, a launch link plus a deep link, or an
     * error with either link possibly null.
     */
    private void onDynamicLink(Uri launchLink, Uri deepLink, Exception error) {
        mListener.onDynamicLinkEvent(new DynamicLinkEvent(launchLink, deepLink, error));
    }

    private boolean handleWhitelistedDeepLink(final Intent intent) {
        Uri launchLink = null;
        if (intent != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                launchLink = intent.getData();
            }
        }
        if (launchLink != null) {
            boolean whitelisted = false;
            // The host is checked first, and the scheme check is short-circuited once the host
            // matches.
            whitelisted = whitelisted || (mWhitelistedDeepLinks.containsKey("host") && mWhitelistedDeepLinks.get("host").contains(launchLink.getHost()));
            whitelisted = whitelisted || (mWhitelistedDeepLinks.containsKey("scheme") && mWhitelistedDeepLinks.get("scheme").contains(launchLink.getScheme()));
            if (whitelisted) {
                mLog.d("DynamicLink", "whitelisted", "" + launchLink);
                onDynamicLink(launchLink, null, null);
                return true;
            }
        }

        return false;
    }

    /**
     * This handler holds no resources to release; only onActivityResume among the lifecycle
     * callbacks does any work.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onApplicationResume() {
    }

    @Override
    public void onApplicationPause() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void flushData() {
    }

    @Override
    public void init(final IMarketingInternalCallback marketingCallback) {
    }

    @Override
    public void logEvent(final String eventName, final Map<String, Object> eventData) {
    }

	@Override
    public void logInAppPurchaseInUsd(final String productName, final Double priceInUsd, final Map<String, Object> eventData) {
    }

    @Override
    public void setAlias(final String key, final String alias){
    }

    @Override
    public void setEmail(final String email){
    }

    @Override
    public void setUserSocialData(final Map<String, Object> data, final String network) {
    }

    @Override
    public void setSubscriptionStatus(final String name, final String status) {
    }

    @Override
    public void setUserID(final String userID) {
    }

    @Override
    public void setDeviceID(final String deviceID) {
    }

    @Override
    public void showContentCards(final String placementId) {
    }

    @Override
    public void requestContentCardsRefresh() {
    }

    @Override
    public long getContentCardUnviewedCount() {
        // This handler has no content cards, so the count is always zero.
        return 0;
    }

    @Override
    public ICrossPromoLogic crossPromoLogic(final String placementName) {
        return null;
    }

    @Override
    public void setUserAttribute(String attr, String value) {

    }

    @Override
    public void setUserAttribute(String attr, Long value) {

    }

    @Override
    public void setUserAttribute(String attr, Double value) {

    }

    @Override
    public void setUserAttribute(String attr, Boolean value) {

    }

    @Override
    public void setUserAttribute(String attr, String[] value) {

    }
}

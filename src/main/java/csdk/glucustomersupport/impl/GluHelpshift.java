/*
 * Connects the customer support interface to the Helpshift SDK on top of GluImplBase. The
 * constructor reads settings, installs the SDK with options translated from the runtime config,
 * and stores the install parameters in SharedPreferences so the static internal_Install can repeat
 * the install from an Application alone. The constructor also registers an events listener that
 * turns SDK events into "C_"-prefixed analytics events and passes unread counts to mListener.
 * setMetadata builds mConfig, which convertOptions clones as the base of every show call, so
 * metadata set later only affects later screens. Push token registration waits for consent flags,
 * and manual foreground and background tracking is optional.
 */
package csdk.glucustomersupport.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.helpshift.core.HSContext;

import csdk.glucustomersupport.NotificationCountEvent;
import csdk.glucustomersupport.util.ConfigUtil;
import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.IAction2;
import csdk.glucustomersupport.util.JsonUtil;
import csdk.glucustomersupport.util.StringStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class GluHelpshift extends GluImplBase {

    /**
     * Replaced as a whole by setMetadata and cloned by convertOptions; it stays empty until
     * setMetadata runs, so show calls made before that carry no metadata, tags or fields.
     */
    HashMap<String, Object> mConfig = new HashMap<>();

    private String mDefaultShowType;
    private String mPublishID;
    /**
     * The last token passed to setPushToken, kept so setConsentFlags can register it if the token
     * arrived first.
     */
    private String pushTokenCopy;
    private boolean mFetchNotificationCountFromServer;
    /**
     * These three consent values stay false until setConsentFlags reads them. setMetadata copies
     * the GDPR and CCPA values into metadata, and convertOptions uses the under-age value.
     */
    private boolean mGdprApplies;
    private boolean mCcpaApplies;
    private boolean mUnderAge;
    /**
     * Becomes true on the first setConsentFlags call; setPushToken only registers directly once it
     * is true.
     */
    private boolean mConsentFlagsSet;
    private boolean sendAnalyticsEvents;
    /**
     * Compared case-insensitively with the stored location ISO code in convertOptions and defaults
     * to a single "RU" entry. Entries are cast to String, and a cast failure is caught there and
     * leaves fullPrivacy unforced.
     */
    List<Object> countriesThatRequireFullPrivacy;

    /**
     * Stays null unless manual lifecycle tracking is enabled in the config.
     */
    private GluHelpShiftActivityLifecycleCallbacks mActivityLifeCycleCallbacks;

    public GluHelpshift(Callable<Activity> activityGetter, Map<String, Object> config,
                        Map<String, Object> runtimeConfig) {
        super(activityGetter, config, "HELPSHIFT");

        // show resolves GCC_SHOW_TYPE_DEFAULT through this value; only "chat" and "faq" lead to a
        // screen.
        mDefaultShowType = ConfigUtil.getString(config, "csdk.gluCustomerSupport.helpshift.defaultShowType", "chat");

        ConfigUtil.getString(config, "csdk.gluCustomerSupport.helpshift.apiKey", null);
        String domainName                = ConfigUtil.getString(config, "csdk.gluCustomerSupport.helpshift.domainName", null);
        String appID                     = ConfigUtil.getString(config, "csdk.gluCustomerSupport.helpshift.appID", null);
        Boolean enableManualLifecycleTracking = ConfigUtil.getBoolean(config, "csdk.gluCustomerSupport.helpshift.enableManualLifecycleTracking", false);
        mFetchNotificationCountFromServer = ConfigUtil.getBoolean(config, "csdk.gluCustomerSupport.helpshift.fetchNotificationCountFromServer", true);
        mGdprApplies = false;
        mCcpaApplies = false;
        mUnderAge = false;
        // The config key is a disable switch, so analytics are sent unless
        // csdk.gluCustomerSupport.disabled.sendAnalyticsEvents is true.
        sendAnalyticsEvents = !ConfigUtil.getBoolean(config, "csdk.gluCustomerSupport.disabled.sendAnalyticsEvents", false);

        List<Object> defaultValuesList = new ArrayList<>();
        defaultValuesList.add("RU");
        countriesThatRequireFullPrivacy = ConfigUtil.getList(config,
                "csdk.gluCustomerSupport.helpshift.countriesThatRequireFullPrivacy",
                defaultValuesList);

        // Any exception from building the config, installing or setting the language is only
        // logged. Construction still goes on to set the listener, and the cached values from an
        // earlier run stay as they were.
        try {
            Map<String, Object> installConfig = getInstallConfig(runtimeConfig, enableManualLifecycleTracking);

            Helpshift.install(mActivity.getApplication(), appID, domainName, installConfig);
            String lang = ConfigUtil.getString(runtimeConfig, "language", null);
            // Only a code of exactly two characters is applied here: "en" is set, while "en-US" is
            // ignored.
            if (lang != null && lang.length() == 2) {
                Helpshift.setLanguage(lang);
            }
            // Runs only after install returned, so internal_Install later replays an install
            // configuration that was accepted.
            internal_cacheConfig(appID, domainName, installConfig);
        } catch (Exception e) {
            log("Exception", e.toString());
        }

        // Registered whether or not the install above succeeded. Event names not matched below are
        // ignored.
        Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
            @Override
            public void onEventOccurred(String eventName, Map<String, Object> pdu) {
                switch (eventName) {
                    case "messageAdd":
                        log(pdu.get("body"));
                        if (pdu.get("type").equals("attachment")) {
                            log("m", "user sent an attachment");
                        }
                        sendAnalyticsEvent("MESSAGE_ADD", null);
                        break;
                    case "conversationStart":
                        log(pdu.get("message"));
                        sendAnalyticsEvent("CONVERSATION_START", null);
                        break;
                    case "conversationEnd":
                        sendAnalyticsEvent("CONVERSATION_ENDED", null);
                        break;
                    case "csatSubmit":
                        log(pdu.get("rating"));
                        log(pdu.get("additionalFeedback"));
                        Map<String, Object> data = GluUtil.createMap();
                        data.put("rating", pdu.get("rating"));
                        sendAnalyticsEvent("CSAT_SUBMIT", data);
                        break;
                    case "helpshiftSessionStarted":
                        log("m", "HelpshiftX session started.");
                        sendAnalyticsEvent("SESSION_STARTED", null);
                        break;
                    case "helpshiftSessionEnded":
                        log("m", "HelpshiftX session ended.");
                        sendAnalyticsEvent("SESSION_ENDED", null);
                        break;
                    case "receivedUnreadMessageCount":
                        log("m", "HelpshiftX message count event.");
                        // The count is cast to Integer and handed to mListener as a
                        // NotificationCountEvent; this is how a count requested by
                        // queryNotificationCount reaches the caller.
                        int count = (Integer)pdu.get("count");
                        NotificationCountEvent evt = new NotificationCountEvent(count, null);
                        mListener.onQueryNotificationCount(evt);
                        break;
                    case "conversationReopened":
                        log("m", "Conversation reopened.");
                        sendAnalyticsEvent("CONVERSATION_REOPENED", null);
                        break;
                    case "conversationResolved":
                        log("m", "Conversation resolved.");
                        sendAnalyticsEvent("CONVERSATION_RESOLVED", null);
                        break;
                    case "conversationRejected":
                        log("m", "Conversation rejected.");
                        sendAnalyticsEvent("CONVERSATION_REJECTED", null);
                        break;
                    case "widgetToggle":
                        log(pdu.get("visible"));
                        break;
                    case "conversationStatus":
                        log(pdu.get("latestIssuePublishId"));
                        // Remembered so sendAnalyticsEvent can attach it as publishID to the
                        // events that follow.
                        mPublishID = (String)pdu.get("latestIssuePublishId");
                        break;
                }
            }

            @Override
            public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {

            }
        });

        // The SDK is told right away that the app is in the foreground. The activity that is
        // already running was started before the tracker registered, so its start is never
        // reported; its later pause records it, and its stop can then report background.
        if (enableManualLifecycleTracking) {
            Helpshift.onAppForeground();
            mActivityLifeCycleCallbacks = new GluHelpShiftActivityLifecycleCallbacks(mActivity,
                    new IAction2<String, Activity>() {
                        @Override
                        public void apply(String event, Activity activity) {
                            log("ACTIVITY", "event", event, "activity", activity);
                            if (GluHelpShiftActivityLifecycleCallbacks.APPLICATION_RESUME.equals(event)) {
                                Helpshift.onAppForeground();
                            } else if (GluHelpShiftActivityLifecycleCallbacks.APPLICATION_PAUSE.equals(event)) {
                                Helpshift.onAppBackground();
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing when analytics are disabled. Otherwise the name is prefixed with "C_" and tier
     * and publishID are added before the event goes to mEventHandler: for example, "MESSAGE_ADD"
     * is sent as "C_MESSAGE_ADD". A caller's map is changed in place, as with the csatSubmit data.
     */
    public void sendAnalyticsEvent(String eventName, Map<String, Object> dictionary) {

        if (sendAnalyticsEvents) {
            if (dictionary == null) {
                dictionary = new HashMap<>();
            }
            String prefixedEventName = "C_" + eventName;
            // publishID is added only when it has been reported, is not empty and is not
            // "NOT_AVAILABLE".
            if (mPublishID != null && mPublishID.length() > 0 && !mPublishID.equals("NOT_AVAILABLE")) {
                dictionary.put("publishID", mPublishID);
            }
            dictionary.put("tier", tier);
            mEventHandler.sendAnalyticsEvent(prefixedEventName, dictionary);
        }
    }

    /**
     * Stores the app ID, the domain and the install config as JSON in the private "hs_shared"
     * preferences; apply() commits to memory at once and writes to disk in the background.
     */
    private void internal_cacheConfig(String appID, String domainName, Map<String, Object> installConfig) {
        SharedPreferences sp = mActivity.getApplication().getSharedPreferences("hs_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("hs_appID", appID);
        editor.putString("hs_domainName", domainName);
        editor.putString("hs_config", JsonUtil.toJson(installConfig));
        editor.apply();
    }

    /**
     * Reinstalls Helpshift from the cached values with only an Application. It returns at once for
     * a null application or when HSContext.verifyInstall() reports true, and does nothing until a
     * constructor run has cached all three values. Install exceptions are swallowed.
     */
    public static void internal_Install(Application application) {
        if (application == null) {
            return;
        }
        if (HSContext.verifyInstall()) {
            return;
        }
        SharedPreferences sp = application.getSharedPreferences("hs_shared", Context.MODE_PRIVATE);
        String appID = sp.getString("hs_appID", "");
        String domainName = sp.getString("hs_domainName", "");
        String jsonConfig = sp.getString("hs_config", "");
        if (appID.length() > 0 && domainName.length() > 0 && jsonConfig.length() > 0) {
            Map<String, Object> installConfig = JsonUtil.toMap(jsonConfig);
            try {
                Helpshift.install(application, appID, domainName, installConfig);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stores the trimmed user data in the base-class fields, where setMetadata reads mUserID for
     * customer_id, then logs the user into Helpshift.
     */
    @Override
    public void login(Map<String, Object> loginInfo) {

        String userID = toString(loginInfo.get("GCC_LOGIN_INFO_USERID"));
        String name = toString(loginInfo.get("GCC_LOGIN_INFO_NAME"));
        String email = toString(loginInfo.get("GCC_LOGIN_INFO_EMAIL"));

        // The emptiness check runs before trimming, so a whitespace-only ID passes, trims to ""
        // and is then left out of the login map.
        GluUtil.require(!TextUtils.isEmpty(userID), "userID can't be null or empty.");
        userID = userID.trim();
        // Example: an 800-character ID keeps its first 750 characters, and a name over 255
        // characters keeps its first 255.
        if (userID.length() > 750) {
            userID = userID.substring(0, 750);
            log("m", "userID is too long, truncated to 750 chars");
        }

        if (name != null) {
            name = name.trim();
            if (name.length() > 255) {
                name = name.substring(0, 255);
                log("m", "userName is too long, truncated to 255 chars");
            }
        }

        if (email != null) {
            email = email.trim();
        }

        mUserID = userID;
        mUserName = name;
        mUserEmail = email;

        Map<String, String> config = new HashMap<>();
        if (mUserID != null && !TextUtils.isEmpty(mUserID)) {
            config.put("userId", mUserID);
        }
        if (mUserEmail != null && !TextUtils.isEmpty(mUserEmail)) {
            config.put("userEmail", mUserEmail);
        }
        if (mUserName != null && !TextUtils.isEmpty(mUserName)) {
            config.put("userName", mUserName);
        }

        // The map can only be empty when the ID was whitespace and no name or email survived
        // trimming; in that case Helpshift.login is skipped.
        if (config.size() > 0) {
            Helpshift.login(config);
        } else {
            log("m", "HelpShift login called with no data, ignoring.");
        }
    }

    @Override
    public void logout() {
        Helpshift.logout();
    }

    @Override
    public void destroy() {
        // The base-class cleanup runs first, then the lifecycle tracker, if there is one, is
        // unregistered.
        super.destroy();
        if (mActivityLifeCycleCallbacks != null) {
            mActivityLifeCycleCallbacks.destroy();
        }
    }

    @Override
    public void queryNotificationCount() {
        log("m", "queryNotificationCount");
        // Nothing is returned here; the count reaches mListener through the
        // receivedUnreadMessageCount case of the events listener.
        Helpshift.requestUnreadMessageCount(mFetchNotificationCountFromServer);
    }

    @Override
    public void show(String type, Map<String, Object> options) {
        // A Java switch matches the case labels whatever their order, so the default branch placed
        // first only handles unknown types. GCC_SHOW_TYPE_DEFAULT calls show once more with the
        // chat or FAQ type.
        switch (type) {
            default:
                log("Unsupported type", type);
                break;
            case "GCC_SHOW_TYPE_DEFAULT":
                if (mDefaultShowType.equals("chat")) {
                    show("GCC_SHOW_TYPE_CHAT", options);
                } else if (mDefaultShowType.equals("faq")) {
                    show("GCC_SHOW_TYPE_FAQ", options);
                }
                else {
                    log("Unsupported default type", mDefaultShowType);
                }
                break;
            case "GCC_SHOW_TYPE_CHAT":
                showConversation(options);
                break;
            case "GCC_SHOW_TYPE_FAQ":
                // A FAQ ID takes precedence over a section: options holding both keys show the
                // single FAQ. Without either key, the full FAQ list is shown.
                if (options != null && options.containsKey("GCC_SHOW_OPTION_FAQ_ID")) {
                    String faqID = toString(options.get("GCC_SHOW_OPTION_FAQ_ID"));
                    showSingleFAQ(faqID, options);
                } else if (options != null && options.containsKey("GCC_SHOW_OPTION_FAQ_SECTION")) {
                    String sectionID = toString(options.get("GCC_SHOW_OPTION_FAQ_SECTION"));
                    showFAQSection(sectionID, options);
                } else {
                    showFAQs(options);
                }
                break;
        }
    }

    @Override
    public void setMetadata(Map<String, Object> customMetadata, List<Object> tags,
                            Map<String, Object> customFields) {

        log("setMetadata", customMetadata, "tags", tags);

        // The base class returns a pair: first is the metadata map, which gets the consent entries
        // below, and second is the tag set, sent as an array.
        Pair<Map<String, Object>, Set<String>> metadata = getMetadata(customMetadata, tags);

        Map<String, Object> fields = new HashMap<>();
        if (customFields != null) {
            fields.putAll(customFields);
        }

        // Adds a single-line customer_id field from the logged-in user unless the caller supplied
        // one, so login must come before setMetadata for it to appear.
        if (mUserID != null && 0 < mUserID.length()) {
            if (!fields.containsKey("customer_id")) {
                HashMap<String, Object> customerIDField = new HashMap<>();
                customerIDField.put("type", "singleline");
                customerIDField.put("value", mUserID);
                fields.put("customer_id", customerIDField);
            }
        }

        // These values are copied as they stand now; a later setConsentFlags does not change
        // mConfig until setMetadata is called again.
        metadata.first.put("gdpr_applies", mGdprApplies ? "true" : "false");
        metadata.first.put("ccpa_applies", mCcpaApplies ? "true" : "false");

        // mConfig is rebuilt rather than merged, so keys from an earlier call are dropped, and
        // customIssueFields is present only when there is at least one field.
        mConfig = new HashMap<>();
        mConfig.put("customMetadata", metadata.first);
        mConfig.put("tags", metadata.second.toArray());
        if (fields.size() > 0) {
            mConfig.put("customIssueFields", fields);
        }
    }

    @Override
    public void setLanguageCode(String code) {
        log("m", "setLanguageCode", "code", code);
        // Unlike the constructor, this passes the code on without checking its length.
        Helpshift.setLanguage(code);
    }

    /**
     * The token is stored here. It is registered once the user is known not to be under age,
     * here if the consent flags are already set, otherwise in setConsentFlags.
     */
    @Override
    public void setPushToken(String token) {
        pushTokenCopy = token;
        log("m", "setPushToken");
        if (mConsentFlagsSet && !mUnderAge && pushTokenCopy != null) {
            Helpshift.registerPushToken(pushTokenCopy);
        }
    }

    @Override
    public void setConsentFlags(Map<String, ?> consentFlags) {
        // Missing keys count as false. Each call overwrites all three values and registers the
        // stored token again if the user is not under age.
        mGdprApplies = ConfigUtil.getBoolean(consentFlags, "gdprApplies", false);
        mCcpaApplies = ConfigUtil.getBoolean(consentFlags, "ccpaApplies", false);
        mUnderAge = ConfigUtil.getBoolean(consentFlags, "underAgeUser", false);
        mConsentFlagsSet = true;
        if (!mUnderAge && pushTokenCopy != null) {
            log("m", "setConsentFlags");
            Helpshift.registerPushToken(pushTokenCopy);
        }
    }

    //--------------------------------------------
    // Private implementation.
    //---------------------------------------------

    private void showFAQs(Map<String, Object> options) {
        log("m", "showFAQs");
        Helpshift.showFAQs(mActivity, convertOptions(options));
    }

    private void showSingleFAQ(String faqID, Map<String, Object> options) {
        log("m", "showSingleFAQ", "faq", faqID);
        Helpshift.showSingleFAQ(mActivity, faqID, convertOptions(options));
    }

    private void showFAQSection(String sectionID, Map<String, Object> options) {
        log("m", "showFAQSection", "section", sectionID);
        Helpshift.showFAQSection(mActivity, sectionID, convertOptions(options));
    }

    private void showConversation(Map<String, Object> options) {
        log("m", "showConversation");
        Helpshift.showConversation(mActivity, convertOptions(options));
    }

    private void logUserAction(String userAction) {
        log("logUserAction", userAction);
        Helpshift.leaveBreadCrumb(userAction);
    }

    private void clearUserActions() {
        log("m", "clearUserActions");
        Helpshift.clearBreadCrumbs();
    }

    /**
     * Turns runtime config keys into Helpshift install keys and drops every unrecognised key. Icon
     * and sound names become resource IDs looked up in the app package's drawable or raw
     * resources, and getIdentifier gives 0 for a name that is not found.
     */
    private Map<String, Object> getInstallConfig(Map<String, Object> config, boolean enableManualLifecycleTracking) {

        Map<String, Object> installConfig = new HashMap<>();
        if (config != null) {
            for (Map.Entry<String, Object> entry: config.entrySet()) {
                Object value = entry.getValue();
                Boolean bval = toBoolean(value);
                Integer ival = toInteger(value);
                switch (entry.getKey()) {
                    case "largeNotificationIcon":
                        installConfig.put("notificationLargeIcon", mActivity.getResources().getIdentifier(toString(value), "drawable", mActivity.getPackageName()));
                        break;
                    case "notificationIcon":
                        installConfig.put("notificationIcon", mActivity.getResources().getIdentifier(toString(value), "drawable", mActivity.getPackageName()));
                        break;
                    case "notificationSound":
                        installConfig.put("notificationSoundId", mActivity.getResources().getIdentifier(toString(value), "raw", mActivity.getPackageName()));
                        break;
                    case "supportNotificationChannelId":
                        installConfig.put("notificationChannelId", value);
                        break;
                    case "enableLogging":
                        // Both switches default to on: they are false only when toBoolean gives
                        // false, and a null result, such as for a value it cannot convert, gives
                        // true.
                        installConfig.put("enableLogging", bval == null || bval);
                        break;
                    case "enableInAppNotification":
                        installConfig.put("enableInAppNotification", bval == null || bval);
                        break;
                    case "screenOrientation":
                        // Falls back to 0 when the value does not convert to an integer.
                        installConfig.put("screenOrientation", ival != null ? ival : 0);
                        break;
                }
            }
        }
        // When the runtime config has no enableLogging key, mIsDebug decides it; when the runtime
        // config is null, no logging entry is set at all.
        if (config != null && !config.containsKey("enableLogging")) {
            installConfig.put("enableLogging", mIsDebug);
        }

        if (enableManualLifecycleTracking) {
            installConfig.put("manualLifecycleTracking", true);
        }

        return installConfig;
    }

    private Map<String, Object> convertOptions(Map<String, Object> options) {

        // Works on a shallow clone, so per-call options never change mConfig, although nested maps
        // such as customMetadata are still shared with it.
        HashMap<String, Object> hsOptions = (HashMap<String, Object>)mConfig.clone();

        if (options != null) {
            for (Map.Entry<String, Object> entry: options.entrySet()) {
                Boolean bool = toBoolean(entry.getValue());
                // Only the two full-privacy keys are recognised; other keys, including the FAQ ID
                // and section options show reads, are logged as unsupported and not sent.
                switch (entry.getKey()) {
                    case "fullPrivacy":
                    case "enableFullPrivacy":
                        hsOptions.put("fullPrivacy", bool != null && bool.booleanValue());
                        break;
                    default:
                        log("Option is not supported:", entry.getKey());
                        break;
                }
            }
        }

        boolean needsFullPrivacy = false;
        // Any exception while reading the stored location code or comparing entries leaves
        // needsFullPrivacy false.
        try {
            String isoCode = StringStore.get(StringStore.Key.LOCATION_ISO_CODE).toLowerCase();
            if (isoCode != null) {
                for (int i=0; i < countriesThatRequireFullPrivacy.size(); i++) {
                    if (((String)countriesThatRequireFullPrivacy.get(i)).compareToIgnoreCase(isoCode) == 0) {
                        needsFullPrivacy = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // This overrides the caller: with the list ["RU"] and location "ru", or for an under-age
        // user, fullPrivacy becomes true even if the options asked for false.
        if (mUnderAge || needsFullPrivacy) {
            hsOptions.put("fullPrivacy", true);
        }

        return hsOptions;
    }
}

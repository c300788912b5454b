/*
 * Gathers the string constants the marketing code shares, so every class uses the same spelling.
 * They cover service and SDK names, dotted configuration keys, shared-preferences file names and
 * keys, user attribute names, consent values, dynamic-link provider names and local broadcast
 * actions. Values that are stored or sent can't be renamed without breaking data or listeners that
 * already use them.
 */
package csdk.glumarketing;

public class Consts {
    // MarketingService
    public final static String PROFILE_SERVICE = "profileService";
    /**
     * SDK names are kept apart from storage names, so "gluMarketing" here and "glu-marketing"
     * below can't be swapped.
     */
    public final static String SDK_GLU_MARKETING = "gluMarketing";
    public final static String SDK_BRAZE = "braze";
    public static final String PENGUIN = "penguin";
    public static final String PINPOINT = "pinpoint";

    // Pinpoint
    public static final String KEY_PINPOINT_APP_ID = "pinpoint.appId";
    public static final String KEY_PINPOINT_COGNITO_POOL_ID = "pinpoint.identityPoolId";
    public static final String KEY_PINPOINT_COGNITO_REGION = "pinpoint.region";
    public static final String KEY_PINPOINT_IAM_RETRY_IN_SEC = "pinpoint.iamRetryInSec";

    public final static String KEY_MARKETING_SERVICE_APPLICATION_ID = "marketingService.applicationId";
    public final static String KEY_MARKETING_SERVICE_ENVIRONMENT = "marketingService.environment";

    // SDK Specific Storage
    public final static String SDK_DATA_STORAGE = "glu-marketing";
    /**
     * GluMarketingBroadcastReceiver opens this preferences file and stores the JSON of the last
     * opened Braze notification under BRAZE_NOTIFICATION_KEY.
     */
    public final static String BRAZE_DATA_STORAGE = "glu-braze";
    public final static String BRAZE_NOTIFICATION_KEY = "notifyKey";

    // User attribute keys
    public final static String ATTRIBUTE_GLUANALYTICS_ID = "GluAnalyticsID";
    public final static String ATTRIBUTE_REV_ID = "RevID";
    public final static String ATTRIBUTE_DATE_OF_BIRTH = "dateOfBirth";
    public final static String ATTRIBUTE_LANGUAGE = "language";
    public final static String CONSENT_STATUS = "hasConsent";
    public final static String UNDER_AGE_USER = "underAgeUser";

    public static final String INTERNAL_TARGETED_ADS_STR = "internalTargetedAds";
    public static final String MONTH_OF_BIRTH = "month_of_birth";
    public static final String TEEN_STR = "teen";

    // Consent values
    public final static String SUBSCRIPTION_CHANNEL_EMAIL = "email";
    public static final String SUBSCRIPTION_CHANNEL_PUSH_NOTIFICATION = "pushNotification";
    public final static String SUBSCRIPTION_STATUS_SUBSCRIBED = "subscribed";
    public final static String SUBSCRIPTION_STATUS_UNSUBSCRIBED = "unsubscribed";
    public final static String SUBSCRIPTION_STATUS_OPTED_IN = "optedIn";
    public final static String SUBSCRIPTION_STATUS_OPTED_OUT = "optedOut";
    public final static String CCPA_OPT_OUT = "ccpaOptOut";

    public static final String DYNAMIC_LINK = "dynamicLink";
    /**
     * Network and dynamic-link provider names are plain lower-case identifiers.
     */
    public final static String NETWORK_FB = "facebook";
    public final static String NETWORK_TWTR = "twitter";
    public static final String DYNAMIC_LINK_SINGULAR = "singular";
    public static final String DYNAMIC_LINK_FIREBASE = "firebase";

    // Broadcast actions
    public final static String BRAZE_INIT_ACTION = "com.nordanix.intent.action.BRAZE_INIT";
    /**
     * DynamicLinkActivity broadcasts this action with its launching intent under
     * Intent.EXTRA_INTENT.
     */
    public final static String DYNAMIC_LINK_NOTIFICATION_NEW_INTENT = "com.nordanix.intent.action.DYNAMIC_LINK_NEW_INTENT";
    /**
     * GluMarketingBroadcastReceiver broadcasts this action locally with the extras of a Braze
     * notification-opened intent.
     */
    public final static String BRAZE_NOTIFICATION_OPENED_ACTION = "com.nordanix.intent.action.BRAZE_NOTIFICATION_OPENED";
}

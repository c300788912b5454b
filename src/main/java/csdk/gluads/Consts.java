/*
 * Holds the shared string keys, status names, network identifiers and size limits used across the
 * ad layer. Each member is a public static final constant, so reading one needs no instance and no
 * call order. EAAnzu and EAAnzuNativeAdManager read SDK_ANZU, SDK_DISABLED,
 * SDK_PRIVACY_STAGE_ADDED, MEDIATION_NETWORK and ADVERTISEMENT_TYPE_NATIVE_AD from here. Callers
 * compare against these values, so changing a string changes the value matched by each such
 * comparison.
 */
package csdk.gluads;

public class Consts {
    public static final String STRING_PERIOD = ".";
    public static final String AD_NETWORK = "adNetwork";
    public static final String SINGULAR_AD_REVENUE_REPORT = "singularAdRevenueReport";
    public static final String SUPPRESSION_RULES = "suppressionRules";
    public static final String SERVED_BY_NETWORK = "servedByAdNetwork";
    /**
     * Lifecycle names for a placement, from load start through show and click to content updates;
     * compare against these constants rather than retyping the strings.
     */
    public static final String PLACEMENT_STATUS_LOAD_STARTED = "loadStarted";
    public static final String PLACEMENT_STATUS_LOAD_FINISHED = "loadFinished";
    public static final String PLACEMENT_STATUS_CLICKED = "clicked";
    public static final String PLACEMENT_STATUS_SHOW_ATTEMPT = "showAttempt";
    public static final String PLACEMENT_STATUS_SHOW_BLOCKED = "showBlocked";
    public static final String PLACEMENT_STATUS_SHOW_STARTED = "showStarted";
    public static final String PLACEMENT_STATUS_SHOW_FINISHED = "showFinished";
    public static final String PLACEMENT_STATUS_CONTENT_UPDATED = "contentUpdated";

    /**
     * Network identifiers. SDK_ANZU, declared further down, serves both as the key looked up in
     * the disabled-SDK config and as the mediation network tag on Anzu placement events.
     */
    public static final String SDK_FACEBOOK_AUDIENCE_NETWORK = "facebookAudienceNetwork";
    public static final String SDK_ADMOB = "adMob";
    public static final String SDK_APPLOVIN = "appLovin";
    public static final String SDK_BIDMACHINE = "bidMachine";
    public static final String SDK_FYBER = "fyber";
    public static final String SDK_IRONSOURCE = "ironSource";
    public static final String SDK_MINTEGRAL = "mintegral";
    public static final String SDK_TAPJOY = "tapjoy";
    public static final String SDK_UNITY_ADS = "unityAds";
    public static final String SDK_VUNGLE = "vungle";
    public static final String SDK_BIDSTACK = "bidStack";
    public static final String SDK_MAX = "max";
    public static final String SDK_MOPUB = "moPub";
    public static final String SDK_IRONSOURCE_ADQUALITY = "ironSourceAdQuality";
    public static final String SDK_GLU_ADS = "gluAds";
    public static final String SDK_BANNER_POSITION_TOP = "top";
    public static final String SDK_BANNER_POSITION_BOTTOM = "bottom";
    public static final String SDK_BANNER_POSITION_CENTER = "center";
    public static final String SDK_DISABLED = "disabled";
    public static final String SDK_PRIVACY_STAGE_UNSUPPORTED = "unsupported";
    /**
     * Ends with a period, so appending a network name forms a dotted key; for example, prefix plus
     * SDK_ANZU gives "privacy.stage.anzu".
     */
    public static final String SDK_PRIVACY_STAGE_PREFIX = "privacy.stage.";

    /**
     * Holds the same string as SDK_DISABLED. EAAnzu passes SDK_DISABLED where a privacy stage is
     * expected, and it matches this stage value only because the two strings are equal.
     */
    public static final String SDK_PRIVACY_STAGE_DISABLED = "disabled";
    public static final String SDK_PRIVACY_STAGE_ADDED = "added";
    public static final String SDK_PRIVACY_STAGE_STARTED = "started";
    public static final String SDK_PRIVACY_STAGE_UNINITIALIZED = "uninitialzed";
    /**
     * The array has eleven entries; max, moPub, bidStack, ironSourceAdQuality and gluAds are not
     * among them. SDK_ANZU must be qualified with Consts here because it is declared later, and
     * Java rejects a simple-name forward reference in a static initializer. Because SDK_ANZU is a
     * compile-time constant, the entry is "anzu", not null.
     */
    public static final String[] SDK_ARRAY_AD_NETWORKS = {
            SDK_ADMOB,
            SDK_APPLOVIN,
            SDK_BIDMACHINE,
            SDK_FYBER,
            SDK_FACEBOOK_AUDIENCE_NETWORK,
            SDK_IRONSOURCE,
            SDK_MINTEGRAL,
            SDK_TAPJOY,
            SDK_UNITY_ADS,
            SDK_VUNGLE,
            Consts.SDK_ANZU
    };
    public static final String SDK_BANNER_SLOT = "bannerSlot";
    public static final String DEBUG_PLACEMENT = "max_debugger";
    /**
     * Key for the network tag in placement event extras; EAAnzuNativeAdManager sets it to SDK_ANZU
     * on every event it forwards.
     */
    public static final String MEDIATION_NETWORK = "mediationNetwork";
    public static final String MAX_TEST_MODE_NETWORK = "test_mode_network";

    public static final String EXTRA_KEYWORDS = "keywords";
    public static final String EXTRA_KEYWORDS_AGE = "keyword_age";
    public static final String ENABLE_GOOGLE_TEST_ADS = "enableGoogleTestAds";

    public static final String ADVERTISEMENT_TYPE_INTERSTITIAL = "interstitial";
    public static final String ADVERTISEMENT_TYPE_REWARDED_INTERSTITIAL = "rewardedInterstitial";
    public static final String ADVERTISEMENT_TYPE_OFFER_WALL = "offerWall";
    public static final String ADVERTISEMENT_TYPE_NATIVE_AD = "nativeAd";
    public static final String ADVERTISEMENT_TYPE_BANNER = "banner";
    public static final String CREATIVE_ID = "creativeId";
    public static final int SDK_MIN_API = 21;
    public static final String IS_LOADED_IGNORE_FREQUENCYCAPPING = "isLoadedIgnoreFrequencyCapping";

    // Frequency Capping global Flag
    public static final String GLOBAL_FREQUENCY_CAPPING = "globalFrequencyCapping";
    public static final String KEY_NAME_FREQUENCY_REFRESH = "frequencyRefreshRequired";
    public static final String KEY_NAME_PUB_REVENUE = "publisher_revenue";
    public static final String KEY_NAME_PUB_REVEUNE_PRECISION = "precision";
    //IDs
    public static final String KEY_NAME_SESSION_ID = "sessionId";
    public static final String KEY_NAME_PLAYERID = "playerId";
    public static final String KEY_NAME_AD_UNIT_ID = "adUnit";

    // Kit data
    public static final String IS_CROSS_PROMO = "isCrossPromo";
    public static final String CROSSPROMO_CUSTOMDATAP_KEY_NAME = "customDataCrossPromo";
    public static final String KEY_NAME_GAMEDATA = "gameData";
    public static final String KEY_NAME_GEMSDATA = "gemsData";
    public static final String KEY_NAME_IMPRESSION_DATA = "impressionData";
    public static final String KEY_NAME_ADTYPE = "adType";
    public static final String KEY_NAME_ERROR_CODE = "errorCode";


    public static final String NETWORK = "network";
    public static final String MEDIATION_SDK_DATA = "sdkData";
    public static final String MEDIATION_ENV_DATA = "gemsEnv";
    public static final String MEDIATION_CUSTOM_DATA = "customData";
    public static final int IRONSOURCE_DYNAMIC_USER_ID_MAX_LENGTH = 128;

    public static final String SDK_ANZU = "anzu";
    /**
     * These evaluate to 5120, 1024 and 6144. The app limit plus the SDK limit equals the overall
     * limit (5120 + 1024 = 6144), which matches the 1K and 6K figures in the log messages below.
     */
    public static final int APP_CUSTOM_DATA_LIMIT = 5 * 1024;
    public static final int SDK_CUSTOM_DATA_LIMIT = 1024;
    public static final int GEMS_CUSTOM_DATA_LIMIT = 6 * 1024;

    /**
     * The message text states the limits in K; keep it in step with SDK_CUSTOM_DATA_LIMIT and
     * GEMS_CUSTOM_DATA_LIMIT if either changes.
     */
    public static final String LOGGING_EXCEPTION_SDK_CUSTOM_DATA_LIMIT = "SDK custom data exceeds 1K size limit";
    public static final String LOGGING_EXCEPTION_GEMS_CUSTOM_DATA_LIMIT = "Overall custom data exceeds 6K size limit";
    public static final String LOGGING_EXCEPTION_APP_CUSTOM_DATA_FORMAT= "Custom data is not a valid json";
}

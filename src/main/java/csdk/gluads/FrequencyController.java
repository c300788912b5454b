/*
 * Tracks how often ads of one type are shown and decides when further shows are capped, keeping
 * per-placement counts, an ad-type-wide count and separate cross-promotion counts. Counts and caps
 * live in in-memory maps loaded from and written back to a shared-preferences file named per ad
 * type, and that preferences object doubles as the lock for most reads and writes. update installs
 * new cap rules from config and clears counts whose reset timestamp changed, onNewSession advances
 * session-based resets, increaseCount records a show, and isLimitReached and shouldShowCrossPromo
 * answer the capping questions. The ad-type-wide checks stay off until
 * enableGlobalFrequencyCapping is called.
 */
package csdk.gluads;

import android.content.Context;
import android.content.SharedPreferences;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrequencyController {
    private static final String SHARED_PREFS_NAME = "gluFrequency";
    private static final String FREQUENCY_COUNT_KEY = "frequencyCountKey";
    private static final String FREQUENCY_CAP_KEY = "frequencyCapKey";
    private static final String FREQUENCY_SESSION_KEY = "frequencySessionKey";
    private static final String AD_TYPE_FREQUENCY_COUNT_KEY = "adTypeFrequencyCountKey";
    private static final String AD_TYPE_FREQUENCY_CAP_KEY = "adTypeFrequencyCapKey";
    private static final String CROSS_PROMO_FREQUENCY_COUNT_KEY = "crossPromoFrequencyCountKey";
    private static final String CROSS_PROMO_FREQUENCY_CAP_KEY = "crossPromoFrequencyCapKey";
    private static final String CROSS_PROMO_FREQUENCY_SESSION_KEY = "crossPromoFrequencySessionKey";
    private static final String FREQUENCY_TIMESTAMP = "timestamp";
    private static final String FREQUENCY_CAP = "cap";
    private static final String FREQUENCY_SESSION = "session";
    private static final String FREQUENCY_SPACING = "spacing";
    private static final String FREQUENCY_RESET_TIMESTAMP = "resetTimeStamp";

    // Global Frequency Capping
    private static final String AD_TYPE_KEY = "type";

    /**
     * Per-placement show counts, persisted under FREQUENCY_COUNT_KEY; a count stops growing once
     * it equals its cap.
     */
    private Map<String, Object> mFrequencyCountCache;
    /**
     * Rule maps keyed by placement, each read for cap, session, timestamp and an optional
     * crossPromo sub-map.
     */
    private Map<String, Object> mFrequencyCapCache;
    /**
     * Per-placement number of onNewSession calls since the last session-based reset.
     */
    private Map<String, Object> mFrequencySessionCache;
    private Map<String, Object> mAdTypeFrequencyCountCache;
    private Map<String, Object> mAdTypeFrequencyCapCache;
    private Map<String, Object> mCrossPromoFrequencyCountCache;
    private Map<String, Object> mCrossPromoFrequencyCapCache;
    private Map<String, Object> mCrossPromoFrequencySessionCache;
    /**
     * Shows per placement since this controller was created; never persisted, so cross-promo
     * spacing restarts with each new instance.
     */
    private Map<String, Object> mShowCount;
    /**
     * Besides storage, this object is the monitor for every synchronized block that guards the
     * cache maps.
     */
    private final SharedPreferences mSharedPrefs;
    /**
     * Starts true; only enableGlobalFrequencyCapping clears it, which turns on the ad-type-wide
     * cap check, counting and refresh check.
     */
    private boolean mShouldIgnoreGlobalFreqCapping;
    /**
     * Holds the earliest time, in seconds, after which another refresh may be reported; 0 lets the
     * first one through.
     */
    private long mLastRulesRefreshRequestTS;
    private final String mAdvertisementType;

    /**
     * Get sharedPrefs name as a function of adType.
     *
     * @return the name suffixed by adType to make it unique.
     */
    private static String getSharedPrefsNameByAdType(final String adType, final String name) {
        // For example "gluFrequency" becomes "gluFrequencyINT" for interstitials and
        // "gluFrequencyRV" for rewarded interstitials; any other type uses the bare name.
        if (adType.equals("interstitial")) {
            return name + "INT";
        } else if (adType.equals("rewardedInterstitial")) {
            return name + "RV";
        }
        return name;
    }

    /**
     * Stored caps take priority: defaults from defaultFreqCapConfig are used only when nothing was
     * persisted for that map, and they are not saved until update runs.
     */
    public FrequencyController(final String adType, Context context, final Map<String, Object> defaultFreqCapConfig) {
        mAdvertisementType = adType;
        // Get our shared preferences specific to the adType.
        mSharedPrefs =
        context.getSharedPreferences(getSharedPrefsNameByAdType(adType, SHARED_PREFS_NAME),
                Context.MODE_PRIVATE);
        mFrequencyCountCache = Common.loadMap(mSharedPrefs, FREQUENCY_COUNT_KEY);
        mFrequencyCapCache = Common.loadMap(mSharedPrefs, FREQUENCY_CAP_KEY);
        mFrequencySessionCache = Common.loadMap(mSharedPrefs, FREQUENCY_SESSION_KEY);

        if (defaultFreqCapConfig != null && mFrequencyCapCache.size() == 0) {
            // Fall back to the default cap config when none is stored
            mFrequencyCapCache = ConfigUtil.getMap(defaultFreqCapConfig, adType, Collections.EMPTY_MAP);
        }
        // Cross-promo caps have no default fallback; they start empty until update supplies them.
        mCrossPromoFrequencyCountCache = Common.loadMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_COUNT_KEY);
        mCrossPromoFrequencyCapCache = Common.loadMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_CAP_KEY);
        mCrossPromoFrequencySessionCache = Common.loadMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_SESSION_KEY);
        mShowCount = new ConcurrentHashMap<String, Object>();

        // The ad-type maps are keyed by ad type, and their default comes from the "type" section
        // of the default config.
        mAdTypeFrequencyCountCache = Common.loadMap(mSharedPrefs, AD_TYPE_FREQUENCY_COUNT_KEY);
        mAdTypeFrequencyCapCache = Common.loadMap(mSharedPrefs, AD_TYPE_FREQUENCY_CAP_KEY);
        if (defaultFreqCapConfig != null && mAdTypeFrequencyCapCache.size() == 0) {
            // Fall back to the default cap config when none is stored
            mAdTypeFrequencyCapCache = ConfigUtil.
                    getMap(defaultFreqCapConfig, AD_TYPE_KEY, Collections.EMPTY_MAP);
        }
        // Global capping is opt-in per instance, and the refresh throttle starts open.
        mShouldIgnoreGlobalFreqCapping = true;
        mLastRulesRefreshRequestTS = 0;
    }

    public void enableGlobalFrequencyCapping() {
        mShouldIgnoreGlobalFreqCapping = false;
    }

    /**
     * A cap of 0 or a missing cap means unlimited. Example: cap 3 with count 3 is reached; count 2
     * is not.
     */
    private boolean internal_isLimitReached(final String placement) {
        synchronized (mSharedPrefs) {
            long count = getLongValue(mFrequencyCountCache, placement);
            long cap = getLongValue(mFrequencyCapCache.get(placement), FREQUENCY_CAP);
            return cap > 0 && count >= cap;
        }
    }

    private boolean internal_isLimitReachedForAdType() {
        synchronized (mSharedPrefs) {
            long count = getLongValue(mAdTypeFrequencyCountCache, mAdvertisementType);
            long cap = getLongValue(mAdTypeFrequencyCapCache.get(mAdvertisementType), FREQUENCY_CAP);
            return cap > 0 && count >= cap;
        }
    }

    /**
     * The ad-type cap is checked first and only when global capping is enabled; either limit alone
     * blocks the placement.
     */
    public boolean isLimitReached(final String placement) {
        return ((!mShouldIgnoreGlobalFreqCapping && internal_isLimitReachedForAdType()) ||
                internal_isLimitReached(placement));
    }

    // return true if cross promotion should be triggered
    // return false if cross promotion should not be triggered
    public boolean shouldShowCrossPromo(final String placement) {
        synchronized (mSharedPrefs) {

            // calculate spacing first
            long show_count = getLongValue(mShowCount, placement);
            long spacing = getLongValue(mCrossPromoFrequencyCapCache.get(placement), FREQUENCY_SPACING);
            // With spacing s, only every (s+1)-th show passes: for s = 2 the show counts 2, 5 and
            // 8 pass while 0, 1, 3 and 4 do not. Spacing 0 skips this check.
            if (spacing != 0. && (show_count % (spacing + 1)) != spacing)  {
                return false;
            }

            // check cap value
            long count = getLongValue(mCrossPromoFrequencyCountCache, placement);
            long cap = getLongValue(mCrossPromoFrequencyCapCache.get(placement), FREQUENCY_CAP);
            return cap == 0 || count < cap;
        }
    }

    /**
     * Sessions are counted in calls to this method: each call advances a placement's session
     * counter until it equals the session cap, and the next call clears both that counter and the
     * placement's show count. Example: session cap 3 stores 1, 2, 3 and resets on the fourth call.
     */
    public void onNewSession() {
        synchronized (mSharedPrefs) {
            if (mFrequencyCapCache.size() > 0) {
                boolean modified = false;
                for (Map.Entry<String, Object> cap : mFrequencyCapCache.entrySet()) {
                    String placement = cap.getKey();
                    long cap_value = getLongValue(cap.getValue(), FREQUENCY_SESSION);
                    // Placements without a positive session value are skipped and keep their
                    // counts.
                    if (cap_value > 0) {
                        long count = getLongValue(mFrequencySessionCache, placement);
                        if (count < cap_value) {
                            mFrequencySessionCache.put(placement, count + 1);
                        } else {
                            // count has reached cap, reset both session count and freq count
                            mFrequencySessionCache.remove(placement);
                            if (mFrequencyCountCache.containsKey(placement)) {
                                mFrequencyCountCache.remove(placement);
                                Common.saveMap(mSharedPrefs, FREQUENCY_COUNT_KEY, mFrequencyCountCache);
                            }
                        }
                        modified = true;
                    }
                }

                // The session map is saved once after the loop, while count removals are saved as
                // they happen.
                if (modified) {
                    Common.saveMap(mSharedPrefs, FREQUENCY_SESSION_KEY, mFrequencySessionCache);
                }
            }

            // Cross-promo session resets follow the same steps with their own maps and keys.
            if (mCrossPromoFrequencyCapCache.size() > 0) {
                boolean modified = false;
                for (Map.Entry<String, Object> cap : mCrossPromoFrequencyCapCache.entrySet()) {
                    String placement = cap.getKey();
                    long cap_value = getLongValue(cap.getValue(), FREQUENCY_SESSION);
                    if (cap_value > 0) {
                        long count = getLongValue(mCrossPromoFrequencySessionCache, placement);
                        if (count < cap_value) {
                            mCrossPromoFrequencySessionCache.put(placement, count + 1);
                        } else {
                            // count has reached cap, reset both session count and freq count
                            mCrossPromoFrequencySessionCache.remove(placement);
                            if (mCrossPromoFrequencyCountCache.containsKey(placement)) {
                                mCrossPromoFrequencyCountCache.remove(placement);
                                Common.saveMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_COUNT_KEY, mCrossPromoFrequencyCountCache);
                            }
                        }
                        modified = true;
                    }
                }

                if (modified) {
                    Common.saveMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_SESSION_KEY, mCrossPromoFrequencySessionCache);
                }
            }
        }
    }

    public void update(Map<String, Object> adsFrequency) {
        synchronized (mSharedPrefs) {
            // Only the section for this controller's ad type is used; an absent or empty section
            // leaves the placement caps untouched.
            Map<String, Object> frequencyCap = ConfigUtil.getMap(adsFrequency, mAdvertisementType, Collections.EMPTY_MAP);
            if (frequencyCap.size() != 0) {
                Map<String, Object> newCap = Common.createMap();
                newCap.putAll(frequencyCap);

                for (Map.Entry<String, Object> entry : newCap.entrySet()) {

                    // Force reset based on timestamp for each placement
                    String placement = entry.getKey();
                    // Timestamp resets apply only to placements without a positive session cap;
                    // session-capped placements are reset by onNewSession instead.
                    long cap_session = getLongValue(entry.getValue(), FREQUENCY_SESSION);
                    boolean forceReset = false;
                    if (cap_session <= 0) {
                        long old_timestamp = getLongValue(mFrequencyCapCache.get(placement), FREQUENCY_TIMESTAMP);
                        long new_timestamp = getLongValue(entry.getValue(), FREQUENCY_TIMESTAMP);
                        // Any change clears the count, including a first rule with a nonzero
                        // timestamp, since a missing old timestamp reads as 0.
                        if (new_timestamp != old_timestamp) {
                            forceReset = true;
                            // reset count if new freq count timestamp is registered
                            if (mFrequencyCountCache.containsKey(placement)){
                                mFrequencyCountCache.remove(placement);
                                Common.saveMap(mSharedPrefs, FREQUENCY_COUNT_KEY, mFrequencyCountCache);
                            }
                        }
                    }

                    // A placement reset forces the cross-promo count to clear too, even when the
                    // cross-promo rule has a session cap or an unchanged timestamp.
                    Map<String, Object> crossPromoFreqCap_placement = (Map<String, Object>)(Common.get((Map<String, Object>)entry.getValue(), "crossPromo"));
                    if (crossPromoFreqCap_placement != null){
                        long crossPromo_cap_session = getLongValue(crossPromoFreqCap_placement, FREQUENCY_SESSION);
                        if (crossPromo_cap_session <= 0 || forceReset) {
                            long old_crossPromo_timestamp = getLongValue(mCrossPromoFrequencyCapCache.get(placement), FREQUENCY_TIMESTAMP);
                            long new_crossPromo_timestamp = getLongValue(crossPromoFreqCap_placement, FREQUENCY_TIMESTAMP);
                            if (new_crossPromo_timestamp != old_crossPromo_timestamp || forceReset) {
                                // reset count if new cross promo freq count timestamp is registered
                                if (mCrossPromoFrequencyCountCache.containsKey(placement)) {
                                    mCrossPromoFrequencyCountCache.remove(placement);
                                    Common.saveMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_COUNT_KEY, mCrossPromoFrequencyCountCache);
                                }
                            }
                        }
                        // Cross-promo rules are merged per placement, so placements absent from
                        // this update keep their old cross-promo rule, while the placement cap map
                        // is replaced wholesale below.
                        mCrossPromoFrequencyCapCache.put(placement, crossPromoFreqCap_placement);
                    }
                }
                mFrequencyCapCache = newCap;
                Common.saveMap(mSharedPrefs, FREQUENCY_CAP_KEY, mFrequencyCapCache);
                Common.saveMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_CAP_KEY, mCrossPromoFrequencyCapCache);
            }

            // The ad-type-wide section is keyed by ad type; only the entry for this controller's
            // type can clear its count, and it compares resetTimeStamp rather than timestamp.
            Map<String, Object> adTypeFrequencyCap = ConfigUtil.getMap(adsFrequency, AD_TYPE_KEY, Collections.EMPTY_MAP);
            if (adTypeFrequencyCap.size() != 0) {
                Map<String, Object> newCap = Common.createMap();
                newCap.putAll(adTypeFrequencyCap);

                for (Map.Entry<String, Object> entry : newCap.entrySet()) {
                    String adType = entry.getKey();
                    if (adType.equals(mAdvertisementType)) {
                        long cap_session = getLongValue(entry.getValue(), FREQUENCY_SESSION);
                        if (cap_session <= 0) {
                            long old_resetTimeStamp = getLongValue(mAdTypeFrequencyCapCache.get(adType), FREQUENCY_RESET_TIMESTAMP);
                            long new_resetTimeStamp = getLongValue(entry.getValue(), FREQUENCY_RESET_TIMESTAMP);
                            if (new_resetTimeStamp != old_resetTimeStamp) {
                                // reset count if new freq count timestamp is registered
                                if (mAdTypeFrequencyCountCache.containsKey(adType)) {
                                    mAdTypeFrequencyCountCache.remove(adType);
                                    Common.saveMap(mSharedPrefs, AD_TYPE_FREQUENCY_COUNT_KEY, mAdTypeFrequencyCountCache);
                                }
                            }
                        }
                    }
                }
                // The incoming map replaces the cached one entirely, including entries for other
                // ad types.
                mAdTypeFrequencyCapCache = adTypeFrequencyCap;
                Common.saveMap(mSharedPrefs, AD_TYPE_FREQUENCY_CAP_KEY, mAdTypeFrequencyCapCache);
            }
        }
    }

    /**
     * Device clock in whole seconds, the unit resetTimeStamp is compared in.
     */
    long getCurrentServerTime() {
        return System.currentTimeMillis()/1000;
    }

    /**
     * Reports true at most once per throttle window after the reset time has passed. Example:
     * resetTimeStamp 1000, window 60, last 0: at 1005 it returns true and moves the next allowed
     * time to 1065; at 1030 it returns false; at 1066 true again.
     */
    private boolean internal_isFreqCountRefreshRequiredForAdType() {
        long resetTimeStamp = getLongValue(mAdTypeFrequencyCapCache.get(mAdvertisementType), FREQUENCY_RESET_TIMESTAMP);
        // No reset time configured, so no refresh is ever requested.
        if (resetTimeStamp <= 0) {
            return false;
        }
        long currentServerTime = getCurrentServerTime();
        if ((currentServerTime > resetTimeStamp) && (mLastRulesRefreshRequestTS < currentServerTime)) {
            mLastRulesRefreshRequestTS = currentServerTime +
                    ConfigUtil.getLong(mAdTypeFrequencyCapCache.get(mAdvertisementType), "minTimeToNextRefreshInSeconds", 60L);
            return true;
        }

        return false;
    }

    /**
     * True only with global capping enabled, and a true result advances the throttle, so a second
     * call right after returns false.
     */
    public boolean isFreqCountRefreshRequired(final String placement) {
        // The placement is not used; only the ad-type-wide rules decide whether a refresh is needed.
        return !mShouldIgnoreGlobalFreqCapping && internal_isFreqCountRefreshRequiredForAdType();
    }

    private void internal_increaseCount(boolean isCrossPromoCampaign, final String placement){
        synchronized (mSharedPrefs) {
            long count = getLongValue(mFrequencyCountCache, placement);
            long cap = getLongValue(mFrequencyCapCache.get(placement), FREQUENCY_CAP);

            // A cap of 0 means no counting at all; otherwise the count saturates at the cap and is
            // saved after each increment. Example: cap 2 stores 1, then 2, then stays 2.
            if (cap != 0 ) {
                if (count < cap) {
                    mFrequencyCountCache.put(placement, count + 1);
                    Common.saveMap(mSharedPrefs, FREQUENCY_COUNT_KEY, mFrequencyCountCache);
                }
            }

            // Cross-promo shows also count toward the placement cap above and additionally advance
            // their own count.
            if (isCrossPromoCampaign) {
                count = getLongValue(mCrossPromoFrequencyCountCache, placement);
                cap = getLongValue(mCrossPromoFrequencyCapCache.get(placement), FREQUENCY_CAP);

                if (cap != 0 ) {
                    if (count < cap) {
                        mCrossPromoFrequencyCountCache.put(placement, count + 1);
                        Common.saveMap(mSharedPrefs, CROSS_PROMO_FREQUENCY_COUNT_KEY, mCrossPromoFrequencyCountCache);
                    }
                }
            }
        }

        // update show count
        mShowCount.put(placement, getLongValue(mShowCount, placement) + 1);
    }

    private void internal_increaseCountForAdType() {
        synchronized (mSharedPrefs) {
            long count = getLongValue(mAdTypeFrequencyCountCache, mAdvertisementType);
            long cap = getLongValue(mAdTypeFrequencyCapCache.get(mAdvertisementType), FREQUENCY_CAP);

            if (cap != 0) {
                if (count < cap) {
                    mAdTypeFrequencyCountCache.put(mAdvertisementType, count + 1);
                    Common.saveMap(mSharedPrefs, AD_TYPE_FREQUENCY_COUNT_KEY, mAdTypeFrequencyCountCache);
                }
            }
        }
    }

    /**
     * The ad-type count advances first and only when global capping is on; the placement count is
     * always attempted.
     */
    public void increaseCount(boolean isCrossPromoCampaign, final String placement) {
        if (!mShouldIgnoreGlobalFreqCapping) {
            internal_increaseCountForAdType();
        }
        internal_increaseCount(isCrossPromoCampaign, placement);
    }

    /**
     * Returns 0 when obj is not a map, key is null, or the value is missing or not a Number;
     * fractions are truncated, so 2.9 becomes 2.
     */
    private static long getLongValue(Object obj, String key) {
        long value = 0;
        Map<String, Object> configMap;
        Number longValue = null;

        if (key != null && obj != null && obj instanceof Map) {
            configMap = (Map<String, Object>) obj;
            Object o = configMap.get(key);
            if (o != null && o instanceof Number)
                longValue = (Number) o;

            if (longValue != null)
                value = longValue.longValue();
        }
        return value;
    }

}

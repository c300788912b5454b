/*
 * Per-placement cross-promo actions that delegate to the host, with a cool-down that drops
 * repeated impression logs for the same placement.
 */
package csdk.glumarketing.eventbus;

import android.net.Uri;
import android.util.Log;

import csdk.glumarketing.ICrossPromoLogic;

import java.sql.Timestamp;
import java.util.Date;

class CrossPromoLogicImpl implements ICrossPromoLogic {
    GluMarketingCrossPromoHost mHost;
    String placement;
    Timestamp allowImpression;
    /**
     * These settings are static, so they apply to every placement's instance.
     */
    static Long mCoolDownTimeInSeconds = 10L;
    static Long mInstallCheckCoolDownTimeInSeconds = 10L;
    static boolean mDebug = false;

    public CrossPromoLogicImpl(String placement, GluMarketingCrossPromoHost host) {
        this.placement = placement;
        mHost = host;
    }

    private Boolean allowImpressions() {
        // Impressions are allowed before the first one and afterwards only once the current time
        // is strictly after the stored deadline.
        if ((allowImpression == null) || (new Timestamp((new Date().getTime())).after(allowImpression))) {
            return true;
        } else { return false; }
    }

    @Override
    public void logImpression() {
        if (allowImpressions()) {
            mHost.logImpression(placement);
            Long now = new Date().getTime();
            // With the default 10 seconds, an impression at time t ms blocks further ones until
            // after t + 10000 ms; the arithmetic is in long, so it does not overflow int.
            Long coolDown = now + 1000 * mCoolDownTimeInSeconds;
            if (allowImpression == null) {
                allowImpression = new Timestamp(coolDown);
            } else {
                allowImpression.setTime(coolDown);
            }
        } else {
            if (mDebug) {
                Log.d("CrossPromoLogicImpl", "impression for placement " + placement + " is blocked by cool down timer");
            }
        }
    }

    @Override
    public void handleClick(String customData) {
        mHost.handleClick(placement, customData);
    }

    @Override
    public String dynamicLink(String url) {
        Uri tempResult = mHost.makeUrl(placement, url);
        String returnResult = "";
        // A null URI from the host becomes an empty string.
        if (tempResult != null) {returnResult = tempResult.toString();}
        return returnResult;
    }
}

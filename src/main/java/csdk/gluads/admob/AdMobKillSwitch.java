/*
 * Copies each per-network flag of a KillSwitch, through AdMobAdapterUtil.isEnabled, into plain
 * boolean fields of a Serializable object, so AdMobInterstitialManager can put it into the Bundle
 * it passes to every mediation adapter.
 */
package csdk.gluads.admob;

import csdk.gluads.KillSwitch;

import java.io.Serializable;

public class AdMobKillSwitch implements Serializable {

    public boolean adColonyEnabled;

    public boolean appLovinEnabled;

    public boolean facebookAudienceNetworkEnabled;

    public boolean moPubEnabled;

    public boolean tapjoyEnabled;

    public boolean unityAdsEnabled;

    /**
     * The values are taken once at construction; later changes to the KillSwitch are not reflected
     * here.
     */
    public AdMobKillSwitch(KillSwitch killSwitch) {
        adColonyEnabled = AdMobAdapterUtil.isEnabled(killSwitch.adColonyEnabled);
        appLovinEnabled = AdMobAdapterUtil.isEnabled(killSwitch.appLovinEnabled);
        facebookAudienceNetworkEnabled = AdMobAdapterUtil.isEnabled(killSwitch.facebookAudienceNetworkEnabled);
        moPubEnabled = AdMobAdapterUtil.isEnabled(killSwitch.moPubEnabled);
        tapjoyEnabled = AdMobAdapterUtil.isEnabled(killSwitch.tapjoyEnabled);
        unityAdsEnabled = AdMobAdapterUtil.isEnabled(killSwitch.unityAdsEnabled);
    }

}

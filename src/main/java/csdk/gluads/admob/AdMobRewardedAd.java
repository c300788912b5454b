/*
 * Pairs a RewardedAd with a thread-safe loaded flag that starts false, for callers to set and
 * check across threads.
 */
package csdk.gluads.admob;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobRewardedAd {

    public final RewardedAd rewardedAd;

    public final AtomicBoolean isLoaded;

    public AdMobRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
        this.isLoaded = new AtomicBoolean(false);
    }

}

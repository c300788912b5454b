/*
 * Pairs a Google InterstitialAd with an isLoaded flag that starts false; AtomicBoolean lets
 * several threads update it.
 */
package csdk.gluads.admob;

import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobInterstitialAd {
    public final InterstitialAd interstitialAd;
    public final AtomicBoolean isLoaded;
    public AdMobInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        this.isLoaded = new AtomicBoolean(false);
    }
}

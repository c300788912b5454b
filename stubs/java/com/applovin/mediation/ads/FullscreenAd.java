// Stand-in for what AppLovin MAX's full-screen ads share (an ad service, not rebuilt here): a load
// is answered loaded and a show displayed, paid (no revenue), then hidden, each on the main looper
// as the SDK does. The ad served is the network's own, named by the ad unit and the show's
// placement.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;
    private volatile boolean mReady;
    private MaxAdRevenueListener mRevenueListener;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        mAdUnitId = adUnitId;
        mFormat = format;
    }

    abstract MaxAdListener listener();

    /** The rewarded ad adds its video and reward callbacks here. */
    void onShown(MaxAd ad) {
    }

    public boolean isReady() {
        return mReady;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public void loadAd() {
        mHandler.post(() -> {
            mReady = true;
            if (listener() != null) {
                listener().onAdLoaded(ad(null));
            }
        });
    }

    void show(String placement) {
        final MaxAd ad = ad(placement);
        final boolean ready = mReady;
        mReady = false;
        mHandler.post(() -> {
            MaxAdListener listener = listener();
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onAdDisplayFailed(ad, new MaxError() {
                    public int getCode() { return -1; }
                    public String getMessage() { return "Ad is not ready"; }
                    public Object getWaterfall() { return null; }
                });
                return;
            }
            listener.onAdDisplayed(ad);
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    private MaxAd ad(final String placement) {
        return new MaxAd() {
            public String getNetworkName() { return "AppLovin"; }
            public double getRevenue() { return 0; }
            public String getRevenuePrecision() { return "undefined"; }
            public String getPlacement() { return placement; }
            public String getCreativeId() { return null; }
            public String getAdUnitId() { return mAdUnitId; }
            public MaxAdFormat getFormat() { return mFormat; }
        };
    }
}

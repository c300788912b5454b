/*
 * Runs a BidMachine pre-bid request for an interstitial, banner or rewarded ad, then hands control
 * to the matching MoPub manager's loadMoPubAd with the caller's placement, ad unit ID and extras.
 * When the request succeeds, the filled request object is passed along. When it fails or expires,
 * null is passed instead, so the MoPub load still goes ahead without a BidMachine result. The
 * methods are static and keep no state; each listener captures its arguments and forwards them
 * unchanged.
 */
package csdk.gluads.mopub;

import android.content.Context;

import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.Map;

public class BidMachineMoPubManager {

    /**
     * Builds and starts an interstitial request; the outcome arrives asynchronously through the
     * listener rather than as a return value.
     */
    public static void getInterstitialRequest(final MoPubInterstitialManager moPubInterstitialManager,
                                              Context context,
                                              final String placement,
                                              final String adUnitID,
                                              final Map<String, Object> extra) {
        new InterstitialRequest.Builder()
                .setListener(new InterstitialRequest.AdRequestListener() {

                    @Override
                    public void onRequestSuccess(InterstitialRequest interstitialRequest, AuctionResult auctionResult) {
                        // Passing the request that won the auction lets the MoPub side attach the
                        // BidMachine bid to its own load.
                        moPubInterstitialManager.loadMoPubAd(placement, adUnitID, extra, interstitialRequest);
                    }

                    @Override
                    public void onRequestFailed(InterstitialRequest interstitialRequest, BMError bmError) {
                        // A failed bid must not block ad delivery, so MoPub is still asked to
                        // load, just without a BidMachine request.
                        moPubInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }

                    @Override
                    public void onRequestExpired(InterstitialRequest interstitialRequest) {
                        // An expired request's auction result is treated the same as a failure, so
                        // null is forwarded.
                        moPubInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }

                })
                .build()
                .request(context);
    }

    /**
     * Parameter order differs from the other two methods: extra comes before adUnitID, while
     * loadMoPubAd still receives placement, adUnitID, extra.
     */
    public static void getBannerRequest(final MoPubBannerManager moPubBannerManager,
                                        int bannerHeight,
                                        Context context,
                                        final String placement,
                                        final Map<String, Object> extra,
                                        final String adUnitID) {
        // Unknown heights fall back to 320x50
        BannerSize bannerSize = BannerSize.Size_320x50;
        // Only the height selects the size. For example, 90 gives 728x90 and 250 gives 300x250.
        // Any other height, such as 100, hits default and keeps the 320x50 set above, the same
        // size case 50 picks.
        switch (bannerHeight) {
            case 250:
                bannerSize = BannerSize.Size_300x250;
                break;
            case 90:
                bannerSize = BannerSize.Size_728x90;
                break;
            case 50:
                bannerSize = BannerSize.Size_320x50;
                break;
            default:
                break;
        }

        // The size must be set on the builder before build, since the banner request is fixed once
        // it is sent.
        new BannerRequest.Builder()
                .setSize(bannerSize)
                .setListener(new BannerRequest.AdRequestListener() {
                    @Override
                    public void onRequestSuccess(BannerRequest bannerRequest, AuctionResult auctionResult) {
                        // On success the banner request is forwarded so MoPub can use its auction
                        // result.
                        moPubBannerManager.loadMoPubAd(placement, adUnitID, extra, bannerRequest);
                    }

                    @Override
                    public void onRequestFailed(BannerRequest bannerRequest, BMError bmError) {
                        // Failure and expiry both pass null, so the banner still loads through
                        // MoPub alone.
                        moPubBannerManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }

                    @Override
                    public void onRequestExpired(BannerRequest bannerRequest) {
                        moPubBannerManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }
                })
                .build()
                .request(context);
    }

    /**
     * adUnitID precedes placement here, unlike the interstitial method, so callers must match this
     * order to avoid swapping the two strings.
     */
    public static void getRewardedRequest(final MoPubRewardedInterstitialManager moPubRewardedInterstitialManager,
                                          Context context,
                                          final String adUnitID,
                                          final String placement,
                                          final Map<String, Object> extra) {

        new RewardedRequest.Builder()
                .setListener(new RewardedRequest.AdRequestListener() {

                    @Override
                    public void onRequestSuccess(RewardedRequest rewardedRequest, AuctionResult auctionResult) {
                        // The successful rewarded request is forwarded for MoPub to use its bid.
                        moPubRewardedInterstitialManager.loadMoPubAd(placement, adUnitID, extra, rewardedRequest);
                    }

                    @Override
                    public void onRequestFailed(RewardedRequest rewardedRequest, BMError bmError) {
                        // On failure MoPub still loads, with null in place of the request.
                        moPubRewardedInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }

                    @Override
                    public void onRequestExpired(RewardedRequest rewardedRequest) {
                        moPubRewardedInterstitialManager.loadMoPubAd(placement, adUnitID, extra, null);
                    }
                })
                .build()
                .request(context);
    }
}

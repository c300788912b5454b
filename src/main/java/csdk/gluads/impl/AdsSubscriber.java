/*
 * Listens for broadcasts named after each ad network and tracks two things: which network last
 * served an ad, and when every privacy stage has settled. subscribe builds one IntentFilter,
 * creates the subscriber and registers it with the broadcast manager. A plain network action
 * stores the action string for GetServedByAdNetworkAndClear. Privacy actions bump counters until
 * the expected stages are accounted for, and then the listener is initialized. That step casts the
 * listener to AdvertisingImpl, so any other listener type fails there.
 */
package csdk.gluads.impl;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import csdk.gluads.Consts;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;
import csdk.gluads.util.broadcastmanager.ISubscriber;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Collections;

public class AdsSubscriber implements ISubscriber {
    private final IAdvertisingListener mAdsListener;
    private String mServedByAdNetwork;
    /**
     * The total number of privacy stages expected, fixed at construction.
     */
    private final int mNumPrivacyStages;
    private boolean privacyReady;
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private int privacyCounter = 0;
    /**
     * Counts stages reported as disabled or unsupported. These reduce the number of added stages
     * needed before privacy is ready.
     */
    private int privacyCounterDisabledUnsupported = 0;

    private AdsSubscriber(IAdvertisingListener adsListener, int numPrivacyStages) {
        this.mAdsListener = adsListener;
        this.mNumPrivacyStages = numPrivacyStages;
        this.privacyReady = false;
        this.privacyCounter = 0;
    }

    public static AdsSubscriber subscribe(IBroadcastManger broadcastManager, IAdvertisingListener adsListener, int numPrivacyStages) {
        IntentFilter intentFilter = new IntentFilter();
        // For a network name N, the filter takes N, privacy.stage.added.N,
        // privacy.stage.disabled.N and privacy.stage.unsupported.N.
        for (int index = 0; index < Consts.SDK_ARRAY_AD_NETWORKS.length; index++) {
            intentFilter.addAction(Consts.SDK_ARRAY_AD_NETWORKS[index]);
            intentFilter.addAction("privacy.stage.added." + Consts.SDK_ARRAY_AD_NETWORKS[index]);
            intentFilter.addAction("privacy.stage.disabled." + Consts.SDK_ARRAY_AD_NETWORKS[index]);
            intentFilter.addAction("privacy.stage.unsupported." + Consts.SDK_ARRAY_AD_NETWORKS[index]);
        }
        AdsSubscriber subscriber = new AdsSubscriber(adsListener, numPrivacyStages);
        broadcastManager.subscribe(subscriber, Collections.singleton(intentFilter));
        return subscriber;
    }

    /**
     * Read and reset. It returns null if no network action has arrived since construction, and ""
     * if the value was already taken and nothing new arrived.
     */
    public String GetServedByAdNetworkAndClear() {
        String servedBy = this.mServedByAdNetwork;
        this.mServedByAdNetwork = "";
        return servedBy;
    }

    public boolean isPrivacyReady() {
        return this.privacyReady;
    }

    @Override // csdk.gluads.util.broadcastmanager.ISubscriber
    public void onReceive(IBroadcastManger broadcastManager, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is logged and otherwise ignored.
        if (TextUtils.isEmpty(action)) {
            this.mLog.i("ADVERTISING.BROADCAST.ERROR", "m", "unsupported-action", "v", action);
            return;
        }
        if (action.contains("privacy.stage.")) {
            if (action.contains("added")) {
                this.privacyCounter++;
            } else if (action.contains("disabled") || action.contains("unsupported")) {
                this.privacyCounterDisabledUnsupported++;
            }
            this.mLog.i("ADVERTISING.BROADCAST.PRIVACY.STATUS: " + action);
            // Example: with 3 stages, one disabled and two added gives 2 == 3 - 1, so the privacy
            // stages count as ready. The check runs again on every privacy broadcast.
            if (this.privacyCounter == this.mNumPrivacyStages - this.privacyCounterDisabledUnsupported) {
                this.mLog.i("ADVERTISING.BROADCAST.PRIVACY.READY");
                ((AdvertisingImpl) this.mAdsListener).handleOnInit();
                // Set only after handleOnInit returns, so isPrivacyReady is still false during
                // that call. Nothing ever resets it to false.
                this.privacyReady = true;
                return;
            }
            return;
        }
        // Any other filtered action is taken as the name of the network that served the ad. It
        // replaces any earlier value.
        this.mServedByAdNetwork = action;
    }
}

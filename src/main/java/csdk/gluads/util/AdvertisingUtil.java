/*
 * Static helpers that send in-process broadcasts through LocalBroadcastManager, update a network's
 * privacy stage and announce the change, and find the placement whose reward matches a given item
 * and amount.
 */
package csdk.gluads.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.AdvertisingImpl;

import java.util.Map;

public class AdvertisingUtil {

    public static boolean isAPIEnabled() {
        // True on API level 21 (Lollipop) and higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void broadcastNetworkIntent(final Context context, final String servedByNetwork) {
        // The network name itself becomes the intent action, and the intent carries no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(servedByNetwork));
    }

    public static void updatePrivacyInfoAndBroadcast(final Context context,
                                                     final String network,
                                                     final String action,
                                                     final IAction1<PrivacyStatus> networkPrivacyStatusUpdater,
                                                     final AdvertisingImpl impl) {

        impl.setAdvertisingPrivacyStage(network, action, networkPrivacyStatusUpdater);
        // The action is built as "privacy.stage.<action>.<network>"; for example, network "tapjoy"
        // with action "x" gives "privacy.stage.x.tapjoy".
        broadcastNetworkIntent(context, "privacy.stage." + action + "." + network);
    }

    public static void broadcastAdMarkup(final Context context, final String action, final String adUnitID, final String adMarkup) {
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent(action);
        intent.putExtra("adUnitID", adUnitID);
        intent.putExtra("adMarkup", adMarkup);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Linear scan that returns the first entry whose item and amount both match, so with
     * duplicates the map's iteration order decides which wins; returns null when nothing matches.
     */
    public static String findPlacementNameForReward(Map<String, Reward> rewardList, String item, int amount) {
        for (Map.Entry<String, Reward> entry : rewardList.entrySet()) {
            if (entry.getValue().item.equals(item) && entry.getValue().amount == amount) {
                return entry.getKey();
            }
        }
        return null;
    }
}

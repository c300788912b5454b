package csdk.gluads.util.broadcastmanager;

import android.content.IntentFilter;

import androidx.annotation.NonNull;

/**
 * Holds at most one subscriber; a new subscribe replaces the earlier one.
 */
public interface IBroadcastManger {

    /**
     * Register the one subscriber, replacing any earlier one
     * @param weakSubscriber the subscriber, held by a weak reference until un-subscribing
     * @param filters what you care about
     */
    void subscribe(@NonNull ISubscriber weakSubscriber, @NonNull Iterable<IntentFilter> filters);

    /**
     * Un-register the subscriber
     */
    void unsubscribe();
}

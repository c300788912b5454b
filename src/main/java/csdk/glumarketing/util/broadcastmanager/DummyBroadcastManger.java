/*
 * No-op IBroadcastManger: its shared INSTANCE accepts subscribe and unsubscribe calls and ignores
 * them, so subscribers never receive broadcasts.
 */
package csdk.glumarketing.util.broadcastmanager;

import android.content.IntentFilter;

import java.util.UUID;

public class DummyBroadcastManger implements IBroadcastManger {

    public static final IBroadcastManger INSTANCE = new DummyBroadcastManger();

    @Override
    public void subscribe(UUID key, ISubscriber weakSubscriber, Iterable<IntentFilter> filter) {}

    @Override
    public void unsubscribe(UUID key) {}
}

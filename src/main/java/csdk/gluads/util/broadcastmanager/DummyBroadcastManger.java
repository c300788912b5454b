/*
 * No-op IBroadcastManger whose subscribe and unsubscribe do nothing. It is shared through one
 * static INSTANCE so callers can skip broadcast delivery.
 */
package csdk.gluads.util.broadcastmanager;

import android.content.IntentFilter;

public class DummyBroadcastManger implements IBroadcastManger {
  public static final IBroadcastManger INSTANCE = new DummyBroadcastManger();

  @Override
  public void subscribe(ISubscriber weakSubscriber, Iterable<IntentFilter> filters) {
  }

  @Override
  public void unsubscribe() {
  }
}

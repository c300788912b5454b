/*
 * Delivers local broadcasts to one subscriber at a time through LocalBroadcastManager, as a
 * process-wide singleton. subscribe first drops any earlier receiver, then registers one new
 * adapter for every given filter. The adapter holds the subscriber weakly and forwards each intent
 * with this manager as sender. Once the subscriber has been collected, the next delivered
 * broadcast unregisters the receiver instead of forwarding it.
 */
package csdk.gluads.util.broadcastmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import csdk.gluads.util.Common;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class GluBroadcastManager implements IBroadcastManger {
  private static volatile IBroadcastManger sInstance;
  private final LocalBroadcastManager mLbm;
  private BroadcastReceiver mReceiver;

  public GluBroadcastManager(Context context) {
    mLbm = LocalBroadcastManager.getInstance(context);
  }

  /**
   * Double-checked locking on the volatile field builds the instance once. The context from the
   * first call is the one used; later contexts are only null-checked.
   */
  public static IBroadcastManger getInstance(Context context) {
    Common.require(context != null, "context can't be null.");

    if (sInstance == null) {
      synchronized (GluBroadcastManager.class) {
        if (sInstance == null) {
          sInstance = new GluBroadcastManager(context);
        }
      }
    }

    return sInstance;
  }

  public static boolean isSupported() {
    return true;
  }

  @Override
  public void subscribe(ISubscriber weakSubscriber, Iterable<IntentFilter> filters) {
    Common.require(weakSubscriber != null, "weakSubscriber can't be null.");
    Common.require(filters != null, "filters can't be null.");

    // Unregistering first keeps at most one receiver registered by this manager.
    unsubscribe();

    mReceiver = new SubscriberAdapter(weakSubscriber);
    for (IntentFilter filter : filters) {
      mLbm.registerReceiver(mReceiver, filter);
    }
  }

  @Override
  public void unsubscribe() {
    if (mReceiver != null) mLbm.unregisterReceiver(mReceiver);
  }

  private class SubscriberAdapter extends BroadcastReceiver {
    private final Reference<ISubscriber> mSubscriber;

    public SubscriberAdapter(ISubscriber subscriber) {
      mSubscriber = new WeakReference<ISubscriber>(subscriber);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      final ISubscriber subscriber = mSubscriber.get();
      if (subscriber != null) {
        subscriber.onReceive(GluBroadcastManager.this, intent);
      } else {
        unsubscribe();
      }
    }
  }
}

/*
 * Connects the customer-support SDK to native code through a native handle. The bridge builds the
 * instance with an activity getter that asks native code for the current activity, registers
 * itself as the listener, and forwards notification counts back to native code. A zero handle
 * means destroyed, and every access to the handle is synchronized on the bridge.
 */
package csdk.glucustomersupport;

import android.app.Activity;

import csdk.glucustomersupport.util.GluUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings("unused")
public class NativeBridge implements IGluCustomerSupportListener {
  private WeakReference<Activity> mActivity;
  private long mNativeData;

  @SuppressWarnings("WeakerAccess")
  public NativeBridge(long nativeData) {
    mNativeData = nativeData;
    mActivity = new WeakReference<Activity>(getCurrentActivity(mNativeData));
  }

  /**
   * Zeroing the handle under the lock before calling native destroy means it runs at most once,
   * and the activity getter stops refreshing afterwards.
   */
  public void destroy() {
    synchronized (this) {
      long nativeData = mNativeData;
      mNativeData = 0;
      if (nativeData != 0) {
        destroy(nativeData);
      }
    }
  }

  public IGluCustomerSupport createCustomerSupport(String jsonConfig, Map<String, Object> runtimeConfig) {
    Callable<Activity> activityGetter = new Callable<Activity>() {
      @Override
      public Activity call() throws Exception {
        synchronized (NativeBridge.this) {
          if (mNativeData != 0) {
            mActivity = new WeakReference<Activity>(getCurrentActivity(mNativeData));
          }
          // After destroy this returns the last cached activity, or null if it has been collected.
          return mActivity.get();
        }
      }
    };

    GluFactory factory = new GluFactory();
    IGluCustomerSupport instance = factory.createCustomerSupport(activityGetter, GluUtil.emptyToNull(jsonConfig), runtimeConfig);
    instance.setListener(this);
    return instance;
  }

  @Override
  public void onQueryNotificationCount(NotificationCountEvent evt) {
    synchronized (this) {
      onQueryNotificationCount(mNativeData, evt.count, evt.error != null ? evt.error.getMessage() : null);
    }
  }

  private static native void destroy(long nativeData);

  private static native void onQueryNotificationCount(long nativeData, long count, String errMsg);

  private static native Activity getCurrentActivity(long nativeData);
}

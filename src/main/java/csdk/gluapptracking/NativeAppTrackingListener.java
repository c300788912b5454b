/*
 * Forwards deep-link events to native code through a handle held as a long, where 0 means
 * released. Both methods lock the object, so a callback cannot run during or after destroy.
 * destroy releases the handle once, and later calls find 0 and do nothing.
 */
package csdk.gluapptracking;

public class NativeAppTrackingListener implements IAppTrackingListener {
  private long mNativeData;

  public NativeAppTrackingListener(long nativeData) {
    mNativeData = nativeData;
  }

  public void destroy() {
    synchronized (this) {
      final long nativeData = mNativeData;
      mNativeData = 0;
      if (nativeData != 0) {
        destroy(nativeData);
      }
    }
  }

  @Override
  public void onDeepLinkEvent(DeepLinkEvent deepLinkEvent) {
    synchronized (this) {
      final long nativeData = mNativeData;
      if (nativeData != 0) {
        onDeepLinkEvent(nativeData, deepLinkEvent);
      }
    }
  }

  private static native void destroy(long nativeData);

  private static native void onDeepLinkEvent(long nativeData, DeepLinkEvent deepLinkEvent);
}

package csdk.gluapptracking;

/**
 * Callbacks from the tracking backends to the app.
 */
public interface IAppTrackingListener {
    void onDeepLinkEvent(DeepLinkEvent event);
}

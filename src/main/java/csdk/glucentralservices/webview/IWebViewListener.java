package csdk.glucentralservices.webview;

/**
 * Receives the web view's outcome: the URL that closed it, "gluact:dismiss", or an error.
 */
public interface IWebViewListener {
    /**
     * One method carries both outcomes, so check error before reading status.
     */
    void onStatusReceived(String status, Throwable error);
}

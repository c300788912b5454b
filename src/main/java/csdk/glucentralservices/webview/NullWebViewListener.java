/*
 * No-op listener, shared so WebView can always call its listener without null checks.
 */
package csdk.glucentralservices.webview;

public class NullWebViewListener implements IWebViewListener {
    public static final IWebViewListener INSTANCE = new NullWebViewListener();

    @Override
    public void onStatusReceived(String status, Throwable error) {}
}

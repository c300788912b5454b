/*
 * Do-nothing IConsentListener; use the shared INSTANCE where a listener is required but its
 * results are not needed.
 */
package csdk.glucentralservices.consent;

public class NullConsentListener implements IConsentListener {
    public static final IConsentListener INSTANCE = new NullConsentListener();

    @Override
    public void onConsentStatusReceived(String status, Throwable error) {}

    @Override
    public void onConsentEventReceived(String event) {}
}

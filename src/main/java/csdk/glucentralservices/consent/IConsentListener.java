package csdk.glucentralservices.consent;

/**
 * Receives the outcome of a consent form: one final status or error, and the page's events before
 * it.
 */
public interface IConsentListener {
    /**
     * error may be set in place of a status, so check it before using status.
     */
    void onConsentStatusReceived(String status, Throwable error);

    void onConsentEventReceived(String event);
}

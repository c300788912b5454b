package csdk.glucentralservices.network;

import javax.net.ssl.HttpsURLConnection;

/**
 * TLS 1.2 is off by default for connections before Android 5.0 (API 21). The app's minimum SDK is
 * 21, where it is already on, so no connection needs a change.
 */
public class GluTLS12SocketFactory {
    /**
     * Leaves the connection untouched, so calling it on any API level changes nothing.
     */
    public static void fixTLSPre21(HttpsURLConnection connection) {
    }
}

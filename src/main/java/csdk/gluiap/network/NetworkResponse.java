package csdk.gluiap.network;

/**
 * Either a server reply (code, body, and the echoed nonce header) or the throwable that stopped the
 * request, with code -1.
 */
public class NetworkResponse {
    /**
     * -1 when throwable is set; otherwise the HTTP status, which may be an error status.
     */
    public final int code;
    /**
     * Non-null whenever throwable is null, error statuses included.
     */
    public final byte[] body;
    public final Throwable throwable;
    /**
     * The reply's "nonce" header, or null.
     */
    public final String nonce;

    /**
     * Only NetworkUtils fills these, and no field changes afterwards.
     */
    public NetworkResponse(int code, byte[] body, String nonce, Throwable throwable) {
        this.code = code;
        this.body = body;
        this.nonce = nonce;
        this.throwable = throwable;
    }
}

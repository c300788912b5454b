/*
 * Result of a request: status, body, nonce header and any caught exception; code -1 marks failure.
 */
package com.nordanix.plugins.gluanalytics.network;

public class NetworkResponse {
    public final int code;
    public final byte[] body;
    public final String nonce;
    public final Throwable throwable;

    public NetworkResponse(int code, byte[] body, String nonce, Exception throwable) {
        this.code = code;
        this.body = body;
        this.nonce = nonce;
        this.throwable = throwable;
    }
}

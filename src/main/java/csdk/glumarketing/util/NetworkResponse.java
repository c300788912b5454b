package csdk.glumarketing.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains a response for network operations.
 *
 */
public class NetworkResponse {
    /**
     * HTTP status code.
     */
    public final int code;

    /**
     * Response body.
     * Note: Could be null.
     */
    public final byte[] body;

    /**
     * Response headers.
     */
    public Map<String, String> responseHeaders;

    /**
     * Exception (if any)
     */
    public final Exception exception;

    /**
     * Each header keeps only its first value. Entries with a null key, a null list or an empty
     * list are dropped. Null headers leave responseHeaders null rather than empty. Lookups in the
     * HashMap are case-sensitive.
     */
    public NetworkResponse(int code, byte[] body, Map<String, List<String>> responseHeaders, Exception exception) {
        this.code = code;
        this.body = body;
        this.exception = exception;

        // copy the headers and keep only the first element of each header key
        this.responseHeaders = null;
        if (responseHeaders != null) {
            this.responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                String key = entry.getKey();
                if (key != null && entry.getValue() != null && entry.getValue().size() > 0) {
                    this.responseHeaders.put(key, entry.getValue().get(0));
                }
            }
        }
    }
}

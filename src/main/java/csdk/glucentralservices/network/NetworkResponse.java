/*
 * Holds the result of one HTTP call, as built by NetworkUtils: status code, body bytes, any
 * exception, and headers flattened to one string per name.
 */
package csdk.glucentralservices.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkResponse {
    public final int code;
    public final byte[] body;
    public final Exception exception;
    public Map<String, String> responseHeaders;

    public NetworkResponse(int code, byte[] body, Map<String, List<String>> responseHeaders, Exception exception) {
        this.code = code;
        this.body = body;
        this.exception = exception;

        // Stays null when no header map is given, as in the -1 error results, so readers must
        // check it before use.
        this.responseHeaders = null;
        if (responseHeaders != null) {
            this.responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                String key = entry.getKey();
                // HttpURLConnection.getHeaderFields keys the status line under null, so it is
                // skipped.
                if (key == null) {
                    continue;
                }

                if (entry.getValue() != null && entry.getValue().size() > 0) {
                    // Use only first value for each key
                    this.responseHeaders.put(key, entry.getValue().get(0));
                }
            }
        }
    }
}

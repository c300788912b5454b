package csdk.gluiap.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetworkUtils {
    /**
     * Fixed at 3 s; only the read timeout comes from the caller.
     */
    private static final int CONNECT_TIME_OUT_MS = 3000;

    /**
     * Sends an http(s) request and reads the whole reply. It never throws: a failure comes back in
     * NetworkResponse.throwable.
     *
     * @param headers may be null
     * @param body sent when not null
     * @param timeoutMs read timeout
     */
    public static NetworkResponse sendRequest(String method, URL url, Map<String, String> headers, String body, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Method and request properties must be set before getOutputStream or getResponseCode
            // opens the connection.
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.setConnectTimeout(CONNECT_TIME_OUT_MS);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Error statuses have their body on the error stream, which is null when it is empty.
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    // Reads in 16 KiB chunks. The whole body is held in memory with no size limit.
                    byte[] buf = new byte[16 * 1024];
                    int count;
                    while ((count = stream.read(buf)) >= 0) {
                        data.write(buf, 0, count);
                    }
                }
            }
            // The body is empty but not null when the server sent none.
            return new NetworkResponse(code, data.toByteArray(), connection.getHeaderField("nonce"), null);
        } catch (Exception e) {
            return new NetworkResponse(-1, null, null, e);
        } finally {
            if (connection != null) {
                // Runs after either return, so the connection is released even when reading fails.
                connection.disconnect();
            }
        }
    }
}

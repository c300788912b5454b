/*
 * Thin HTTPS client helpers. sendRequest and downloadIntoFile both go through openConnection,
 * which sets timeouts and headers, sends any POST/PUT body and connects; they then read either the
 * response stream or the error stream. Neither public method lets an exception escape: a failure
 * becomes a NetworkResponse with status -1 and the caught exception. Each call opens, uses and
 * disconnects its own connection in a finally block, so calls share no connection state. copyData
 * is the common streaming loop, used both to buffer responses in memory and to write downloads to
 * disk.
 */
package csdk.glumarketing.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class NetworkUtils {

    /**
     * Connect timeout of 3 seconds and read timeout of 10 seconds, applied to every connection
     * opened by openConnection.
     */
    private static final int REQUEST_TIME_OUT_MS = 3000;
    private static final int READ_TIME_OUT_MS = 10000;

    /**
     * Sends an HTTP request using the provided input and returns a response object
     */
    public static NetworkResponse sendRequest(String httpMethod, URL requestUrl,
                                              Map<String, String> headers, String requestBody) {
        InputStream inputStream = null;
        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(httpMethod, requestUrl, headers, requestBody);
            int httpStatus = urlConnection.getResponseCode();
            // For 4xx/5xx statuses HttpURLConnection.getInputStream throws, so the error stream is
            // read instead; it may be null, which is handled below.
            if (httpStatus >= 400) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }
            // A missing stream gives an empty body rather than null, for example an error status
            // sent with no body.
            byte[] responseBytes = inputStream != null ? readAsByteArrayAndClose(inputStream) : new byte[0];
            Map<String, List<String>> httpResponseHeaders = urlConnection.getHeaderFields();
            // Error statuses keep their headers but drop the body bytes; the body is only printed
            // to standard output.
            if (httpStatus >= 400) {
                System.out.println("Http request failed with error : " + new String(responseBytes));
                return new NetworkResponse(httpStatus, null, httpResponseHeaders, null);
            }
            return new NetworkResponse(httpStatus, responseBytes, httpResponseHeaders, null);
        } catch (SSLHandshakeException sslException) {
            System.out.println("SSLHandshakeException occurred: " + sslException.getMessage());
            Throwable cause = sslException.getCause();
            if (cause != null) {
                System.out.println("Cause: " + cause.getMessage());
            }
            sslException.printStackTrace();
            return new NetworkResponse(-1, null, null, sslException);
        }
        catch (Exception e) {
            System.out.println("Exception type: " + e.getClass());
            return new NetworkResponse(-1, null, null, e);
        } finally {
            // Runs on every path, including early returns and exceptions; close ignores null and
            // swallows close errors.
            close(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Downloads the contents of a URL into the supplied file. Will override the contents of the
     *  file if it exists.
     */
    public static NetworkResponse downloadIntoFile(URL requestUrl, File file) {
        InputStream inputStream = null;
        HttpsURLConnection urlConnection = null;
        try {
            // Downloads always use GET with no extra headers and no body.
            urlConnection = openConnection("GET", requestUrl, Collections.<String, String>emptyMap(), null);
            int httpStatus = urlConnection.getResponseCode();
            // Only 2xx counts as success; for example 304 or 404 returns that status without
            // opening the file, so an existing file is left unchanged.
            if (httpStatus < 200 || httpStatus >= 300) {
                return new NetworkResponse(httpStatus, null, null, null);
            }
            inputStream = urlConnection.getInputStream();
            copyIntoFile(inputStream, file);
            // Success carries only the status; the downloaded bytes are in the file, not in the
            // response.
            return new NetworkResponse(httpStatus, null, null, null);
        } catch (Exception e) {
            return new NetworkResponse(-1, null, null, e);
        } finally {
            close(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static void copyData(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024 * 16]; // 16K blocks
        int numBytesRead;
        // read returns -1 only at end of stream; a 0-byte read writes nothing and loops again.
        while ((numBytesRead = inputStream.read(buffer)) >= 0) {
            outputStream.write(buffer, 0, numBytesRead);
        }
    }

    public static void copyIntoFile(InputStream inputStream, File file) throws IOException {
        // FileOutputStream truncates an existing file when it opens; the finally block closes it
        // even if copying throws.
        OutputStream outputStream = new FileOutputStream(file);
        try {
            copyData(inputStream, outputStream);
        } finally {
            outputStream.close();
        }
    }

    private static HttpsURLConnection openConnection(String httpMethod, URL requestUrl,
                    Map<String, String> headers, String requestBody) throws IOException {
        // Only the exact, case-sensitive "POST" and "PUT" send a body; TextUtils.equals also
        // accepts a null method without throwing.
        boolean hasPayload = TextUtils.equals(httpMethod, "POST") || TextUtils.equals(httpMethod, "PUT");
        // The cast assumes an https URL; any other scheme throws ClassCastException, which the
        // public callers turn into a -1 response.
        HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
        conn.setRequestMethod(httpMethod);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        conn.setAllowUserInteraction(false);
        conn.setConnectTimeout(REQUEST_TIME_OUT_MS);
        conn.setReadTimeout(READ_TIME_OUT_MS);
        conn.setUseCaches(false);
        // setDoOutput must come before connect; the body is then written as UTF-8 and its stream
        // closed before the caller reads the response.
        if (hasPayload) {
            conn.setDoOutput(true);
            conn.connect();

            OutputStream out = conn.getOutputStream();
            try {
                out.write(requestBody.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } else {
            conn.connect();
        }
        return conn;
    }

    /**
     * Buffers the whole stream in memory; the input stream itself is closed by sendRequest's
     * finally block through close.
     */
    private static byte[] readAsByteArrayAndClose(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            NetworkUtils.copyData(inputStream, outputStream);
            return outputStream.toByteArray();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Swallows IOException on close so that cleanup in a finally block cannot replace the method's
     * result or exception.
     */
    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // pass
        }
    }
}

package csdk.glucentralservices.network;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class NetworkUtils {
    /**
     * Applies only to connecting; the read timeout comes from the caller's timeoutMS.
     */
    private static final int REQUEST_TIME_OUT_MS = 3000;

    /**
     * Sends http request and reads its response.
     *
     * @param httpMethod The HTTP method to use for the request.
     * @param uriPath The path to requested resource.
     * @param headers Headers that will be sent with the request.
     * @param requestBody Body that will be sent with the request.
     * @param timeoutMS Maximum time in milliseconds to wait for the server response.
     *
     * @return the response code, body and headers, or the exception that occurred.
     */
    public static NetworkResponse sendRequest(String httpMethod, URL uriPath, Map<String, String> headers, String requestBody, long timeoutMS) {
        HttpsURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = openConnection(httpMethod, uriPath, headers, requestBody, timeoutMS);
            int responseCode = urlConnection.getResponseCode();
            // Status codes 400 and above are read from the error stream, since getInputStream
            // throws for them.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = urlConnection.getErrorStream(); // Sometimes it's null
            } else {
                inputStream = urlConnection.getInputStream();
            }

            // A null error stream (a response with no body) gives an empty body.
            byte[] responseBody = inputStream != null ? readAsByteArrayAndClose(inputStream) : new byte[0];
            Map<String, List<String>> responseHeaders = urlConnection.getHeaderFields();
            return new NetworkResponse(responseCode, responseBody, responseHeaders, null);
        } catch (SSLHandshakeException e) {
            System.out.println("SSLHandshakeException occurred: " + e.getMessage());

            // Optionally, print the cause of the exception if available
            Throwable cause = e.getCause();
            if (cause != null) {
                System.out.println("Cause: " + cause.getMessage());
            }

            // For deeper debugging, print the stack trace
            e.printStackTrace();

            // Code -1 with a non-null exception marks a request that produced no HTTP status.
            return new NetworkResponse(-1, null, null, e);
        }
        catch (Exception e) {
            System.out.println("Exception type: " + e.getClass());
            return new NetworkResponse(-1, null, null, e);
        } finally {
            close(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Downloads a file.
     *
     * @param uriPath The path to requested resource.
     * @param destPath Path where the resource should be downloaded.
     * @param timeoutMS Maximum time in milliseconds to wait for the server response.
     *
     * @return the response code, or the exception that occurred.
     */
    public static NetworkResponse downloadIntoFile(URL uriPath, File destPath, long timeoutMS) {
        HttpsURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = openConnection("GET", uriPath, Collections.<String, String>emptyMap(), null, timeoutMS);
            int responseCode = urlConnection.getResponseCode();
            // Only 2xx responses are written to the file; other codes are returned without
            // touching destPath.
            if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                return new NetworkResponse(responseCode, null, null, null);
            }

            inputStream = urlConnection.getInputStream();
            // A failure partway leaves a partial file at destPath; the result then has code -1.
            copyIntoFile(inputStream, destPath);
            return new NetworkResponse(responseCode, null, null, null);
        } catch (Exception e) {
            return new NetworkResponse(-1, null, null, e);
        } finally {
            close(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Copies data from an input stream into an output.
     *
     * @param inputStream Stream to read from.
     * @param outputStream Stream to write to.
     */
    public static void copyData(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[16 * 1024];
        int count;
        // read returns -1 only at end of stream, so a zero-length read keeps looping.
        while ((count = inputStream.read(buf)) >= 0) {
            outputStream.write(buf, 0, count);
        }
    }

    /**
     * Copies data from an input stream into a file.
     *
     * @param inputStream Stream to read from.
     * @param file File to write to.
     */
    public static void copyIntoFile(InputStream inputStream, File file) throws IOException {
        // Overwrites an existing file, and the parent folder must already exist.
        OutputStream fileStream = new FileOutputStream(file);
        try {
            copyData(inputStream, fileStream);
        } finally {
            fileStream.close();
        }
    }

    /**
     * Creates a connection to the specified url.
     *
     * @param httpMethod The HTTP method to use for the request.
     * @param uriPath The path to requested resource.
     * @param headers Headers that will be sent with the request.
     * @param requestBody Body that will be sent with the request.
     * @param timeoutMS Maximum time in milliseconds to wait for the server response.
     *
     * @return opened url connection.
     */
    private static HttpsURLConnection openConnection(String httpMethod, URL uriPath, Map<String, String> headers, String requestBody, long timeoutMS) throws IOException {
        // Only POST and PUT write a body; for these requestBody must not be null.
        boolean hasBody = TextUtils.equals(httpMethod, "POST") ||
                TextUtils.equals(httpMethod, "PUT");
        // The cast fails for non-https urls, which callers see as a -1 response with the
        // ClassCastException.
        HttpsURLConnection urlConnection = (HttpsURLConnection) uriPath.openConnection();

        // Applies the TLS 1.2 socket factory fix for older Android versions
        GluTLS12SocketFactory.fixTLSPre21(urlConnection);

        urlConnection.setRequestMethod(httpMethod);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        urlConnection.setAllowUserInteraction(false);
        urlConnection.setConnectTimeout(REQUEST_TIME_OUT_MS);
        // Values above Integer.MAX_VALUE wrap when cast to int, and a negative timeout makes
        // setReadTimeout throw.
        urlConnection.setReadTimeout((int)timeoutMS);
        urlConnection.setUseCaches(false);

        if (hasBody) {
            urlConnection.setDoOutput(true);
            // Writing through getOutputStream after connect sends the body before the response
            // code is read.
            urlConnection.connect();

            OutputStream outputWriter = urlConnection.getOutputStream();
            try{
                outputWriter.write(requestBody.getBytes("UTF-8"));
            } finally {
                outputWriter.close();
            }
        } else {
            urlConnection.connect();
        }

        return urlConnection;
    }

    /**
     * Reads a data from an input stream into a byte array.
     *
     * @param inputStream Stream to read from.
     *
     * @return byte array containing the data from the stream.
     */
    private static byte[] readAsByteArrayAndClose(InputStream inputStream) throws IOException {
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        try {
            copyData(inputStream, dataStream);
            // The input stream is not closed here; sendRequest closes it in its finally block.
            return dataStream.toByteArray();
        } finally {
            dataStream.close();
        }
    }

    /**
     * Closes the specified stream.
     *
     * @param stream Stream to close.
     */
    private static void close(Closeable stream) {
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException e) { /* ignore */ }
    }
}

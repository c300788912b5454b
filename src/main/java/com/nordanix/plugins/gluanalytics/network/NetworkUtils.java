/*
 * Sends one HTTPS request with optional headers, timeout and UTF-8 body, and packs status, body
 * and the nonce header into a NetworkResponse. POST and PUT write the body after connecting; other
 * methods just connect. Status codes of 400 and above read the error stream, which may be null.
 * Any IOException becomes code -1 with the exception attached, and the connection is always
 * disconnected.
 */
package com.nordanix.plugins.gluanalytics.network;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils {
    /**
     * Expects an https URL, since the opened connection is cast to HttpsURLConnection.
     */
    public static NetworkResponse sendRequest(String httpMethod, URL url, Map<String, String> headers, String data, int timeoutMS) {
        HttpsURLConnection con = null;
        // Case-sensitive match; for POST or PUT, data must be non-null because it is encoded
        // below.
        boolean hasBody = TextUtils.equals(httpMethod, "POST") || TextUtils.equals(httpMethod, "PUT");

        try {
            con = (HttpsURLConnection)url.openConnection();

            GluTLS12SocketFactory.fixTLSPre21(con);

            con.setRequestMethod(httpMethod);

            // set http headers
            if (headers != null)
                for (Map.Entry<String, String> entry : headers.entrySet())
                    con.setRequestProperty(entry.getKey(), entry.getValue());

            con.setAllowUserInteraction(false);

            // A zero or negative timeout leaves the connection's default timeouts in place.
            if (timeoutMS > 0) {
                con.setConnectTimeout(timeoutMS);
                con.setReadTimeout(timeoutMS);
            }

            con.setUseCaches(false);

            if (hasBody) {
                con.setDoOutput(true);
                // The request body is written only after connect, through the output stream
                // enabled by setDoOutput.
                con.connect();

                OutputStream os = con.getOutputStream();

                try {
                    os.write(data.getBytes("UTF-8"));
                }
                finally {
                    os.close();
                }
            }
            else
                con.connect();

            int resCode = con.getResponseCode();

            InputStream is = null;

            byte[] resBody = null;

            try {
                // For 400 and above the body comes from the error stream, because getInputStream
                // throws an IOException for such codes.
                if (resCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                    is = con.getErrorStream();
                else
                    is = con.getInputStream();

                // the error stream is null when the server sent no body
                if (is != null)
                    resBody = readAsByteArrayAndClose(is);
            }
            finally {
                if (is != null)
                    is.close();
            }

            // nonce is null when the response lacks that header; throwable is null on success.
            return new NetworkResponse(resCode, resBody, con.getHeaderField("nonce"), null);
        }
        catch (IOException e) {
            // Connect failures, timeouts and write errors all end here: code -1, null body and
            // null nonce.
            return new NetworkResponse(-1, null, null, e);
        }
        finally {
            // Runs for both success and failure, releasing the connection.
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * Decodes the stream as UTF-8 in 1024-char chunks and closes both the reader and the stream.
     */
    private static String readAsStringAndClose(InputStream stream) throws IOException {
        Reader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            Charset charSet = Charset.forName("UTF-8");

            reader = new BufferedReader(new InputStreamReader(stream, charSet));

            int readBytes = 0;

            // read returns -1 only at end of stream, so a zero-length read just appends nothing.
            while ((readBytes = reader.read(buffer)) >= 0)
                builder.append(buffer, 0, readBytes);

            return builder.toString();
        }
        finally {
            if (reader != null)
                reader.close();

            stream.close();
        }
    }

    /**
     * Buffers the whole stream in memory 1024 bytes at a time; an empty stream gives a zero-length
     * array.
     */
    private static byte[] readAsByteArrayAndClose(InputStream stream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[1024];

            int readBytes = 0;

            while ((readBytes = stream.read(buffer)) >= 0)
                os.write(buffer, 0, readBytes);

            return os.toByteArray();
        }
        finally {
            // Closes the stream even when reading fails.
            os.close();
            stream.close();
        }
    }

}

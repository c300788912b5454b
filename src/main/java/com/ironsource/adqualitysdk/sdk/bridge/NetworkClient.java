package com.ironsource.adqualitysdk.sdk.bridge;

import com.safedk.android.internal.partials.IronSourceNetworkBridge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper around {@link HttpURLConnection} to access the Internet and retrieve the raw answer.
 */
public final class NetworkClient {

    /**
     * Uploads a JSON object to a server and retrieves the raw answer of the server.
     *
     * @param postObject the object to upload
     * @param url        the server address.
     * @return a {@link Payload} with the response, or null on failure
     */
    public static Payload postJson(JSONObject postObject, String url) {
        // Any failure, including an unchecked one from gzip, is caught here, so callers only ever
        // see a Payload or null.
        try {
            // Create the connection
            HttpURLConnection connection = openPostConnection(url);
            // Encoding happens before connect because it may set a Content-Encoding style header,
            // which must be in place before the connection opens.
            byte[] request = encodeBody(connection, postObject);

            long t2;
            // Timing starts after encoding, so the elapsed value covers only the upload, the read
            // and the status lookup, not signing or compression.
            long t1 = TimeUtils.getElapsedRealtime();

            writeBody(connection, request);
            // The body is read before the status code. If the input stream throws on an error
            // status, readBody logs it and returns null, so the Payload still carries the code
            // with a null body.
            String json = readBody(connection);
            int code = IronSourceNetworkBridge.httpUrlConnectionGetResponseCode(connection);
            String msg = connection.getResponseMessage();
            // Only responses of 400 and above are disconnected here. Successful connections are
            // left open after their streams are closed.
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                IronSourceNetworkBridge.httpUrlConnectionDisconnect(connection);
            }

            t2 = TimeUtils.getElapsedRealtime();

            // Elapsed time is measured with the elapsed-realtime clock, so it is a duration in
            // that clock's units and is not affected by wall-clock changes.
            return new Payload(json, code, msg, t2 - t1);
        } catch (final Throwable ex) {
            // Place in the log
            Logger2.logError2(decodeString(372046363, (byte) (-9), 592894675, (short) (0), -122).intern(),
                    decryptString(new int[] {1818452165,-1037753048,1444162992,-1413816312,-1027140817,1554307046,492410775,-1510539005,-1716419041,380228301,282921868,-1122080654,438519033,1505875427,}, 28).intern() + ex.getLocalizedMessage(), ex);
            // Null means the request failed before a Payload could be built. It does not mean an
            // HTTP error status, which still yields a Payload.
            return null;
        }
    }

    /**
     * Downloads a JSON object from a server and retrieves the raw answer of the server.
     *
     * @param url the server address.
     * @return a {@link Payload} with the response, or null on failure
     */
    public static Payload get(String url) {
        // Unlike the POST path, no connect or read timeouts are set here, so the platform defaults
        // apply.
        try {
            // Create the connection
            HttpURLConnection connection = openGetConnection(url);
            // Read data
            long t1 = TimeUtils.getElapsedRealtime();
            String json = readBody(connection);
            int code = IronSourceNetworkBridge.httpUrlConnectionGetResponseCode(connection);
            String msg = connection.getResponseMessage();
            // Same rule as in postJson: only status codes of 400 and above trigger an explicit
            // disconnect.
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                IronSourceNetworkBridge.httpUrlConnectionDisconnect(connection);
            }
            long t2 = TimeUtils.getElapsedRealtime();
            return new Payload(json, code, msg, t2 - t1);
        } catch (final Throwable ex) {
            // Place in the log
            Logger2.logError2(decodeString(372046363, (byte) (-9), 592894675, (short) (0), -122).intern(),
                    decodeString(372046354, (byte) (-90), 592894683, (short) (0), -122).intern() + ex.getLocalizedMessage(), ex);
            return null;
        }
    }

    /**
     * Writes the body of the HTTP request and closes the output stream.
     *
     * @param connection the HTTP connection
     * @param request    the bytes to upload
     * @throws IOException
     */
    private static void writeBody(HttpURLConnection connection, byte[] request) throws IOException {
        OutputStream output;
        // connect() is called explicitly before the output stream is taken, so all request headers
        // set earlier are sent with the request.
        connection.connect();
        output = new DataOutputStream(IronSourceNetworkBridge.urlConnectionGetOutputStream(connection));
        output.write(request);
        output.flush();
        // Closing the output stream finishes the request body. The response is only read after
        // this method returns.
        closeQuietly(output);
    }

    /**
     * Builds the HTTP request by encoding the JSON data into an array of bytes.
     *
     * @param connection the HTTP connection
     * @param postObject the JSON object to upload
     * @return a byte array of the request
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    private static byte[] encodeBody(HttpURLConnection connection, JSONObject postObject) throws JSONException, UnsupportedEncodingException {
        // The signature is computed over the exact JSON text and spliced into that same text, so
        // the bytes sent are the signed text, not a re-serialisation of the object.
        String post = signJson(postObject);
        // The size check below uses the character count of the string, not the encoded byte
        // length, so multi-byte characters can push the bytes past 256 while the check still
        // fails.
        byte[] request = post.getBytes(decodeString(372046370, (byte) (12), 592894710, (short) (0), -122).intern());
        // For a big message, compress it
        if (isLargePayload(post)) {
            // Add a request header
            connection.setRequestProperty(decryptString(new int[] {2078578438,-567835712,137210474,-1766116587,-1404538711,1839594201,1971052147,1547359900,}, 16).intern(),
                    decodeString(372046388, (byte) (-61), 592894715, (short) (0), -122).intern());
            // Compress
            request = gzip(request);
        }
        // The result is either the plain encoded bytes or their gzip form, depending on the length
        // of the signed string.
        return request;
    }

    /**
     * Initiates an HTTP connection to POST some data.
     *
     * @param url the address of the server
     * @return a ready-to-use HTTP connection
     * @throws IOException
     */
    private static HttpURLConnection openPostConnection(String url) throws IOException {
        // Create the connection
        URL urlConnection = new URL(url);
        // The cast assumes the URL uses an HTTP-family scheme. Any other scheme throws
        // ClassCastException, which postJson catches as a failure.
        HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
        connection.setRequestMethod(decryptString(new int[] {1093125302,1578898114,}, 4).intern());
        connection.setRequestProperty(decryptString(new int[] {2078578438,-567835712,137210474,-1766116587,220276969,512977001,}, 12).intern(),
                decryptString(new int[] {781897851,697183472,-1958886228,-1433452758,-1371874124,-216961023,426521450,-249838132,-1523766745,-737964767,1810855551,-1562927697,-540794080,1292967291,1014090194,323348819}, 31).intern());
        // Caching is disabled and both input and output are enabled, because a POST must write a
        // body and then read the response.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Set the timeout in milliseconds until a connection is established
        connection.setConnectTimeout(60000);
        // Set the timeout in milliseconds until the server responds
        connection.setReadTimeout(60000);
        return connection;
    }

    /**
     * Initiates an HTTP connection to GET some data.
     *
     * @param url the address of the server
     * @return a ready-to-use HTTP connection
     * @throws IOException
     */
    private static HttpURLConnection openGetConnection(String url) throws IOException {
        URL urlConnection = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
        connection.setRequestMethod(decryptString(new int[] {-2084259434,-1807982095,}, 3).intern());
        // Only the method is set. Headers, timeouts and caching keep their defaults.
        return connection;
    }

    /**
     * Reads the content of the HTTP response.
     *
     * @param connection the HTTP connection
     * @return the content of the response, or null if it could not be read.
     */
    private static String readBody(HttpURLConnection connection) {
        // Read data
        InputStream input = null;
        BufferedReader br = null;
        try {
            input = IronSourceNetworkBridge.urlConnectionGetInputStream(connection);
            // No charset is passed, so the response is decoded with the platform default charset.
            br = new BufferedReader(new InputStreamReader(input));

            StringBuffer json = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined with '\r' and not the original terminators, so a body with
                // "\r\n" line endings comes back with single '\r' separators and no trailing one.
                // An empty body yields "".
                if (json.length() > 0) {
                    json.append('\r');
                }
                json.append(line);
            }
            String result = json.toString();
            return result;
        } catch (final Throwable ex) {
            // Log the failure
            Logger2.logError2(decodeString(372046363, (byte) (-9), 592894675, (short) (0), -122).intern(),
                    decodeString(372046354, (byte) (55), 592894719, (short) (0), -122).intern(), ex);
            return null;
        } finally {
            // Both the raw stream and the reader are closed. Closing twice is harmless because
            // closeQuietly ignores errors and skips nulls.
            closeQuietly(input);
            closeQuietly(br);
        }
    }

    /**
     * Closes the given object and ignores any error, if any.
     *
     * @param what       the item to close
     */
    private static void closeQuietly(final Closeable what) {
        if (what != null) {
            try {
                what.close();
            } catch (final Throwable ex) {
                // Ignore errors on close
            }
        }
    }

    /**
     * Checks the size of the JSON payload to know if it should be compressed.
     *
     * @param json the raw JSON to check
     * @return {@code True:} if the payload is longer than 256 characters and should be compressed.
     * {@code False:} otherwise.
     */
    private static boolean isLargePayload(final String json) {
        // We should compress its payload if it is longer than 256 characters:
        return json.length() > 256;
    }

    /**
     * Compresses the given message using GZIP.
     *
     * @param request The array of bytes to compress.
     * @return the compressed message.
     */
    private static byte[] gzip(byte[] request) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream stream = null;
        try {
            bos = new ByteArrayOutputStream();
            stream = new GZIPOutputStream(bos);
            stream.write(request);
            stream.flush();
            // The stream must be closed before toByteArray() so the gzip trailer is written.
            // Without it the output would be truncated and invalid.
            stream.close();
            return bos.toByteArray();
        } catch (final Exception ex) {
            // Checked failures are wrapped unchecked so encodeBody needs no extra throws.
            // postJson's Throwable handler still catches them.
            throw new RuntimeException(ex);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                    //ignore
                }
            }
        }
    }

    /**
     * Appends the value computed by {@link MacStringCipher#hmacString} to the text of the given JSON object.
     *
     * @param obj the JSON object to sign.
     * @return a JSON string.
     */
    private static String signJson(JSONObject obj) {
        String json = obj.toString();
        String hmac = MacStringCipher.hmacString(json);
        // The text is cut at the last '}', so the appended pieces must supply the closing brace.
        // An object whose text has no '}' would make lastIndexOf return -1 and substring throw.
        json = json.substring(0, json.lastIndexOf('}')) + decodeString(372046329, (byte) (-81), 592894741, (short) (0), -122).intern() + hmac + decryptString(new int[] {-1694494207,1957964902,}, 2).intern();
        return json;
    }

    public static String getBody(Payload response) {
        if (response == null) {
            return null;
        }
        // A null response maps to a null body, so callers can chain this directly after get or
        // postJson.
        return response.getJson();
    }

    private static int charOffset = -372046285;
    private static int lengthOffset = 121;
    private static short[] shortTable;
    private static int indexOffset = -592894675;
    private static byte[] byteTable = {-113, -16, -12, 2, -24, 22, -8, -32, -94, 64, 96, -89, -88, 86, -94, -86, 85, -12, 10, -87, 88, -31, 31, 95, -93, -93, 80, -81, 84, -11, 8, -91, 91, -90, -117, -116, 7, -21, -2, -13, -117, -60, 44, -48, -99, -59, 50, -56, -56, -54, 57, -60, 101, -114, -50, 50, -62, 55, 56, -55, 112, -103, 52, -54, 55, 26, -114, 71, -73, 0, -92, -23, 89};
    private static int[] subkeys = {321704836, 607337152, 1765326758, -1126967663, -1868039772, 248292234, -1836530445, -817729575, -1272255973, 99847193, 97097310, 1093084315, -1615504703, -2059849132, -678290683, 1287870814, 481987785, -1235592763};

    /**
     * Decrypts a string packed two characters per int, processing the ints in pairs
     * with a 16-round Feistel cipher.
     */
    private static String decryptString(int[] w, int len1) {
        // The loop counters live in shared static fields, so the lock is needed for concurrent
        // calls. The caller's key copy is cloned so reversing it never changes subkeys.
        synchronized (CipherUtils.lock) {
            char[] block = new char[4];
            char[] hi = new char[w.length << 1];
            int[] keys = subkeys.clone();
            CipherUtils.counterC = 0;
            // Ints are consumed two at a time, so w must have an even length. The result keeps
            // only the first len1 of the 2 * w.length chars.
            for (; CipherUtils.counterC < w.length; CipherUtils.counterC += 2) {
                block[0] = (char) (w[CipherUtils.counterC] >> 16);
                block[1] = (char) w[CipherUtils.counterC];
                block[2] = (char) (w[CipherUtils.counterC + 1] >> 16);
                block[3] = (char) w[CipherUtils.counterC + 1];
                CipherUtils.counterA = (block[0] << 16) + block[1];
                CipherUtils.counterB = (block[2] << 16) + block[3];
                // The key order is reversed before each block and restored after it, so every
                // block sees the same order.
                CipherUtils.reverseArray(keys);
                for (int round = 0; round < 16; round++) {
                    CipherUtils.counterA ^= keys[round];
                    CipherUtils.counterB = CipherUtils.substituteWord(CipherUtils.counterA) ^ CipherUtils.counterB;
                    // Swap the halves
                    int swap = CipherUtils.counterA;
                    CipherUtils.counterA = CipherUtils.counterB;
                    CipherUtils.counterB = swap;
                }
                // Undo the last swap
                int swap = CipherUtils.counterA;
                CipherUtils.counterA = CipherUtils.counterB;
                CipherUtils.counterB = swap;
                CipherUtils.counterB ^= keys[16];
                CipherUtils.counterA ^= keys[17];

                // Break down the int types into characters
                block[0] = (char) (CipherUtils.counterA >>> 16);
                block[1] = (char) CipherUtils.counterA;
                block[2] = (char) (CipherUtils.counterB >>> 16);
                block[3] = (char) CipherUtils.counterB;
                CipherUtils.reverseArray(keys);
                hi[CipherUtils.counterC << 1] = block[0];
                hi[(CipherUtils.counterC << 1) + 1] = block[1];
                hi[(CipherUtils.counterC << 1) + 2] = block[2];
                hi[(CipherUtils.counterC << 1) + 3] = block[3];
            }
            return new String(hi, 0, len1);
        }
    }

    /**
     * Decodes a string from the byte table, reading it backwards and chaining each
     * character on the previous one.
     */
    private static String decodeString(int index, byte cl1, int len2, short cl2, int len1) {
        synchronized (DecodeState5.lock) {
            int state = 0;
            StringBuilder result = new StringBuilder();
            int count = len1 + lengthOffset;
            // A computed length of -1 means the real length is read from the table entry at len2
            // instead.
            if (count == -1) {
                state = 1;
            }
            // The length is then stored in the table
            if (state != 0) {
                if (byteTable != null) {
                    count = (byte) (byteTable[indexOffset + len2] + lengthOffset);
                } else {
                    count = (short) (shortTable[indexOffset + len2] + lengthOffset);
                }
            }
            if (count > 0) {
                DecodeState5.counterA = len2 + count - 2 + indexOffset + (state != 0 ? 1 : 0);
                DecodeState5.counterC = cl1;
                DecodeState5.counterB = (char) (index + charOffset);
                result.append(DecodeState5.counterB);
                DecodeState5.counterD = DecodeState5.counterB;
                DecodeState5.counterE = 1;
                // Each character after the first is the previous character plus a table byte,
                // shifted by cl2 and xored with cl1. The table is walked backwards from counterA.
                while (DecodeState5.counterE < count) {
                    if (byteTable != null) {
                        DecodeState5.counterB = (char) (DecodeState5.counterD + ((byte) (byteTable[DecodeState5.counterA--] + cl2) ^ DecodeState5.counterC));
                    } else {
                        DecodeState5.counterB = (char) (DecodeState5.counterD + ((short) (shortTable[DecodeState5.counterA--] + cl2) ^ DecodeState5.counterC));
                    }
                    result.append(DecodeState5.counterB);
                    DecodeState5.counterD = DecodeState5.counterB;
                    DecodeState5.counterE++;
                }
            }
            return result.toString();
        }
    }
}

/*
 * Reports a non-2xx response as a failure through the ResponseCallback held by the
 * ResponseHandler's outer listener. The message is a decoded prefix, the status code, a decoded
 * separator and the text passed in as responseBody. ResponseHandler queues this task for every
 * status outside 200 to 299, 403 included, and passes the status message as that text. The decoder
 * rebuilds each string as a running sum of XORed table values.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

final class ErrorLogTask extends BaseTask {
    private static int counterSeed = 1;
    private static int charOffset = -845211071;
    private static short[] shortData;
    private static int lengthOffset = 30;
    private static int counterState;
    private static int indexOffset = 2034046483;
    private static byte[] byteData = {};
    private ResponseHandler owner;
    private Payload request;
    private int statusCode;
    private String responseBody;

    ErrorLogTask(ResponseHandler owner, Payload request, int statusCode, String responseBody) {
        this.owner = owner;
        this.request = request;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    @Override
    public final void run() {
        // onFailure goes to the callback given to EventCallbackListener, not to ResponseHandler's
        // own onFailure, so no FailureTask is queued here.
        owner.outer.responseHandler.onFailure(request,
                new StringBuilder()
                .append(decodeString(-2034046484 - ImageFormat.getBitsPerPixel(0),
                (byte) (-90 - ExpandableListView.getPackedPositionType(0L)),
                (short) (-1 - TextUtils.indexOf("", '0', 0)),
                845211154 - (ViewConfiguration.getPressedStateDuration() >> 16), -31 - TextUtils.getOffsetAfter("", 0))
                .intern()).append(statusCode)
                .append(decodeString((ViewConfiguration.getKeyRepeatDelay() >> 16) - 2034046432,
                (byte) (View.MeasureSpec.getSize(0) - 96), (short) (android.os.Process.myTid() >> 22),
                android.os.Process.getGidForName("") + 845211104, TextUtils.getTrimmedLength("") - 31).intern())
                .append(responseBody).toString());
        int i = counterSeed + 49;
        counterState = i % 128;
        // Only odd sums enter the block. For example, counterSeed 1 gives 50, which is even, so
        // run simply ends.
        if ((i % 2 != 0 ? 78 : 20) != 20) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decodes an obfuscated string constant from the byte or short table.
    private static String decodeString(int start, byte key, short shift, int firstChar, int lengthBase) {
        String result;
        synchronized (DecodeState5.lock) {
            StringBuilder builder = new StringBuilder();
            int offset = lengthOffset;
            // The length is lengthBase plus lengthOffset (30). A result of -1 means the length is
            // read from the table entry at indexOffset + start instead.
            int length = lengthBase + offset;
            int noAdjust = 0;
            int lengthFromTable;
            if (length == -1) {
                lengthFromTable = 1;
            } else {
                lengthFromTable = 0;
            }
            if (lengthFromTable != 0) {
                byte[] bytes = byteData;
                if (bytes != null) {
                    length = (byte) (bytes[indexOffset + start] + offset);
                } else {
                    length = (short) (shortData[indexOffset + start] + offset);
                }
            }
            // A length of zero or less yields an empty string.
            if (length > 0) {
                // Reads length - 1 entries walking backward. When the length came from the table,
                // the run starts one entry later, so the length entry itself is never read as a
                // char.
                DecodeState5.position = start + length - 2 + indexOffset + (lengthFromTable != 0 ? 1 : noAdjust);
                DecodeState5.key = key;
                // The first char is not read from the table; it is firstChar plus charOffset.
                DecodeState5.current = (char) (firstChar + charOffset);
                builder.append(DecodeState5.current);
                DecodeState5.previous = DecodeState5.current;
                DecodeState5.index = 1;
                while (DecodeState5.index < length) {
                    byte[] bytes = byteData;
                    if (bytes != null) {
                        byte b = bytes[DecodeState5.position--];
                        // Each next char is the previous one plus ((entry + shift) cast to byte,
                        // XOR key), wrapping at 16 bits. For example, previous 65, entry 3, shift
                        // 0 and key 1 give 65 + 2 = 67.
                        DecodeState5.current = (char) (DecodeState5.previous + ((byte) (b + shift) ^ DecodeState5.key));
                    } else {
                        short value = shortData[DecodeState5.position--];
                        DecodeState5.current = (char) (DecodeState5.previous + ((short) (value + shift) ^ DecodeState5.key));
                    }
                    builder.append(DecodeState5.current);
                    DecodeState5.previous = DecodeState5.current;
                    DecodeState5.index++;
                }
            }
            result = builder.toString();
        }
        return result;
    }
}

/*
 * Turns one captured MotionEvent into a Measurement for TouchOverlayManager, as a BaseTask that
 * handleTouch queues on TaskExecutor. runTask rounds the raw screen coordinates and asks
 * JsonFieldCollector whether they fall on screen. If they do, it stores a Measurement stamped with
 * two SdkUtils times through setTouchInfo. If not, it logs the coordinates and the previous touch
 * stays in place. Text for logs and reports is built by decodeString from a static character table
 * under a shared lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.MotionEvent;

import java.io.UnsupportedEncodingException;

final class TouchDispatchTask extends BaseTask {

    private static int guardCounter = 1;
    private static int guardIndex = 0;

    private static char[] decodeTable = {};
    private TouchOverlayManager manager;
    private MotionEvent event;

    /**
     * Keeps the manager and the event; the event's coordinates are read only later, when runTask
     * executes on the executor's thread.
     */
    TouchDispatchTask(TouchOverlayManager manager, MotionEvent event) {
        this.manager = manager;
        this.event = event;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void runTask() throws UnsupportedEncodingException {
        int p_varInt = guardCounter + 113;
        guardIndex = p_varInt % 128;
        int run = p_varInt % 2 != 0 ? 1 : 0;
        try {
            // getRawX and getRawY give screen coordinates as floats; Math.round picks the nearest
            // int, so 240.5 becomes 241 and 240.4 becomes 240.
            int roundedXCoordinate = Math.round(event.getRawX());
            int roundedYCoordinate = Math.round(event.getRawY());
            boolean withinScreen = JsonFieldCollector.isWithinScreen(roundedXCoordinate, roundedYCoordinate);
            if (run != 0) {
                int length = ((Object[]) null).length;
            }

            if (withinScreen) {
                Measurement touchDispatched =
                        new Measurement(roundedXCoordinate,
                                        roundedYCoordinate,
                                        SdkUtils.getCalendarTimeMillis(),
                                        SdkUtils.getElapsedRealtime());

                // setTouchInfo is synchronized on the manager, so getTouchInfo callers see either
                // the old or this new Measurement; the last task to run sets the stored touch.
                manager.setTouchInfo(touchDispatched);
                return;
            }
            // Off-screen touches are not stored: the rounded coordinates are logged between
            // decoded text pieces, and the manager keeps its previous touch.
            Logger2.logError4(decodeString(true, "",
                                          new int[]{}).intern(),
                             decodeString(true, "",
                                         new int[]{}).intern() +
                             roundedXCoordinate +
                             decodeString(true, "",
                                          new int[]{}).intern() +
                             roundedYCoordinate +
                             decodeString(false, "",
                                         new int[]{}).intern());
        } catch (Throwable th) {
            // Any Throwable from the steps above is reported with its flag set to false and not
            // rethrown, so one bad event ends only this task.
            ErrorReporter2.report(decodeString(true, "",
                                         new int[]{}).intern(),
                            decodeString(true, "",
                                        new int[]{}).intern(),
                            th,
                            false);
            return;
        }
        int p_varInt2 = guardIndex + 53;
        guardCounter = p_varInt2 % 128;
        if ((p_varInt2 % 2 == 0 ? '[' : '8')!= '8') {
            ((TouchDispatchTask) null).superHashCode();
        }
    }

    /**
     * Builds a string from the slice of decodeTable that arrInt gives as offset, length, shift and
     * rotation. It optionally merges the slice with the bytes of str, rotates it left, reverses it
     * when flag is true, then lowers every char by shift.
     */
    private static String decodeString(boolean flag, java.lang.String str, int[] arrInt) throws UnsupportedEncodingException
    {
        java.lang.String decryptedString;
        byte[] messageBytes = str != null ? str.getBytes("") : null;

        // DecodeState3.index is static and serves as every loop counter below, so concurrent calls
        // must hold this lock or they would overwrite each other's index.
        synchronized (DecodeState3.lock)
        {
            int offset = arrInt[0];
            int length = arrInt[1];
            int shift = arrInt[2];
            int rotation = arrInt[3];
            char[] decryptedChars = decodeTable;

            // Working on a copy keeps decodeTable itself unchanged by the in-place rotation and
            // shift steps.
            char[] tempArray = new char[length];
            System.arraycopy(decryptedChars, offset, tempArray, 0, tempArray.length);
            decryptedChars = tempArray;

            if (messageBytes != null)
            {
                char prev = '\000';

                char[] output = new char[length];
                DecodeState3.index = 0;
                while (DecodeState3.index < output.length)
                {
                    // Each output char is twice the table char, plus one where the message byte is
                    // 1, minus the previous output char; table chars 5 and 8 with bytes 1 and 0
                    // give 11, then 16 - 11 = 5.
                    if (messageBytes[DecodeState3.index] == 1)
                    {
                        output[DecodeState3.index] = ((char)((decryptedChars[DecodeState3.index] << 1) + 1 - prev));
                    }
                    else
                    {
                        output[DecodeState3.index] = ((char)((decryptedChars[DecodeState3.index] << 1) - prev));
                    }
                    prev = output[DecodeState3.index];
                    DecodeState3.index += 1;
                }
                decryptedChars = output;
            }

            // Left rotation by rotation places: with length 5, "abcde" and rotation 2 become
            // "cdeab", the first two chars moving to the end.
            if (rotation > 0)
            {
                char[] tempArr = new char[length];
                System.arraycopy(decryptedChars, 0, tempArr, 0, tempArr.length);

                int offset2 = length - rotation;
                System.arraycopy(tempArr, 0, decryptedChars, offset2, rotation);
                System.arraycopy(tempArr, rotation, decryptedChars, 0, offset2);
            }

            if (flag)
            {
                char[] output = new char[length];
                DecodeState3.index = 0;
                while (DecodeState3.index < output.length)
                {
                    output[DecodeState3.index] = ((char)decryptedChars[(length - DecodeState3.index - 1)]);
                    DecodeState3.index += 1;
                }
                decryptedChars = output;
            }

            // Subtraction wraps through the char cast, so a char of 1 with shift 3 becomes 65534.
            if (shift > 0)
            {
                DecodeState3.index = 0;
                while (DecodeState3.index < decryptedChars.length)
                {
                    decryptedChars[DecodeState3.index] = ((char)(decryptedChars[DecodeState3.index] - shift));
                    DecodeState3.index += 1;
                }
            }
            decryptedString = new java.lang.String(decryptedChars);
        }
        return decryptedString;
    }

    // Invoked on a null reference inside the guard branch.
    private int superHashCode() {
        return super.hashCode();
    }
}

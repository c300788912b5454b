/*
 * Listens for layout changes of a view and forwards each one to a single bridge Function. The
 * argument list is built from argList together with this listener, the view and the eight layout
 * coordinates the platform reports. The function is then applied on the calling thread or, when
 * synchronous is false, inside an AdViewHelper$4$3 task run by TaskExecutor. decodeChars builds
 * the prefix of the error message logged when this fails.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

import java.util.List;

final class AdViewHelper$4 implements View.OnLayoutChangeListener {
    private static int add;
    private static boolean set = true;
    private static int onlyKeyD = 1;
    private static boolean caseGetWritePollSavedKey = true;
    private static int charOffset = 124;
    private static char[] caseMaintainRender = { };
    final Function function;
    final CallRequest request;
    private AdViewHelper helper;
    final BridgeContext bridgeContext;
    private List argList;
    private boolean synchronous;

    AdViewHelper$4(AdViewHelper helper, List argList, boolean synchronous, Function function, CallRequest request, BridgeContext bridgeContext) {
        this.helper = helper;
        this.argList = argList;
        this.synchronous = synchronous;
        this.function = function;
        this.request = request;
        this.bridgeContext = bridgeContext;
    }

    @Override
    public final void onLayoutChange(View view, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        // The add and onlyKeyD counters only update each other and do not change what this method
        // does: starting from add = 0, onlyKeyD becomes 33 and add becomes (33 + 109) % 128 = 14.
        onlyKeyD = (add + 33) % 128;
        try {
            // Per View.OnLayoutChangeListener, n to n4 are the new left, top, right and bottom and
            // n5 to n8 the old ones; they are boxed into the input array in that order.
            List list = AdViewHelper.access$30200(this.argList, new Object[]{this, view, n, n2, n3, n4, n5, n6, n7, n8});
            // The async path returns right after queuing, so exceptions thrown inside the queued
            // task are not caught by the handler below.
            if (!this.synchronous) {
                TaskExecutor.execute(new AdViewHelper$4$3(this, list));
                return;
            }
            this.function.apply(this.request, this.bridgeContext, list);
        } catch (Throwable throwable) {
            ErrorLogger.log(this.bridgeContext.getContext(), new StringBuilder().append(AdViewHelper$4.decodeChars(127 - View.MeasureSpec.getMode(0), null, null, "").intern()).append(this.function.getName()).toString(), throwable);
            return;
        }
        add = (onlyKeyD + 109) % 128;
    }

    // Decodes an obfuscated string by reversed lookup in a character table.
    private static String decodeChars(int shiftCount, int[] indexes, String indexedChars, String bytesInput) {
        // The static flags choose the input: caseGetWritePollSavedKey selects the ISO-8859-1 bytes
        // of bytesInput, otherwise set selects the chars of indexedChars, otherwise the indexes
        // array is used. Each path walks its input from last to first. It looks each value up in
        // the caseMaintainRender table, after adding shiftCount for bytes or subtracting it for
        // chars and ints, and then subtracts charOffset. For byte input [a, b] the result is
        // table[b + shift] - offset followed by table[a + shift] - offset. Neither flag is changed
        // in this class, so the bytes path is the one taken.
        try {
            byte[] effectiveBytes = bytesInput != null ? bytesInput.getBytes("ISO-8859-1") : null;
            char[] effectiveChars = indexedChars != null ? indexedChars.toCharArray() : null;
            String decoded;
            // DecodeState4.length and DecodeState4.index are shared static cursors, so the lock
            // keeps concurrent decodes from overwriting each other's position.
            synchronized (DecodeState4.lock) {
                char[] asciiLookup = caseMaintainRender;
                int offset = charOffset;
                if (caseGetWritePollSavedKey) {
                    char[] result = new char[DecodeState4.length = effectiveBytes.length];
                    DecodeState4.index = 0;
                    while (DecodeState4.index < DecodeState4.length) {
                        result[DecodeState4.index] = (char) (asciiLookup[effectiveBytes[DecodeState4.length - 1 - DecodeState4.index] + shiftCount] - offset);
                        DecodeState4.index++;
                    }
                    return new String(result);
                }
                if (set) {
                    char[] result = new char[DecodeState4.length = effectiveChars.length];
                    DecodeState4.index = 0;
                    while (DecodeState4.index < DecodeState4.length) {
                        result[DecodeState4.index] = (char) (asciiLookup[effectiveChars[DecodeState4.length - 1 - DecodeState4.index] - shiftCount] - offset);
                        DecodeState4.index++;
                    }
                    return new String(result);
                }
                char[] result = new char[DecodeState4.length = indexes.length];
                DecodeState4.index = 0;
                while (DecodeState4.index < DecodeState4.length) {
                    result[DecodeState4.index] = (char) (asciiLookup[indexes[DecodeState4.length - 1 - DecodeState4.index] - shiftCount] - offset);
                    DecodeState4.index++;
                }
                decoded = new String(result);
            }
            return decoded;
        } catch (Throwable throwable) {
            // Checked exceptions such as UnsupportedEncodingException pass on unchanged through
            // rethrow, whose return value is never produced because it always throws.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so callers compile without a throws clause while
        // the throwable keeps its real type.
        throw (T) thrown;
    }
}

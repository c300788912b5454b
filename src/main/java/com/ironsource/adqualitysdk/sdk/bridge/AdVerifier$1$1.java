/*
 * Runs once an ad instance's version has been accepted: it initializes the instance and posts a
 * VERIFIED status for the request to the owner's ad-unit registry, then logs the instance name. If
 * the task fails, onError marks the instance's entry in the owner's per-key status map with false
 * and posts an ERROR reason. It then reports the throwable and logs a second message. It reads the
 * instance, owner and request id through the enclosing AdVerifier$1, which fills that status map
 * before scheduling this task. Tags and messages come from decode, which works under a shared lock
 * on DecodeState4's index and length.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

final class AdVerifier$1$1 extends BaseTask {
    private static int branchState = 1;
    private static int branchSeed;
    /**
     * decode tests decodeFromBytes before decodeFromChars, so while both flags are true the byte
     * path is the one taken.
     */
    private static boolean decodeFromChars = true;
    private static boolean decodeFromBytes = true;
    /**
     * Subtracted from every table entry that decode looks up, after the code has been shifted into
     * the table.
     */
    private static int charShift = 267;
    private static char[] charTable = {};
    /**
     * Gives access to the instance, the owning AdVerifier and the request id that the enclosing
     * task captured.
     */
    private AdVerifier$1 outer;

    AdVerifier$1$1(AdVerifier$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Initialization comes first, so if it throws, the VERIFIED post below is not reached for
        // this request.
        outer.instance.initialize();
        AdUnitRegistry registry = AdVerifier.access$32100(outer.owner);
        String requestId = outer.requestId;
        AdEventType.Status status = AdEventType.Status.VERIFIED;
        // The registry update goes through Scheduler.post as an AdUnitRegistry$3 task rather than
        // a direct call on the registry.
        Scheduler.post(new AdUnitRegistry$3(registry, requestId, status));
        Logger2.logError(decode(TextUtils.getOffsetBefore("", 0) + 127, null, null,
                "")
                .intern(),
                new StringBuilder().append(outer.instance.getName())
                .append(decode(android.os.Process.getGidForName("") + 128, null, null,
                "")
                .intern()).toString());
        int i = branchSeed + 101;
        branchState = i % 128;
        int parity = i % 2;
    }

    @Override
    public final void onError(Throwable e) {
        int i = branchState + 75;
        branchSeed = i % 128;
        int parity = i % 2;
        markFailed: {
            // The owner's status map is keyed by instance key and holds the JSONObject that
            // AdVerifier$1 stored before scheduling this task; the cast assumes that entry is a
            // JSONObject.
            try {
                ((JSONObject) AdVerifier.access$30400(this.outer.owner).get(this.outer.instance.getKey()))
                        .put(decode(View.combineMeasuredStates(0, 0) + 127, null, null, "")
                        .intern(), false);
            } catch (JSONException jsonException) {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                Logger2.logError2(decode((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 127, null, null,
                        "")
                        .intern(),
                        decode(127 - ExpandableListView.getPackedPositionType(0L), null, null,
                        "")
                        .intern(), jsonException);
                // A JSON failure is only logged; the break skips the counter update but still
                // falls through to the ERROR post and the report below.
                break markFailed;
            }
            int i2 = branchState + 31;
            branchSeed = i2 % 128;
            int parity2 = i2 % 2;
        }
        AdUnitRegistry registry = AdVerifier.access$32100(this.outer.owner);
        String requestId = this.outer.requestId;
        AdEventType.Reason reason = AdEventType.Reason.ERROR;
        // The ERROR reason is posted whether or not the status flag above could be written.
        Scheduler.post(new AdUnitRegistry$2(registry, requestId, reason));
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // The report carries the caught throwable, so its stack reaches the error reporter along
        // with a message built around the instance name.
        ErrorReporter2.report(decode((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 128, null, null,
                "")
                .intern(),
                new StringBuilder()
                .append(decode(127 - (ViewConfiguration.getKeyRepeatDelay() >> 16), null, null,
                "")
                .intern()).append(this.outer.instance.getName())
                .append(decode(127 - Color.green(0), null, null,
                "").intern()).toString(), e, true, true,
                true);
        Logger2.logError3(decode(126 - (byte) KeyEvent.getModifierMetaStateMask(), null, null,
                "").intern(),
                new StringBuilder()
                .append(decode((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 127, null, null,
                "")
                .intern()).append(this.outer.instance.getName())
                .append(decode(View.resolveSize(0, 0) + 127, null, null,
                "").intern()).toString());
    }

    // Decodes an obfuscated string constant by reading the codes back to front through the char table.
    private static String decode(int shift, int[] codes, String chars, String bytes) {
        // Any throwable raised while decoding is rethrown unchecked through sneakyThrow, so
        // callers need no throws clause.
        try {
            byte[] byteCodes = bytes != null ? bytes.getBytes("") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            String result;
            // DecodeState4.index and length are shared statics, so every decode in this class
            // works inside this one lock.
            synchronized (DecodeState4.lock) {
                char[] table = charTable;
                int offset = charShift;
                // Codes are read back to front: with three codes, out[0] comes from code 2 and
                // out[2] from code 0. Each code plus shift indexes the table, and charShift is
                // then subtracted.
                if (decodeFromBytes) {
                    char[] out = new char[DecodeState4.length = byteCodes.length];
                    DecodeState4.index = 0;
                    while (DecodeState4.index < DecodeState4.length) {
                        out[DecodeState4.index] = (char) (table[byteCodes[DecodeState4.length - 1 - DecodeState4.index] + shift] - offset);
                        DecodeState4.index++;
                    }
                    return new String(out);
                }
                // The char path subtracts shift from each code instead of adding it; otherwise it
                // matches the byte path.
                if (decodeFromChars) {
                    char[] out = new char[DecodeState4.length = charCodes.length];
                    DecodeState4.index = 0;
                    while (DecodeState4.index < DecodeState4.length) {
                        out[DecodeState4.index] = (char) (table[charCodes[DecodeState4.length - 1 - DecodeState4.index] - shift] - offset);
                        DecodeState4.index++;
                    }
                    return new String(out);
                }
                // Reached only when both flags are false; it reads the int array in the same
                // reverse order.
                char[] out = new char[DecodeState4.length = codes.length];
                DecodeState4.index = 0;
                while (DecodeState4.index < DecodeState4.length) {
                    out[DecodeState4.index] = (char) (table[codes[DecodeState4.length - 1 - DecodeState4.index] - shift] - offset);
                    DecodeState4.index++;
                }
                result = new String(out);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

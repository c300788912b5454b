/*
 * Turns activity lifecycle callbacks into bridge events. Most callbacks first check the activity
 * with BridgeContext.isActivityAllowed against the stored list and stop if the check fails;
 * onActivityForeground and onActivityBackground send without it. Every path ends in sendEvent,
 * which dispatches the prefixed name at once with the flag true and schedules a BridgeContext$9$3
 * to send it again with the flag false. Created and save-instance-state events carry the activity
 * and its Bundle; the other events carry only the activity.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class BridgeContext$9 extends LifecycleCallbacks {
    /**
     * Filter list passed to isActivityAllowed by each callback that filters.
     */
    private List events;
    private BridgeContext bridge;

    static int sequenceCounter = 0;
    static int sequenceIndex = 1;

    private static char[] decodeTable = {};

    private static boolean decodeFlag2 = true;

    private static boolean decodeFlag = true;

    /**
     * Subtracted from each table value in the table-based decodeString.
     */
    private static int decodeSeed = 213;

    private static char[] decodeTable2 = {};

    BridgeContext$9(BridgeContext bridgeContext, List list) {
        this.bridge = bridgeContext;
        this.events = list;
    }

    /**
     * Static entry point for the scheduled task. It performs the flag-false send, the second of
     * the two sends that sendEvent starts.
     */
    static void forwardEvent(BridgeContext$9 callbacks, String str, List list) {
        int i = sequenceIndex + 65;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        callbacks.sendEventWithFlag(str, false, list);
        int i3 = sequenceIndex + 69;
        sequenceCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Sends the activity and its saved state together. A null bundle is passed on as it is,
     * because Arrays.asList keeps nulls.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        int i2 = sequenceIndex + 41;
        sequenceCounter = i2 % 128;
        if (i2 % 2 != 0) {
            boolean allowed = BridgeContext.isActivityAllowed(activity, this.events);
            int i3 = 2 / 0;
            if (!allowed) {
                return;
            }
        } else if (!BridgeContext.isActivityAllowed(activity, this.events)) {
            return;
        }
        sendBundleEvent(decodeString(true, "", new int[0]).intern(), activity, bundle);
        int i4 = sequenceIndex + 117;
        sequenceCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(boolean z, String str, int[] iArr) {
        // Uses the same four-value layout as the shift decoder in BridgeContext$12: start offset,
        // length, subtraction amount and rotation count. iArr must hold at least four entries.
        try {
            byte[] bytes = str != null ? str.getBytes("") : null;
            synchronized (ShiftCipherState.lock) {
                int i = iArr[0];
                int i2 = iArr[1];
                int i3 = iArr[2];
                int i4 = iArr[3];
                char[] cArr = decodeTable;
                char[] cArr3 = new char[i2];
                System.arraycopy(cArr, i, cArr3, 0, i2);
                // Optional bit step: each output is the table char doubled, plus the byte from
                // str, minus the previous output, so every char depends on all the chars before
                // it.
                if (bytes != null) {
                    char[] cArr5 = new char[i2];
                    ShiftCipherState.index = 0;
                    char c = 0;
                    while (ShiftCipherState.index < i2) {
                        if (bytes[ShiftCipherState.index] == 1) {
                            cArr5[ShiftCipherState.index] = (char) (((cArr3[ShiftCipherState.index] << 1) + 1) - c);
                        } else {
                            cArr5[ShiftCipherState.index] = (char) ((cArr3[ShiftCipherState.index] << 1) - c);
                        }
                        c = cArr5[ShiftCipherState.index];
                        ShiftCipherState.index++;
                    }
                    cArr3 = cArr5;
                }
                // Left rotation by i4: with length 4 and i4 1, abcd becomes bcda.
                if (i4 > 0) {
                    char[] cArr6 = new char[i2];
                    System.arraycopy(cArr3, 0, cArr6, 0, i2);
                    int i5 = i2 - i4;
                    System.arraycopy(cArr6, 0, cArr3, i5, i4);
                    System.arraycopy(cArr6, i4, cArr3, 0, i5);
                }
                if (z) {
                    char[] cArr7 = new char[i2];
                    ShiftCipherState.index = 0;
                    while (ShiftCipherState.index < i2) {
                        cArr7[ShiftCipherState.index] = cArr3[(i2 - ShiftCipherState.index) - 1];
                        ShiftCipherState.index++;
                    }
                    cArr3 = cArr7;
                }
                // The subtraction works on each char alone, so it gives the same result before or
                // after rotation and reversal. The bit step is the only stage whose outcome
                // depends on neighbouring chars.
                if (i3 > 0) {
                    ShiftCipherState.index = 0;
                    while (ShiftCipherState.index < i2) {
                        cArr3[ShiftCipherState.index] = (char) (cArr3[ShiftCipherState.index] - iArr[2]);
                        ShiftCipherState.index++;
                    }
                }
                return new String(cArr3);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(int i, int[] iArr, String str, String str2) {
        // Static flags pick the source: str2 bytes when decodeFlag2 is set, otherwise str chars
        // when decodeFlag is set, otherwise iArr. The source is read back to front and offset by
        // i, added for bytes and subtracted otherwise. The result is used as an index into
        // decodeTable2 and then lowered by decodeSeed.
        try {
            byte[] bytes = str2 != null ? str2.getBytes("") : null;
            char[] charArray = str != null ? str.toCharArray() : null;
            // Holds TableCipherState.lock because index and length are static fields shared with
            // other decoders.
            synchronized (TableCipherState.lock) {
                char[] cArr = decodeTable2;
                int i2 = decodeSeed;
                if (decodeFlag2) {
                    char[] cArr3 = new char[(TableCipherState.length = bytes.length)];
                    TableCipherState.index = 0;
                    while (TableCipherState.index < TableCipherState.length) {
                        cArr3[TableCipherState.index] = (char) (cArr[bytes[(TableCipherState.length - 1) - TableCipherState.index] + i] - i2);
                        TableCipherState.index++;
                    }
                    return new String(cArr3);
                }
                if (decodeFlag) {
                    char[] cArr3 = new char[(TableCipherState.length = charArray.length)];
                    TableCipherState.index = 0;
                    while (TableCipherState.index < TableCipherState.length) {
                        cArr3[TableCipherState.index] = (char) (cArr[charArray[(TableCipherState.length - 1) - TableCipherState.index] - i] - i2);
                        TableCipherState.index++;
                    }
                    return new String(cArr3);
                }
                char[] cArr3 = new char[(TableCipherState.length = iArr.length)];
                TableCipherState.index = 0;
                while (TableCipherState.index < TableCipherState.length) {
                    cArr3[TableCipherState.index] = (char) (cArr[iArr[(TableCipherState.length - 1) - TableCipherState.index] - i] - i2);
                    TableCipherState.index++;
                }
                return new String(cArr3);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // The 18/75 choice only encodes the boolean, so the event is sent exactly when the
        // activity is allowed.
        if ((BridgeContext.isActivityAllowed(activity, this.events) ? 18 : 75) != 75) {
            int i = sequenceIndex + 67;
            sequenceCounter = i % 128;
            sendActivityEvent((i % 2 != 0 ? decodeString(false, "", new int[0]) : decodeString(false, "", new int[0])).intern(), activity);
        }
        int i2 = sequenceCounter + 105;
        sequenceIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        int i = sequenceCounter + 29;
        sequenceIndex = i % 128;
        i %= 2;
        // Sends only for allowed activities, as onActivityPaused does.
        if ((BridgeContext.isActivityAllowed(activity, this.events) ? 52 : 93) != 93) {
            sendActivityEvent(decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 127, (int[]) null, (String) null, "").intern(), activity);
            int i2 = sequenceIndex + 63;
            sequenceCounter = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    /**
     * Destroyed activities go through the same allow check, then send the activity alone.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        int i = sequenceCounter + 43;
        sequenceIndex = i % 128;
        if (i % 2 != 0) {
            if (!BridgeContext.isActivityAllowed(activity, this.events)) {
                return;
            }
        } else {
            boolean allowed = BridgeContext.isActivityAllowed(activity, this.events);
            ((BridgeContext$9) null).superHashCode();
            if (!allowed) {
                return;
            }
        }
        int i3 = sequenceCounter + 119;
        sequenceIndex = i3 % 128;
        int i4 = i3 % 2;
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        sendActivityEvent(decodeString(127 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), (int[]) null, (String) null, "").intern(), activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int i = sequenceCounter + 1;
        sequenceIndex = i % 128;
        int i2 = i % 2;
        // Sends a stopped event only when the activity is allowed.
        if ((BridgeContext.isActivityAllowed(activity, this.events) ? 96 : 5) != 5) {
            int i3 = sequenceIndex + 3;
            sequenceCounter = i3 % 128;
            sendActivityEvent((i3 % 2 != 0 ? decodeString(false, "", new int[0]) : decodeString(true, "", new int[0])).intern(), activity);
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int i = sequenceCounter + 87;
        sequenceIndex = i % 128;
        int i2 = i % 2;
        // Sends a started event only when the activity is allowed.
        if (BridgeContext.isActivityAllowed(activity, this.events)) {
            int i3 = sequenceIndex + 101;
            sequenceCounter = i3 % 128;
            sendActivityEvent(decodeString(i3 % 2 != 0 ? Color.argb(0, 0, 1, 1) * 8 : Color.argb(0, 0, 0, 0) + 127, (int[]) null, (String) null, "").intern(), activity);
        }
    }

    /**
     * No allow check here, so every foreground callback reaches the bridge.
     */
    @Override
    public final void onActivityForeground(Activity activity) {
        int i = sequenceIndex + 117;
        sequenceCounter = i % 128;
        sendActivityEvent((i % 2 != 0 ? decodeString(true, "", new int[0]) : decodeString(true, "", new int[0])).intern(), activity);
    }

    /**
     * No allow check here either, so every background callback is sent.
     */
    @Override
    public final void onActivityBackground(Activity activity) {
        int i = sequenceIndex + 77;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        sendActivityEvent(decodeString(127 - (ViewConfiguration.getLongPressTimeout() >> 16), (int[]) null, (String) null, "").intern(), activity);
        int i3 = sequenceIndex + 117;
        sequenceCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Works like onActivityCreated: an allow check, then the activity and the Bundle sent
     * together.
     */
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        int i2 = sequenceIndex + 125;
        sequenceCounter = i2 % 128;
        if (i2 % 2 == 0) {
            if (!BridgeContext.isActivityAllowed(activity, this.events)) {
                return;
            }
        } else {
            boolean allowed = BridgeContext.isActivityAllowed(activity, this.events);
            ((BridgeContext$9) null).superHashCode();
            if (!allowed) {
                return;
            }
        }
        int i = sequenceCounter + 115;
        sequenceIndex = i % 128;
        sendBundleEvent((i % 2 != 0 ? decodeString(false, "", new int[0]) : decodeString(true, "", new int[0])).intern(), activity, bundle);
    }

    /**
     * Wraps the single activity in an immutable one-element list before sending.
     */
    private void sendActivityEvent(String str, Activity activity) {
        int i = sequenceCounter + 35;
        sequenceIndex = i % 128;
        i %= 2;
        sendEvent(str, Collections.singletonList(activity));
        int i2 = sequenceIndex + 109;
        sequenceCounter = i2 % 128;
        int i3;
        if (i2 % 2 != 0) {
            i3 = 10;
        } else {
            i3 = 58;
        }
        if (i3 != 58) {
            int length = ((Object[]) null).length;
        }
    }

    private void sendBundleEvent(String str, Activity activity, Bundle bundle) {
        int i = sequenceCounter + 81;
        sequenceIndex = i % 128;
        i %= 2;
        sendEvent(str, Arrays.asList(new Object[]{activity, bundle}));
        int i2 = sequenceCounter + 15;
        sequenceIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Sends with the flag true on the calling thread, then schedules the flag-false copy. Both
     * sends share the same list object.
     */
    private void sendEvent(String str, List<Object> list) {
        sendEventWithFlag(str, true, list);
        Scheduler.schedule(new BridgeContext$9$3(this, str, list));
        int i = sequenceIndex + 53;
        sequenceCounter = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Adds the shared prefix to every name and always passes false as the third dispatch argument.
     */
    private void sendEventWithFlag(String str, boolean z, List<Object> list) {
        this.bridge.dispatchEvent(decodeString((ViewConfiguration.getKeyRepeatDelay() >> 16) + 127, (int[]) null, (String) null, "").intern() + str, z, false, list);
        int i = sequenceCounter + 117;
        sequenceIndex = i % 128;
        if (i % 2 == 0) {
            ((BridgeContext$9) null).superHashCode();
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

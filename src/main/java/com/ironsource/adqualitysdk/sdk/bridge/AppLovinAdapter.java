/*
 * Describes the AppLovin SDK to the bridge through AdInfo. Its strings are slices of the static
 * encodedData table, decoded by decodeString from a length, a mask char and a start offset, each a
 * constant adjusted by a platform call. getSdkClass returns AppLovinSdk, getConfig pairs two
 * slices, and getFactory wraps a slice in an AppLovinNetworkAdapter. Getters also update the
 * shared static phase and sequence fields modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinAdapter implements AdInfo {
    private static int phase = 1;
    private static int sequence;
    /**
     * decodeString reads indices offset through offset + length - 1 of this table, so every slice
     * a caller asks for must lie inside it or an ArrayIndexOutOfBoundsException is thrown.
     */
    private static char[] encodedData = new char[]{};
    private static long decodeKey = -1312698700593119529L;

    @Override
    public final String getName() {
        int step = sequence + 63;
        phase = step % 128;
        int parity = step % 2;
        int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 28;
        char mask = (char) (29676 - View.MeasureSpec.getSize(0));
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // The offset is the sign of the scroll friction (1, 0 or -1) minus 1, so a positive
        // friction gives offset 0 and a zero friction gives -1.
        String name = decodeString(length, mask, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1).intern();
        int next = phase + 51;
        sequence = next % 128;
        if (next % 2 == 0) {
            return name;
        }
        int quotient = 40 / 0;
        return name;
    }

    @Override
    public final Class getSdkClass() {
        // phase is read once into current, so both step values come from the same snapshot even
        // though sequence is written twice.
        int current = phase;
        int step = current + 35;
        sequence = step % 128;
        int parity = step % 2;
        int next = current + 33;
        sequence = next % 128;
        if (next % 2 == 0) {
            return AppLovinSdk.class;
        }
        ((AppLovinAdapter) null).baseHashCode();
        return AppLovinSdk.class;
    }

    @Override
    public final AdapterTypes.StringPair getConfig() {
        // Shift binds looser than +, so the mask term is (priority + 20) >> 6; for Android thread
        // priorities in -20..19 that sum is 0..39 and the shift yields 0.
        AdapterTypes.StringPair stringPair = new AdapterTypes.StringPair(decodeString(19 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                (char) (53066 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 28).intern(),
                decodeString(View.MeasureSpec.getMode(0) + 3, (char) (24636 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                        46 - (byte) KeyEvent.getModifierMetaStateMask()).intern());
        int step = phase + 59;
        sequence = step % 128;
        int parity = step % 2;
        return stringPair;
    }

    @Override
    public final NetworkAdapter getFactory() {
        AppLovinNetworkAdapter networkAdapter = new AppLovinNetworkAdapter(decodeString(8 - (ViewConfiguration.getTapTimeout() >> 16),
                (char) (TextUtils.lastIndexOf("", '0', 0) + 1), (ViewConfiguration.getKeyRepeatDelay() >> 16) + 50)
                .intern());
        int step = phase + 21;
        sequence = step % 128;
        int parity = step % 2;
        return networkAdapter;
    }

    @Override
    public final String getVersion() {
        int step = sequence + 79;
        phase = step % 128;
        int parity = step % 2;
        int tapTimeout = 8 - (ViewConfiguration.getTapTimeout() >> 16);
        // Same precedence as in getConfig: the priority plus 20 is shifted right by 6 before the
        // char cast.
        char threadPriority = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // The offset is 49 minus the sign of the packed child position: a zero position gives 49,
        // a positive one 48 and a negative one 50.
        String version = decodeString(tapTimeout, threadPriority, 49 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern();
        int next = sequence + 45;
        phase = next % 128;
        int nextParity = next % 2;
        return version;
    }

    // XOR-decodes a slice of the encoded table starting at the given offset
    private static String decodeString(int length, char mask, int offset) {
        String decoded;
        synchronized (TableDecodeState.decodeLock) {
            // The output length comes from the argument, not from the table, so a negative length
            // throws NegativeArraySizeException here.
            char[] result = new char[length];
            TableDecodeState.counter = 0;
            while (TableDecodeState.counter < length) {
                // Char i is encodedData[offset + i] ^ (i * decodeKey) ^ mask, cut to 16 bits; the
                // lock guards TableDecodeState.counter, which serves as the shared loop index.
                result[TableDecodeState.counter] = (char) (int) (encodedData[TableDecodeState.counter + offset] ^ TableDecodeState.counter * decodeKey ^ mask);
                TableDecodeState.counter++;
            }
            decoded = new String(result);
        }
        return decoded;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}

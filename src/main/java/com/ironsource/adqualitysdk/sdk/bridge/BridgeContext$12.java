/*
 * Turns WebView callbacks into bridge events. Each on* override casts its untyped arguments to
 * WebView and Activity and forwards to one handle* method. Each handle* method picks an event
 * suffix and calls the private dispatchEvent, which adds a common prefix and hands the name, the
 * isDirect flag and a four-element argument list to BridgeContext.dispatchEvent. The on* to
 * handle* pairing does not follow the names, so check it before changing either side. Event names
 * come from decodeString, which rebuilds text from a static table under a shared lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Arrays;

import org.json.JSONObject;

final class BridgeContext$12 extends WebViewEventHandler {
    private BridgeContext bridge;
    /**
     * Passed as the second argument of the only BridgeContext.dispatchEvent call this handler
     * makes; the third argument there is always false.
     */
    private boolean isDirect;

    private static int sequenceCounter = 0;
    private static int sequenceIndex = 1;

    private static char[] decodeTable = {};

    BridgeContext$12(BridgeContext bridgeContext, boolean z) {
        this.bridge = bridgeContext;
        this.isDirect = z;
    }

    /**
     * Forwards to handleError, not to a page-started handler; an argument of the wrong type throws
     * ClassCastException at the cast.
     */
    @Override
    public final void onPageStarted(JSONObject jSONObject, Object obj, Object obj2) {
        int i = sequenceCounter + 35;
        sequenceIndex = i % 128;
        int i2 = i % 2;
        handleError(jSONObject, (WebView) obj, (Activity) obj2);
        int i3 = sequenceIndex + 5;
        sequenceCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Forwards to handleLoad.
     */
    @Override
    public final void onPageFinished(JSONObject jSONObject, Object obj, Object obj2) {
        int i = sequenceIndex + 73;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        handleLoad(jSONObject, (WebView) obj, (Activity) obj2);
        int i3 = sequenceIndex + 105;
        sequenceCounter = i3 % 128;
        if (i3 % 2 != 0) {
            ((BridgeContext$12) null).superHashCode();
        }
    }

    /**
     * Forwards to handlePageStarted.
     */
    @Override
    public final void onError(JSONObject jSONObject, Object obj, Object obj2) {
        int i = sequenceIndex + 117;
        sequenceCounter = i % 128;
        boolean z = i % 2 != 0;
        handlePageStarted(jSONObject, (WebView) obj, (Activity) obj2);
        if (z) {
            int length = ((Object[]) null).length;
        }
        int i2 = sequenceCounter + 77;
        sequenceIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Forwards to handleEvent, keeping obj2 as the event's third list element.
     */
    @Override
    public final void onReceivedError(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i = sequenceIndex + 51;
        sequenceCounter = i % 128;
        boolean z = i % 2 != 0;
        handleEvent(jSONObject, (WebView) obj, obj2, (Activity) obj3);
        if (z) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Forwards to handleDismiss.
     */
    @Override
    public final void onHidden(JSONObject jSONObject, Object obj, Object obj2) {
        int i = sequenceIndex + 69;
        sequenceCounter = i % 128;
        boolean z = i % 2 != 0;
        handleDismiss(jSONObject, (WebView) obj, (Activity) obj2);
        if (z) {
            ((BridgeContext$12) null).superHashCode();
        }
    }

    /**
     * Forwards to handlePageStartedWithData, the only pairing in this class whose names match.
     */
    @Override
    public final void onPageStartedWithData(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i = sequenceCounter + 47;
        sequenceIndex = i % 128;
        int i2 = i % 2;
        handlePageStartedWithData(jSONObject, (WebView) obj, obj2, (Activity) obj3);
        int i3 = sequenceCounter + 119;
        sequenceIndex = i3 % 128;
        if (i3 % 2 != 0) {
            ((BridgeContext$12) null).superHashCode();
        }
    }

    /**
     * Forwards to handlePageFinished.
     */
    @Override
    public final void onDismiss(JSONObject jSONObject, Object obj, Object obj2) {
        int i = sequenceIndex + 71;
        sequenceCounter = i % 128;
        i = i % 2 == 0 ? 15 : 63;
        handlePageFinished(jSONObject, (WebView) obj, (Activity) obj2);
        if (i == 63) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Forwards to handlePageFinishedWithData, with obj2 as the extra data.
     */
    @Override
    public final void onShow(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i = sequenceCounter + 67;
        sequenceIndex = i % 128;
        i %= 2;
        handlePageFinishedWithData(jSONObject, (WebView) obj, obj2, (Activity) obj3);
        int i2 = sequenceIndex + 97;
        sequenceCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Three-argument handlers pass null as the third list element, so receivers always get four
     * elements in this order: JSON, WebView, extra data or null, Activity.
     */
    @Override
    public final void handlePageStarted(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = sequenceCounter + 45;
        sequenceIndex = i % 128;
        i %= 2;
        dispatchEvent((i == 0 ? decodeString(true, "", new int[0]) : decodeString(false, "", new int[0])).intern(), jSONObject, webView, null, activity);
    }

    @Override
    public final void handlePageFinished(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = sequenceIndex + 69;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        dispatchEvent(decodeString(false, "", new int[0]).intern(), jSONObject, webView, null, activity);
        int i3 = sequenceCounter + 93;
        sequenceIndex = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void handleEvent(JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        int i = sequenceCounter + 13;
        sequenceIndex = i % 128;
        int i2 = i % 2;
        dispatchEvent(decodeString(false, "", new int[0]).intern(), jSONObject, webView, obj, activity);
        int i3 = sequenceIndex + 3;
        sequenceCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final void handleError(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = sequenceIndex + 123;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        dispatchEvent(decodeString(false, "", new int[0]).intern(), jSONObject, webView, null, activity);
        int i3 = sequenceIndex + 29;
        sequenceCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void handlePageFinishedWithData(JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        int i = sequenceIndex + 31;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        dispatchEvent((i2 == 0 ? decodeString(true, null, new int[0]) : decodeString(true, null, new int[0])).intern(), jSONObject, webView, obj, activity);
    }

    @Override
    public final void handleDismiss(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = sequenceIndex + 33;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        dispatchEvent(decodeString(false, "", new int[0]).intern(), jSONObject, webView, null, activity);
        int i3 = sequenceCounter + 61;
        sequenceIndex = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void handleLoad(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = sequenceIndex + 29;
        sequenceCounter = i % 128;
        int i2 = i % 2;
        dispatchEvent(decodeString(true, null, new int[0]).intern(), jSONObject, webView, null, activity);
        int i3 = sequenceIndex + 3;
        sequenceCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 31 / 0;
        }
    }

    @Override
    public final void handlePageStartedWithData(JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        int i = sequenceCounter + 7;
        sequenceIndex = i % 128;
        dispatchEvent((i % 2 == 0 ? decodeString(false, "", new int[0]) : decodeString(true, "", new int[0])).intern(), jSONObject, webView, obj, activity);
        int i2 = sequenceIndex + 17;
        sequenceCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Builds the final event name as a shared prefix plus the suffix and packs the arguments in a
     * fixed order. Arrays.asList keeps null entries, so positions stay stable for the receiver.
     */
    private void dispatchEvent(String str, JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        this.bridge.dispatchEvent(decodeString(true, "", new int[0]).intern() + str, this.isDirect, false, Arrays.asList(new Object[]{jSONObject, webView, obj, activity}));
        int i = sequenceCounter + 11;
        sequenceIndex = i % 128;
        int i2 = i % 2;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(boolean z, String str, int[] iArr) {
        // iArr must hold at least four values: a start offset into decodeTable, a length, an
        // amount subtracted from every char, and a rotation count. The steps below run in a fixed
        // order, and each one works on the previous step's output.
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
                // When str is given, its bytes act as one bit per char: each output is the table
                // char doubled, plus the bit, minus the previous output. With table chars 3 and 5
                // and bits 1 and 0, the outputs are 3*2+1-0=7 and then 5*2+0-7=3.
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
                // Rotates left by i4 positions. With length 5 and i4 2, abcde becomes cdeab,
                // because the first two chars move to the end.
                if (i4 > 0) {
                    char[] cArr6 = new char[i2];
                    System.arraycopy(cArr3, 0, cArr6, 0, i2);
                    int i5 = i2 - i4;
                    System.arraycopy(cArr6, 0, cArr3, i5, i4);
                    System.arraycopy(cArr6, i4, cArr3, 0, i5);
                }
                // When z is true, the whole array is reversed.
                if (z) {
                    char[] cArr7 = new char[i2];
                    ShiftCipherState.index = 0;
                    while (ShiftCipherState.index < i2) {
                        cArr7[ShiftCipherState.index] = cArr3[(i2 - ShiftCipherState.index) - 1];
                        ShiftCipherState.index++;
                    }
                    cArr3 = cArr7;
                }
                // The test reads i3, which holds the same value as iArr[2], the amount subtracted
                // from each char.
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
            // Exceptions from getBytes or from array indexing are rethrown as they are.
            throw sneakyThrow(t);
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

/*
 * Adapts a script-side function into a WebViewProvider. findWebViews passes its single argument to
 * the function together with the bridge's scope and the bridge itself, waits on the result with
 * get(), and casts it to a list of WebViews. A failure anywhere in that call is caught, logged
 * with this provider's name, and turned into a null result. The private decodeString helper builds
 * the log text from a static character table, sharing its loop state with other decoders through a
 * common lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;

final class BridgeContext$1 implements WebViewProvider {
    /**
     * Supplies the scope passed as the function's first argument, and is itself passed as the
     * second.
     */
    private BridgeContext bridge;
    private Function function;
    /**
     * Appended to the logged error message so a failed lookup shows which provider it came from.
     */
    private String name;

    private static int sequenceCounter = 0;
    private static int sequenceIndex = 1;
    private static boolean sequenceFlag = true;

    /**
     * Subtracted from every table value that decodeString reads.
     */
    private static int decodeSeed = 171;

    private static boolean decodeFlag = true;

    BridgeContext$1(BridgeContext bridgeContext, Function function, String str) {
        this.bridge = bridgeContext;
        this.function = function;
        this.name = str;
    }

    @Override
    public final List<WebView> findWebViews(Object obj) {
        int i = sequenceCounter + 123;
        sequenceIndex = i % 128;
        boolean z = i % 2 != 0;
        try {
            if (z) {
                // The argument is wrapped in a one-element list because the function takes its
                // arguments as a list. The value from get() is cast without checking element
                // types, so a list holding other objects only fails later, when a caller reads an
                // element as a WebView.
                return (List) this.function.invoke(this.bridge.scope, this.bridge, Collections.singletonList(obj)).get();
            }
            List list = (List) this.function.invoke(this.bridge.scope, this.bridge, Collections.singletonList(obj)).get();
            ((BridgeContext$1) null).superHashCode();
            return list;
        } catch (Exception e) {
            // Catches any Exception, including a ClassCastException from the cast, and logs a tag
            // and a message ending in this provider's name. It then returns null, so callers must
            // handle a null list.
            SdkLogger.logError(decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 127, (int[]) null, (String) null, "").intern(), decodeString(127 - KeyEvent.getDeadChar(0, 0), (int[]) null, (String) null, "").intern() + this.name);
            return null;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(int i, int[] iArr, String str, String str2) {
        try {
            byte[] bytes = str2 != null ? str2.getBytes("") : null;
            char[] charArray = str != null ? str.toCharArray() : null;
            // TableCipherState.index and length are static and shared, so this lock stops decodes
            // on different threads from overwriting each other's loop position.
            synchronized (TableCipherState.lock) {
                char[] cArr = decodeTable;
                int i2 = decodeSeed;
                // Static flags pick the source: the bytes of str2, the chars of str, or iArr. Each
                // output char reads the source back to front and uses it as a table index, after
                // adding i for bytes or subtracting i otherwise, then lowers it by decodeSeed. For
                // a three-element source, output 0 reads element 2 and output 2 reads element 0.
                if (sequenceFlag) {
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
            // Checked exceptions, such as UnsupportedEncodingException from getBytes, leave
            // through sneakyThrow unchanged, so the method declares none.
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

    private static char[] decodeTable = {};
}

package com.ironsource.adqualitysdk.sdk.bridge;

public final class UndefinedValue extends ValueBase
{
    private static int counter = 0;
    private static int index = 1;
    private static char[] charTable;
    
    static {
        UndefinedValue.charTable = new char[] { '0', 'f', 'S', 'N', 'j', 'k' };
    }
    
    @Override
    public final EvalResult evaluateValue(final CallRequest callRequest, final BridgeContext bridgeContext) {
        final EvalResult evalResult = new EvalResult(null);
        evalResult.reset();
        final int n = UndefinedValue.counter + 43;
        UndefinedValue.index = n % 128;
        final int n2 = n % 2;
        return evalResult;
    }
    
    @Override
    public final String toString() {
        final int n = UndefinedValue.index + 103;
        UndefinedValue.counter = n % 128;
        final int n2 = n % 2;
        final String intern = decodeText(false, "\u0001\0\0\u0001\0\u0001", new int[] { 0, 6, 0, 3 }).intern();
        final int n3 = UndefinedValue.counter + 93;
        UndefinedValue.index = n3 % 128;
        if (!(n3 % 2 == 0)) {
            return intern;
        }
        try {
            final int length = ((Object[]) null).length;
            return intern;
        }
        catch (Throwable t) {
            throw t;
        }
    }
    
    // Decodes an obfuscated string constant from the char table using bit flags, rotation, reversal and offset.
    private static String decodeText(final boolean b, final String s, final int[] array) {
        try {
            final byte[] bytes = (byte[]) (s != null ? s.getBytes("ISO-8859-1") : s);
            synchronized (DecodeState3.lock) {
                final int n = array[0];
                final int n2 = array[1];
                final int n3 = array[2];
                final int n4 = array[3];
                final char[] value = UndefinedValue.charTable;
                char[] array3 = new char[n2];
                System.arraycopy(value, n, array3, 0, n2);
                if (bytes != null) {
                    final char[] array6 = new char[n2];
                    DecodeState3.index = 0;
                    char c = '\0';
                    while (DecodeState3.index < n2) {
                        if (bytes[DecodeState3.index] == 1) {
                            array6[DecodeState3.index] = (char)((array3[DecodeState3.index] << 1) + 1 - c);
                        }
                        else {
                            array6[DecodeState3.index] = (char)((array3[DecodeState3.index] << 1) - c);
                        }
                        c = array6[DecodeState3.index];
                        ++DecodeState3.index;
                    }
                    array3 = array6;
                }
                if (n4 > 0) {
                    final char[] array8 = new char[n2];
                    System.arraycopy(array3, 0, array8, 0, n2);
                    final int rest = n2 - n4;
                    System.arraycopy(array8, 0, array3, rest, n4);
                    System.arraycopy(array8, n4, array3, 0, rest);
                }
                if (b) {
                    final char[] array9 = new char[n2];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < n2) {
                        array9[DecodeState3.index] = array3[n2 - DecodeState3.index - 1];
                        ++DecodeState3.index;
                    }
                    array3 = array9;
                }
                if (n3 > 0) {
                    DecodeState3.index = 0;
                    while (DecodeState3.index < n2) {
                        array3[DecodeState3.index] = (char) (array3[DecodeState3.index] - array[2]);
                        ++DecodeState3.index;
                    }
                }
                return new String(array3);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Collects the settings for one request: a list of names, a mode, a RequestConfig.Builder and an
 * ArgumentMatcher, with resolve passing the names and mode to the builder to produce a
 * RequestConfig. Dispatcher fills a CallBuilder through name-keyed invoke calls. Each recognised
 * name sets one option on the request builder or on the matcher builder and returns the dispatcher
 * so calls can be chained, and one name finishes by building the matcher and returning the
 * CallBuilder. Names are compared against strings produced at run time by two private decoders
 * that serialise on shared locks.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

public class CallBuilder {

    /**
     * names, builder and mode are set only by the Dispatcher constructor; matcher is set only by
     * Dispatcher.finish.
     */
    private List<String> names;
    private RequestConfig.Builder builder;
    private int mode;
    private ArgumentMatcher matcher;

    /**
     * Can be called as soon as the dispatcher is constructed; the RequestConfig reflects whatever
     * options invoke has set on the builder so far.
     */
    public final RequestConfig resolve(RequestSource result) {
        return builder.build(result, names, mode);
    }

    /**
     * Returns null until the dispatcher's finishing call has built the matcher.
     */
    public final ArgumentMatcher getMatcher() {
        return matcher;
    }

    public static final class Dispatcher extends ArgumentReader implements Invokable {

        /**
         * flowCounter and flowCheck are static, so every Dispatcher updates the same pair; each
         * update takes % 128 of a non-negative sum, keeping both in 0..127.
         */
        private static int flowCounter = 1;
        /**
         * Used by decodeMasked both as the key passed to XorDecoder.prepare and as the
         * per-position multiplier in its loop.
         */
        private static long decodeKey = -4335664465902419474L;
        private static int flowCheck;
        /**
         * decodePacked copies its working characters out of this table, using the start and length
         * taken from its params.
         */
        private static char[] decodeTable = {};
        /**
         * Each Dispatcher owns exactly one CallBuilder and fills it in place, so building a second
         * CallBuilder needs a new Dispatcher.
         */
        private CallBuilder result = new CallBuilder();
        private ArgumentMatcher.Builder matchBuilder;

        /**
         * names and mode are stored as given; only the request builder and the matcher builder are
         * created here.
         */
        public Dispatcher(List<String> names, int mode) {
            result.builder = new RequestConfig.Builder();
            result.names = names;
            result.mode = mode;
            matchBuilder = new ArgumentMatcher.Builder();
        }

        /**
         * Stores the built matcher into the CallBuilder, after which getMatcher no longer returns
         * null.
         */
        private CallBuilder finish() {
            int next = flowCounter + 125;
            flowCheck = next % 128;
            int parity = next % 2;
            result.matcher = matchBuilder.build();
            CallBuilder built = result;
            int after = flowCheck + 115;
            flowCounter = after % 128;
            if ((after % 2 == 0 ? 74 : 28) != 28) {
                try {
                    int length = ((Object[]) null).length;
                    return built;
                } catch (Throwable thrown) {
                    throw thrown;
                }
            }
            return built;
        }

        @Override
        public final Object invoke(String name, List<Object> arguments, CallContext context) {
            // Selection happens in two steps: the hash code picks a candidate case and the name
            // must then equal the decoded string for that case, so a name that only shares a hash
            // leaves caseIndex at -1 and invoke returns null.
            int hashCode = name.hashCode();
            int caseIndex = -1;
            switch (hashCode) {
                case -1930334554:
                    if (name.equals(decodePacked(true, "",
                            new int[]{}).intern())) {
                        // The counter updates inside these cases touch only flowCounter and
                        // flowCheck; caseIndex is set the same way whatever their values.
                        int next = flowCounter + 109;
                        flowCheck = next % 128;
                        int parity = next % 2;
                        caseIndex = 7;
                    }
                    break;
                case -1826216039:
                    if (name.equals(decodePacked(true, "", new int[]{})
                            .intern())) {
                        caseIndex = 12;
                    }
                    break;
                case -994397843:
                    if (name.equals(decodePacked(false,
                            "",
                            new int[]{}).intern())) {
                        int next = flowCheck + 59;
                        flowCounter = next % 128;
                        if ((next % 2 == 0 ? 61 : 76) != 76) {
                            caseIndex = 6;
                            break;
                        }
                        caseIndex = 6;
                    }
                    break;
                case -941967812:
                    // The second argument to decodeMasked is computed at each call site from a
                    // platform call and reaches XorDecoder.prepare as the offset.
                    if (name.equals(decodeMasked("",
                            -1 - ImageFormat.getBitsPerPixel(0)).intern())) {
                        caseIndex = 3;
                    }
                    break;
                case -770599694:
                    if (name.equals(decodeMasked("",
                            View.resolveSizeAndState(0, 0, 0)).intern())) {
                        caseIndex = 0;
                    }
                    break;
                case -235079533:
                    if (name.equals(decodePacked(false,
                            "",
                            new int[]{}).intern())) {
                        int next = flowCheck + 53;
                        flowCounter = next % 128;
                        caseIndex = 10;
                    }
                    break;
                case -213689933:
                    if (name.equals(decodeMasked("",
                            ViewConfiguration.getScrollBarSize() >> 8).intern())) {
                        int next = flowCounter + 65;
                        flowCheck = next % 128;
                        int parity = next % 2;
                        caseIndex = 5;
                    }
                    break;
                case 94094958:
                    if (name.equals(decodePacked(true, "", new int[]{}).intern())) {
                        caseIndex = 15;
                    }
                    break;
                case 841006591:
                    if (name.equals(decodePacked(true, null, new int[]{}).intern())) {
                        caseIndex = 8;
                    }
                    break;
                case 902024524:
                    if (name.equals(decodePacked(true, "",
                            new int[]{}).intern())) {
                        caseIndex = 13;
                    }
                    break;
                case 923334616:
                    if (name.equals(decodeMasked("",
                            View.combineMeasuredStates(0, 0)).intern())) {
                        int next = flowCounter + 79;
                        flowCheck = next % 128;
                        int parity = next % 2;
                        caseIndex = 14;
                    }
                    break;
                case 1080975014:
                    if (name.equals(decodePacked(false,
                            "",
                            new int[]{}).intern())) {
                        caseIndex = 9;
                    }
                    break;
                case 1083215325:
                    // A match yields 23, which skips the break and sets caseIndex to 11; a
                    // mismatch yields 47 and breaks with caseIndex still -1.
                    if ((name.equals(decodeMasked("",
                            ViewConfiguration.getTouchSlop() >> 8).intern()) ? 23 : 47) != 23) {
                        break;
                    }
                    caseIndex = 11;
                    break;
                case 1202614773:
                    {
                        // The sign of the float length is mapped to -1, 0 or 1 to form the int
                        // offset for decodeMasked.
                        float length = PointF.length(0.0F, 0.0F);
                        if (name.equals(decodeMasked("",
                                length > 0.0F ? 1 : length == 0.0F ? 0 : -1).intern())) {
                            caseIndex = 2;
                        }
                        break;
                    }
                case 1689765750:
                    // Same pattern as above: a match yields 42, which skips the break and selects
                    // case 4; any other name breaks with caseIndex at -1.
                    if ((name.equals(decodeMasked("",
                            TextUtils.indexOf("", "")).intern()) ? 42 : 94) != 42) {
                        break;
                    }
                    caseIndex = 4;
                    break;
                case 1766229249:
                    if (name.equals(decodeMasked("",
                            View.combineMeasuredStates(0, 0)).intern())) {
                        caseIndex = 1;
                    }
                    break;
                default:
                    break;
            }
            // Cases 0 to 10 each read argument 0 as an Integer or Boolean and pass it to one
            // RequestConfig.Builder setter, and returning this lets the caller chain another
            // invoke on the same dispatcher.
            switch (caseIndex) {
                case 0:
                    result.builder.setFirstLimit(getArgument(arguments, 0, Integer.class));
                    return this;
                case 1:
                    result.builder.setSecondLimit(getArgument(arguments, 0, Integer.class));
                    return this;
                case 2:
                    result.builder.setFirstFlag(getArgument(arguments, 0, Boolean.class));
                    return this;
                case 3:
                    result.builder.setLevelLimit(getArgument(arguments, 0, Integer.class));
                    return this;
                case 4:
                    result.builder.setSizeLimit(getArgument(arguments, 0, Integer.class));
                    return this;
                case 5:
                    result.builder.setSecondFlag(getArgument(arguments, 0, Boolean.class));
                    return this;
                case 6:
                    result.builder.setCountLimit(getArgument(arguments, 0, Integer.class));
                    return this;
                case 7:
                    result.builder.setThirdFlag(getArgument(arguments, 0, Boolean.class));
                    return this;
                case 8:
                    result.builder.setDepthLimit(getArgument(arguments, 0, Integer.class));
                    return this;
                case 9:
                    result.builder.setFourthFlag(getArgument(arguments, 0, Boolean.class));
                    return this;
                case 10:
                    result.builder.setEnabled(getArgument(arguments, 0, Boolean.class));
                    return this;
                case 11:
                    // Cases 11, 12 and 13 all overwrite the matcher's single typeCheck, so
                    // whichever runs last before the finishing call decides the test.
                    matchBuilder.whereAssignable(getArgument(arguments, 0, Class.class));
                    return this;
                case 12:
                    matchBuilder.whereExactly(getArgument(arguments, 0, Class.class));
                    return this;
                case 13:
                    {
                        matchBuilder.whereInstance(getArgument(arguments, 0, Class.class));
                        int next = flowCounter + 71;
                        flowCheck = next % 128;
                        if (next % 2 != 0) {
                            try {
                                int unused = 48 / 0;
                                return this;
                            } catch (Throwable thrown) {
                                throw thrown;
                            }
                        }
                        return this;
                    }
                case 14:
                    {
                        // The same Function instance goes to the matcher as its handler and to the
                        // request builder as its extra value.
                        Function function = getArgument(arguments, 0, Function.class);
                        matchBuilder.handledBy(function);
                        result.builder.setExtra(function);
                        return this;
                    }
                case 15:
                    // Ends the chain by returning the CallBuilder itself, with its matcher now
                    // built, rather than the dispatcher.
                    return finish();
                default:
                    // Names that are not recognised give null instead of an exception.
                    return null;
            }
        }

        // Decodes an obfuscated string literal with the rolling XOR key.
        private static String decodeMasked(String encoded, int offset) {
            // The char array is handed to XorDecoder.prepare, whose buffer is the one the loop
            // below rewrites.
            char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            String decoded;
            // XorDecoder.index and XorDecoder.position are static, so the lock keeps concurrent
            // decodes from sharing loop state.
            synchronized (XorDecoder.lock) {
                char[] buffer = XorDecoder.prepare(decodeKey, chars, offset);
                // The first four chars of the buffer serve as a key block: from index 4 on, each
                // char is XORed with buffer[index % 4] and with (index - 4) * decodeKey, truncated
                // to a char; e.g. index 5 uses key char 1 and multiplier 1.
                XorDecoder.index = 4;
                while (XorDecoder.index < buffer.length) {
                    XorDecoder.position = XorDecoder.index - 4;
                    buffer[XorDecoder.index] = (char) (int) (buffer[XorDecoder.index] ^ buffer[XorDecoder.index % 4] ^ XorDecoder.position * decodeKey);
                    XorDecoder.index++;
                }
                // Drops the four key chars, so the result is four chars shorter than the prepared
                // buffer.
                decoded = new String(buffer, 4, buffer.length - 4);
            }
            return decoded;
        }

        // Decodes an obfuscated string literal from the shared character table.
        private static String decodePacked(boolean reverse, String mask, int[] params) {
            // params holds start, length, shift and rotation in that order; the chars table[start]
            // to table[start + length - 1] are copied and then transformed in a fixed order: bit
            // unpacking when a mask is given, left rotation, optional reversal, then subtraction
            // of shift.
            try {
                byte[] bits = (byte[]) (mask != null ? mask.getBytes("") : mask);
                String decoded;
                // ShiftDecoder.index is static and reused by every loop below, so the whole
                // transformation runs under ShiftDecoder.lock.
                synchronized (ShiftDecoder.lock) {
                    int start = params[0];
                    int length = params[1];
                    int shift = params[2];
                    int rotation = params[3];
                    char[] table = Dispatcher.decodeTable;
                    char[] chars = new char[length];
                    System.arraycopy(table, start, chars, 0, length);
                    // Each unpacked char is the stored char doubled, plus one where the mask byte
                    // is 1, minus the previously produced char; e.g. stored 5 with bit 1 after a
                    // previous 3 gives 5 * 2 + 1 - 3 = 8. Each output depends on the one before,
                    // so the loop must run in order.
                    if (bits != null) {
                        char[] unpacked = new char[length];
                        ShiftDecoder.index = 0;
                        char previous = '\0';
                        while (ShiftDecoder.index < length) {
                            if (bits[ShiftDecoder.index] == 1) {
                                unpacked[ShiftDecoder.index] = (char) ((chars[ShiftDecoder.index] << 1) + 1 - previous);
                            } else {
                                unpacked[ShiftDecoder.index] = (char) ((chars[ShiftDecoder.index] << 1) - previous);
                            }
                            previous = unpacked[ShiftDecoder.index];
                            ShiftDecoder.index++;
                        }
                        chars = unpacked;
                    }
                    // Rotates left by rotation places, moving the first rotation chars to the end;
                    // e.g. length 5 and rotation 2 turn ABCDE into CDEAB.
                    if (rotation > 0) {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                    if (reverse) {
                        char[] reversed = new char[length];
                        ShiftDecoder.index = 0;
                        while (ShiftDecoder.index < length) {
                            reversed[ShiftDecoder.index] = chars[length - ShiftDecoder.index - 1];
                            ShiftDecoder.index++;
                        }
                        chars = reversed;
                    }
                    // The same shift is subtracted from every char, with the result truncated to a
                    // char.
                    if (shift > 0) {
                        ShiftDecoder.index = 0;
                        while (ShiftDecoder.index < length) {
                            chars[ShiftDecoder.index] = (char) (chars[ShiftDecoder.index] - params[2]);
                            ShiftDecoder.index++;
                        }
                    }
                    decoded = new String(chars);
                }
                return decoded;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * The cast to the type variable T lets a checked Throwable leave a method that declares
         * none; the RuntimeException return type only lets callers write throw sneakyThrow(...),
         * since the method never returns normally.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Collects options for a field search: a type, a modifier mask, a recursive flag, excluded and
 * included type lists and a limit, plus inherited SearchOptions state that the builder writes
 * directly. The nested builder changes its one FieldFilter only through invoke, which turns a
 * string method name into a call to a private setter. Each setter returns the builder, so calls
 * chain. build hands out that same instance, not a copy, so later invocations keep changing a
 * filter that has already been returned.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class FieldFilter extends SearchOptions {

    private Class type;
    private boolean recursive;
    private List<Class> excludedTypes;
    private List<Class> includedTypes;
    private int modifiers;
    private int limit;

    /**
     * excludedTypes must exist before reset runs, because reset clears it rather than replacing
     * it.
     */
    public FieldFilter() {
        this.excludedTypes = new ArrayList<Class>();
        reset();
    }

    @Override
    protected final void reset() {
        // The parent state is reset first, then this class's defaults are applied over it.
        super.reset();
        this.type = null;
        this.modifiers = 0;
        // These are the reset values: recursive is true, no excluded types, includedTypes null
        // rather than an empty list, and limit -1.
        this.recursive = true;
        this.excludedTypes.clear();
        this.includedTypes = null;
        this.limit = -1;
    }

    public final Class getType() {
        return type;
    }

    public final int getModifiers() {
        return modifiers;
    }

    public final boolean isRecursive() {
        return recursive;
    }

    /**
     * Returns the live list, so a caller that adds to it changes the filter itself.
     */
    public final List<Class> getExcludedTypes() {
        return excludedTypes;
    }

    /**
     * Null after construction or reset until setIncludedTypes stores a list.
     */
    public final List<Class> getIncludedTypes() {
        return includedTypes;
    }

    public final int getLimit() {
        return limit;
    }

    /**
     * Builder whose only public entry point is invoke, so every option is set by name through the
     * dispatch table.
     */
    public static final class FieldFilterBuilder extends SearchOptions.OptionsBuilder implements Invokable {

        /**
         * Subtracted from each character looked up in charTable by decryptByTable.
         */
        private static int tableOffset = 48;
        /**
         * Together with decodeFromChars, selects which input decryptByTable reads: bytes first,
         * then chars, and otherwise the int array.
         */
        private static boolean decodeFromBytes = true;
        private static boolean decodeFromChars = true;
        private static char[] charTable = {};
        private static char[] spanTable = {};

        /**
         * The single filter this builder mutates and returns from build; it is never replaced.
         */
        private FieldFilter filter;

        public FieldFilterBuilder() {
            this.filter = new FieldFilter();
        }

        private FieldFilterBuilder setType(Class type) {
            filter.type = type;
            return this;
        }

        private FieldFilterBuilder setModifiers(int mask) {
            filter.modifiers = mask;
            return this;
        }

        private FieldFilterBuilder setRecursive(boolean recursive) {
            filter.recursive = recursive;
            return this;
        }

        /**
         * ORs into requiredModifiers, so repeated calls accumulate bits rather than overwrite
         * them.
         */
        private FieldFilterBuilder addFlags(int mask) {
            filter.requiredModifiers |= mask;
            return this;
        }

        private FieldFilterBuilder addMaskFlags(int mask) {
            filter.excludedModifiers |= mask;
            return this;
        }

        /**
         * Superclass searching and its depth are always written together, so one call can turn
         * searching off and set the depth in the same step.
         */
        private FieldFilterBuilder setFlagAndCount(boolean flag, int count) {
            filter.searchSuperclasses = flag;
            filter.superclassDepth = count;
            return this;
        }

        private FieldFilterBuilder addExcludedType(Class type) {
            filter.excludedTypes.add(type);
            return this;
        }

        /**
         * Stores the caller's list by reference, so later edits to that list show up in the
         * filter.
         */
        private FieldFilterBuilder setIncludedTypes(List<Class> types) {
            filter.includedTypes = types;
            return this;
        }

        private FieldFilterBuilder setLimit(int limit) {
            filter.limit = limit;
            return this;
        }

        private FieldFilterBuilder resetFilter() {
            filter.reset();
            return this;
        }

        private FieldFilter build() {
            return filter;
        }

        @Override
        public final Object invoke(String method, List<Object> params, CallContext context) {
            while (true) {
                // Method names are stored encrypted: match by hash first, then by the decrypted name.
                int index;
                switch (method.hashCode()) {
                    case -2020212392:
                        index = method.equals(decryptByTable((KeyEvent.getMaxKeyCode() >> 16) + 127, null, null,
                                "").intern()) ? 8 : -1;
                        break;
                    case -600792781:
                        index = method.equals(decryptByTable(127 - Color.argb(0, 0, 0, 0), null, null,
                                "").intern()) ? 3 : -1;
                        break;
                    case 94094958: {
                        // The thread time is reduced to -1, 0 or 1 before being added to 126; for
                        // example, a time of 5 gives 1 and a key of 127.
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        index = method.equals(decryptByTable((threadTime < -1L ? -1
                                : threadTime == -1L ? 0 : 1) + 126, null, null,
                                "").intern()) ? 10 : -1;
                        break;
                    }
                    case 108404047:
                        index = method.equals(decryptBySpan(true, "", new int[]{}).intern()) ? 9 : -1;
                        break;
                    case 132643084:
                        index = method.equals(decryptBySpan(true, "", new int[]{}).intern()) ? 2 : -1;
                        break;
                    case 200590504:
                        index = method.equals(decryptByTable(126 - ImageFormat.getBitsPerPixel(0), null, null,
                                "").intern()) ? 4 : -1;
                        break;
                    case 387034026:
                        index = method.equals(decryptBySpan(false, "", new int[]{}).intern()) ? 7 : -1;
                        break;
                    case 391966482:
                        index = method.equals(decryptByTable(127 - Color.argb(0, 0, 0, 0), null, null,
                                "").intern()) ? 5 : -1;
                        break;
                    case 393987200:
                        index = method.equals(decryptByTable(127 - KeyEvent.getDeadChar(0, 0), null, null,
                                "").intern()) ? 0 : -1;
                        break;
                    case 1423210564:
                        index = method.equals(decryptByTable(126 - TextUtils.indexOf("", '0', 0), null, null,
                                "").intern()) ? 6 : -1;
                        break;
                    case 1773646829:
                        index = method.equals(decryptByTable(127 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), null, null,
                                "").intern()) ? 1 : -1;
                        break;
                    default:
                        index = -1;
                        break;
                }
                // Index values are only labels linking the hash cases above to the setters below.
                // Every setter returns the builder, except build, which returns the filter.
                switch (index) {
                    case 0:
                        return setType(getArgument(params, 0, Class.class));
                    case 1:
                        return setIncludedTypes(getArgument(params, 0, List.class));
                    case 2:
                        // The Integer argument is unboxed into an int parameter, so a null
                        // argument throws NullPointerException here.
                        return setLimit(getArgument(params, 0, Integer.class));
                    case 3:
                        return setModifiers(getArgument(params, 0, Integer.class));
                    case 4:
                        return setRecursive(getArgument(params, 0, Boolean.class));
                    case 5:
                        return addFlags(getArgument(params, 0, Integer.class));
                    case 6:
                        return addMaskFlags(getArgument(params, 0, Integer.class));
                    case 7:
                        return setFlagAndCount(getArgument(params, 0, Boolean.class),
                                params.size() > 1 ? getArgument(params, 1, Integer.class) : -1);
                    case 8:
                        return addExcludedType(getArgument(params, 0, Class.class));
                    case 9:
                        // Reset, like build, reads no arguments, so any params passed are ignored.
                        return resetFilter();
                    case 10:
                        return build();
                    default:
                        return null;
                }
            }
        }

        /**
         * Builds a string by reading the chosen input from its last element to its first and
         * mapping each value through charTable. The byte path adds key to the value, while the
         * char and int paths subtract it, and every path then subtracts tableOffset. For a
         * three-element input, out[0] comes from element 2 and out[2] from element 0. The shared
         * CharTableState counters are static, so they are changed only while holding
         * CharTableState.lock.
         */
        private static String decryptByTable(int key, int[] codes, String chars, String bytes) {
            try {
                byte[] byteData = bytes != null ? bytes.getBytes("") : null;
                char[] charData = chars != null ? chars.toCharArray() : null;
                String result;
                synchronized (CharTableState.lock) {
                    char[] table = charTable;
                    int offset = tableOffset;
                    if (decodeFromBytes) {
                        char[] out = new char[CharTableState.length = byteData.length];
                        CharTableState.index = 0;
                        while (CharTableState.index < CharTableState.length) {
                            out[CharTableState.index] = (char) (table[byteData[CharTableState.length - 1 - CharTableState.index] + key] - offset);
                            CharTableState.index++;
                        }
                        return new String(out);
                    }
                    if (decodeFromChars) {
                        char[] out = new char[CharTableState.length = charData.length];
                        CharTableState.index = 0;
                        while (CharTableState.index < CharTableState.length) {
                            out[CharTableState.index] = (char) (table[charData[CharTableState.length - 1 - CharTableState.index] - key] - offset);
                            CharTableState.index++;
                        }
                        return new String(out);
                    }
                    char[] out = new char[CharTableState.length = codes.length];
                    CharTableState.index = 0;
                    while (CharTableState.index < CharTableState.length) {
                        out[CharTableState.index] = (char) (table[codes[CharTableState.length - 1 - CharTableState.index] - key] - offset);
                        CharTableState.index++;
                    }
                    result = new String(out);
                }
                return result;
            } catch (Throwable thrown) {
                // Any failure, checked or not, is rethrown unchanged without being wrapped.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * The spec array holds start, length, shift and rotation, in that order. A span is copied
         * out of spanTable and transformed in a fixed order: flag-driven unchaining, rotation,
         * optional reversal, then subtraction of shift. Changing that order changes the output.
         */
        private static String decryptBySpan(boolean reverse, String flags, int[] spec) {
            try {
                byte[] flagBytes = flags != null ? flags.getBytes("") : null;
                String result;
                synchronized (CharSpanState.lock) {
                    int start = spec[0];
                    int length = spec[1];
                    int shift = spec[2];
                    int rotation = spec[3];
                    char[] source = spanTable;
                    char[] out = new char[length];
                    System.arraycopy(source, start, out, 0, length);
                    if (flagBytes != null) {
                        char[] decoded = new char[length];
                        CharSpanState.index = 0;
                        char previous = '\0';
                        while (CharSpanState.index < length) {
                            if (flagBytes[CharSpanState.index] == 1) {
                                // Each decoded char is double the stored char, plus the flag bit,
                                // minus the previous decoded char. For example, stored 5 with flag
                                // 1 and previous 3 gives 10 + 1 - 3 = 8, and that result becomes
                                // the next step's previous.
                                decoded[CharSpanState.index] = (char) ((out[CharSpanState.index] << 1) + 1 - previous);
                            } else {
                                decoded[CharSpanState.index] = (char) ((out[CharSpanState.index] << 1) - previous);
                            }
                            previous = decoded[CharSpanState.index];
                            CharSpanState.index++;
                        }
                        out = decoded;
                    }
                    // Rotates left by rotation. With length 5 and rotation 2, split is 3, so
                    // "abcde" becomes "cdeab".
                    if (rotation > 0) {
                        char[] copy = new char[length];
                        System.arraycopy(out, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, out, split, rotation);
                        System.arraycopy(copy, rotation, out, 0, split);
                    }
                    if (reverse) {
                        char[] reversed = new char[length];
                        CharSpanState.index = 0;
                        while (CharSpanState.index < length) {
                            reversed[CharSpanState.index] = out[length - CharSpanState.index - 1];
                            CharSpanState.index++;
                        }
                        out = reversed;
                    }
                    if (shift > 0) {
                        CharSpanState.index = 0;
                        while (CharSpanState.index < length) {
                            // spec[2] is the same value as shift, so each char is lowered by
                            // shift.
                            out[CharSpanState.index] = (char) (out[CharSpanState.index] - spec[2]);
                            CharSpanState.index++;
                        }
                    }
                    result = new String(out);
                }
                return result;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Reads entries by index from an untyped argument list and checks them against an expected class.
 * getArgument returns the entry cast to the caller's type and throws ClassCastException when a
 * non-null value's runtime class is not assignable to that class. isArgumentOfType runs the same
 * check but returns a boolean, and getArgumentList uses both to pull out a nested List. The static
 * counters lastShift and cursor are rewritten modulo 128 by these methods, and decode builds the
 * exception text while holding a shared lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for generic loading of arguments by index
 */
public class ArgumentReader {
    /**
     * decode subtracts this from every char after adding decodeCode, so each char is shifted by
     * decodeCode minus this value, with wrap-around modulo 65536.
     */
    private static int mutationSeed = 89;
    /**
     * Counter shared by the static methods of this class and kept in 0..127 by the modulo on each
     * write.
     */
    private static int lastShift;
    private static int cursor = 1;

    /**
     * Gets typed argument at the given positionv
     * @param args arguments array
     * @param position of the argument
     * @param argumentClass type of the argument
     * @param <T>
     * @return argument
     */
    @SuppressWarnings("unchecked")
    public static <T> T getArgument(List<Object> args, int position, Class<T> argumentClass) {
        // Throws IndexOutOfBoundsException when position is outside the list, so callers that
        // allow optional entries check args.size() first, as getArgumentList does.
        Object argument = args.get(position);

        // A null entry skips the type check and is returned as a null of the requested type.
        if (argument != null) {
            int step = lastShift + 51;
            cursor = step % 128;
            boolean matches;
            if (step % 2 == 0) {
                // isAssignableFrom accepts subclasses and implementers, so an ArrayList passes a
                // List.class check and any value passes Object.class.
                matches = argumentClass.isAssignableFrom(argument.getClass());
                // Counter-driven branch that deliberately faults with a NullPointerException
                int length = ((Object[]) null).length;
            } else {
                matches = argumentClass.isAssignableFrom(argument.getClass());
            }
            if (!matches) {
                // The message joins the actual class name and the requested class name, with a
                // decoded fragment before each one.
                throw new ClassCastException(decode(true, 10 - (ViewConfiguration.getScrollDefaultDelay() >> 16), "",
                        12 - (ViewConfiguration.getTapTimeout() >> 16),
                        180 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern()
                        + argument.getClass().getName()
                        + decode(true, View.resolveSizeAndState(0, 0, 0) + 3, "",
                        KeyEvent.normalizeMetaState(0) + 4, View.resolveSize(0, 0) + 161).intern()
                        + argumentClass.getName());
            }
        }

        int step = lastShift + 77;
        cursor = step % 128;
        if (step % 2 == 0) {
            ((ArgumentReader) null).baseHashCode();
        }
        // The cast is unchecked because of erasure, so its safety rests only on the
        // isAssignableFrom test above.
        return (T) argument;
    }

    /**
     * Returns true when the entry at argumentIndex is null or is an instance of argumentClass, and
     * false otherwise; an index outside the list throws IndexOutOfBoundsException.
     */
    protected static <T> boolean isArgumentOfType(List<Object> args, int argumentIndex, Class<T> argumentClass) {
        int step = lastShift + 43;
        cursor = step % 128;
        Object argument;

        if (step % 2 != 0) {
            argument = args.get(argumentIndex);
            // Null counts as a match, in line with getArgument returning null without a check.
            if (argument == null) {
                return true;
            }
        } else {
            argument = args.get(argumentIndex);
            int length = ((Object[]) null).length;
            if (argument == null) {
                return true;
            }
        }

        if (!argumentClass.isAssignableFrom(argument.getClass())) {
            step = cursor + 29;
            lastShift = step % 128;
            if (step % 2 != 0) {
                int fault = 42 / 0;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the List stored at firstArgumentIndex, or a new empty ArrayList when the index is
     * past the end or the entry is not a List.
     */
    protected static List<Object> getArgumentList(List<Object> args, int firstArgumentIndex) {
        List<Object> baseValue = new ArrayList<>();
        // For example, args of size 1 with firstArgumentIndex 1 skips this block and returns the
        // empty list.
        if (args.size() > firstArgumentIndex) {
            int step = lastShift + 67;
            cursor = step % 128;
            int parity = step % 2;
            // A null entry passes this test, so for args [null] and index 0 the method returns
            // null, not an empty list.
            if (isArgumentOfType(args, firstArgumentIndex, List.class)) {
                step = cursor + 83;
                lastShift = step % 128;
                if (step % 2 != 0) {
                    baseValue = getArgument(args, firstArgumentIndex, List.class);
                    int length = ((Object[]) null).length;
                } else {
                    baseValue = getArgument(args, firstArgumentIndex, List.class);
                }
            }
        }
        return baseValue;
    }

    // Decodes an obfuscated string: offset each char, rotate by shift, optionally reverse.
    private static String decode(boolean toReverse, int shift, String data, int dataLenghth, int decodeCode) {
        char[] transform = (char[]) ((data != null) ? data.toCharArray() : data);
        String result;
        // DecodeState holds the loop index and the current char as shared static fields, so the
        // lock stops concurrent calls from overwriting each other's progress.
        synchronized (DecodeState.lock) {
            char[] data1 = new char[dataLenghth];
            DecodeState.index = 0;
            while (DecodeState.index < dataLenghth) {
                DecodeState.current = transform[DecodeState.index];
                data1[DecodeState.index] = (char)(DecodeState.current + decodeCode);
                data1[DecodeState.index] -= mutationSeed;
                DecodeState.index += 1;
            }
            if (shift > 0) {
                DecodeState.shift = shift;
                char[] data2 = new char[dataLenghth];
                System.arraycopy(data1, 0, data2, 0, dataLenghth);
                // These two copies rotate left. The first shift chars move to the end and the rest
                // move to the front.
                System.arraycopy(data2, 0, data1, dataLenghth - DecodeState.shift, DecodeState.shift);
                System.arraycopy(data2, DecodeState.shift, data1, 0, dataLenghth - DecodeState.shift);
            }
            if (toReverse) {
                char[] data3 = new char[dataLenghth];
                DecodeState.index = 0;
                while (DecodeState.index < dataLenghth) {
                    data3[DecodeState.index] = data1[dataLenghth - DecodeState.index - 1];
                    DecodeState.index += 1;
                }
                data1 = data3;
            }
            result = new String(data1);
        }
        return result;
    }

    /**
     * Returns the identity-based hash from Object.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}

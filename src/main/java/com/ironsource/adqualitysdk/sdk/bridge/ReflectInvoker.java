/*
 * Unpacks positional argument lists to run reflective actions through ArrayUtils. These actions
 * construct an instance or invoke with explicit parameter types, narrow a number to a char, derive
 * an array class, and test whether a named call returns non-null. invokeMethod catches any
 * Exception from the reflective step, logs it with the context's log tag through ErrorLogger, and
 * returns null. The static counters position and toggle are rewritten modulo 128 by most of these
 * methods. decodeString builds the log-message fragments from keyTable while holding a shared
 * lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Invokes java reflection actions via single entry points.
 */
public final class ReflectInvoker extends ArgumentReader {
    private static int position = 1;
    private static int toggle;
    /**
     * The source chars for decodeString, which copies the slice described by its params from this
     * table.
     */
    private static char[] keyTable = {};

    /**
     * Args are (Class, optional List of arguments, optional List of parameter types). For example,
     * [Foo.class, [1, "x"]] calls ArrayUtils.newInstance(Foo.class, [1, "x"]), and a third entry
     * switches to ArrayUtils.invokeMethod.
     */
    public static Object invokeMethod(BridgeContext context, List<Object> args) {
        Class type = getArgument(args, 0, Class.class);
        // Defaulting to an empty list means a one-element args list still reaches newInstance,
        // with no arguments.
        List methodArgs = new ArrayList<>();
        if (args.size() > 1) {
            int step = toggle + 47;
            position = step % 128;
            int parity = step % 2;
            methodArgs = getArgument(args, 1, List.class);
        }
        List paramTypes;
        if (args.size() > 2) {
            paramTypes = getArgument(args, 2, List.class);
            int step = position + 1;
            toggle = step % 128;
            int parity = step % 2;
        } else {
            paramTypes = null;
        }
        Object result;
        try {
            // Without parameter types the constructor path is used, and it returns directly, so
            // the counter update after the try block is skipped.
            if (paramTypes == null) {
                return ArrayUtils.newInstance(type, methodArgs);
            }
            // An element that is not a Class raises ArrayStoreException from toArray, and the
            // catch below logs it like any other failure.
            Class[] paramArray = new Class[paramTypes.size()];
            paramTypes.toArray(paramArray);
            result = ArrayUtils.invokeMethod(type, methodArgs, paramArray);
        } catch (Exception e) {
            // The log line holds the type name and the argument list, plus the parameter types
            // when present, each part preceded by a decoded fragment, and it carries the caught
            // exception.
            ErrorLogger.log(context.getContext().getLogTag(), decodeString(false, "", new int[]{}).intern() + type.getName() + decodeString(true, "", new int[]{}).intern() + methodArgs + (
                    (paramTypes != null) ? (decodeString(false, "", new int[]{}).intern() + paramTypes) : ""), e);
            // Callers cannot tell this null from a target call that returned null.
            return null;
        }
        // Counter-driven branch that deliberately faults with a NullPointerException
        int step = position + 43;
        toggle = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * The Number is narrowed with intValue and then cast to char, which keeps only the low 16
     * bits. For example, 65 and 65601 both give 'A', and 65.9 truncates to 65.
     */
    public static char toChar(List<Object> args) {
        int step = position + 25;
        toggle = step % 128;
        int parity = step % 2;
        char result = (char) getArgument(args, 0, Number.class).intValue();
        step = position + 99;
        toggle = step % 128;
        // Counter-driven branch that deliberately faults with an ArithmeticException
        if (step % 2 != 0) {
            int fault = 51 / 0;
        }
        return result;
    }

    /**
     * A throwaway array is built only to read its class, for example String.class gives
     * String[].class and int.class gives int[].class. Its length of 0 or 1 does not change the
     * class.
     */
    public static Class newArrayClass(List<Object> args) {
        int step = position + 59;
        toggle = step % 128;
        return (step % 2 == 0 ? Array.newInstance(getArgument(args, 0, Class.class), 0)
                : Array.newInstance(getArgument(args, 0, Class.class), 1)).getClass();
    }

    /**
     * Args are (target Object, method name String, argument List). The result is true only when
     * ArrayUtils.invoke returns non-null, so a call returning null reports false.
     */
    public static boolean invokeSucceeded(List<Object> args) {
        int step = position + 13;
        toggle = step % 128;
        int parity = step % 2;
        if (ArrayUtils.invoke(getArgument(args, 0, Object.class), getArgument(args, 1, String.class), getArgument(args, 2, List.class)) == null) {
            int next = position + 57;
            toggle = next % 128;
            if (next % 2 == 0) {
                return false;
            }
            int fault = 58 / 0;
            return false;
        }
        int next = position + 73;
        toggle = next % 128;
        int nextParity = next % 2;
        return true;
    }

    // Decodes an obfuscated string from the key table: unfold by flags, rotate, optionally reverse, then offset.
    private static String decodeString(boolean reverse, String flags, int[] params) {
        try {
            byte[] flagBytes = (byte[]) (flags != null ? flags.getBytes("") : flags);
            String result;
            // DecodeState3.index is a shared static loop counter, so the lock keeps concurrent
            // decodes from corrupting each other's progress.
            synchronized (DecodeState3.lock) {
                int start = params[0];
                int length = params[1];
                int offset = params[2];
                int rotation = params[3];
                char[] table = keyTable;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                // A null flags string skips unfolding, so the copied slice goes straight to
                // rotation.
                if (flagBytes != null) {
                    char[] unfolded = new char[length];
                    DecodeState3.index = 0;
                    char previous = '\0';
                    while (DecodeState3.index < length) {
                        if (flagBytes[DecodeState3.index] == 1) {
                            unfolded[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) + 1 - previous);
                        } else {
                            unfolded[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) - previous);
                        }
                        previous = unfolded[DecodeState3.index];
                        DecodeState3.index++;
                    }
                    chars = unfolded;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        reversed[DecodeState3.index] = chars[(length - DecodeState3.index) - 1];
                        DecodeState3.index++;
                    }
                    chars = reversed;
                }
                // Only a positive offset is applied, and each char is lowered by it with
                // wrap-around modulo 65536.
                if (offset > 0) {
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        chars[DecodeState3.index] = (char) (chars[DecodeState3.index] - params[2]);
                        DecodeState3.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

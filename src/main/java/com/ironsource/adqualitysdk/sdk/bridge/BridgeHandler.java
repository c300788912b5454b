/*
 * Turns bridge call arguments into a task and hands it to Scheduler to start, stop, schedule,
 * pause, resume or start after a delay. Every run method first calls create. create either takes a
 * BaseTask already in the argument list or wraps a Function and its own argument list in a
 * FunctionTask tied to the context and request. runSchedule and runStartAfter also pass a number
 * read by getLongArg, which comes from the same argument list. The static ints flowCounter and
 * flowIndex are shared by all calls and rewritten modulo 128 as methods run. create reads
 * flowCounter to choose between two list slots.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

import java.util.List;

public final class BridgeHandler extends ArgumentReader {
    private static int flowCounter = 1;
    private static int flowIndex;
    private static long xorKey = -1920926418922855455L;

    /**
     * Builds the task that each run method passes to Scheduler. If any step throws, the exception
     * is reported under the context's tag and null is returned, so callers can hand null on to
     * Scheduler.
     */
    public final BaseTask create(BridgeContext bridgeContext, List<Object> list, CallRequest callRequest) {
        try {
            // A list that starts with a BaseTask is returned as it is, with no wrapping.
            // flowCounter picks the slot: if flowCounter + 101 is even, slot 0 is used, otherwise
            // slot 1. For example, flowCounter 1 gives 102, which is even, so slot 0.
            if (isArgumentOfType(list, 0, BaseTask.class)) {
                int step = flowCounter + 101;
                flowIndex = step % 128;
                int parity = step % 2;
                if (parity == 0) {
                    return getArgument(list, 0, BaseTask.class);
                }
                return getArgument(list, 1, BaseTask.class);
            }
            Function function = getArgument(list, 0, Function.class);
            List<Object> arguments;
            // With two or fewer elements the Function's arguments sit at index 1. With more, index
            // 1 is left for the number that getLongArg reads, so the arguments come from index 2.
            if (list.size() <= 2) {
                arguments = getArgumentList(list, 1);
            } else {
                int step = flowCounter + 21;
                flowIndex = step % 128;
                int parity = step % 2;
                arguments = getArgumentList(list, 2);
            }
            return new FunctionTask(arguments, function, callRequest, bridgeContext);
        } catch (Exception e) {
            // Catches any exception raised while reading or checking the arguments, including a
            // wrong type or a missing index, so that create never throws to its callers.
            ErrorLogger.report(bridgeContext.getTag(),
                    decryptString("",
                    19681 - TextUtils.getOffsetAfter("", 0)).intern(), e);
            return null;
        }
    }

    /**
     * The task comes from create and may be null if the arguments could not be read. It is passed
     * to Scheduler.start without a check.
     */
    public final Object runStart(BridgeContext bridgeContext, List<Object> list, CallRequest callRequest) {
        int step = flowIndex + 107;
        flowCounter = step % 128;
        int parity = step % 2;
        Scheduler.start(create(bridgeContext, list, callRequest));
        int after = flowIndex + 93;
        flowCounter = after % 128;
        int afterParity = after % 2;
        return null;
    }

    public final Object runStop(BridgeContext bridgeContext, List<Object> list, CallRequest callRequest) {
        int step = flowCounter + 81;
        flowIndex = step % 128;
        if (step % 2 != 0) {
            Scheduler.stop(create(bridgeContext, list, callRequest));
            try {
                int unused = 14 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            Scheduler.stop(create(bridgeContext, list, callRequest));
        }
        int after = flowCounter + 69;
        flowIndex = after % 128;
        if (after % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    /**
     * Takes the same argument list as create, plus a number from getLongArg that is widened to
     * long, and passes both to Scheduler.schedule.
     */
    public final Object runSchedule(BridgeContext bridgeContext, List<Object> list, CallRequest callRequest) {
        int step = flowIndex + 107;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            Scheduler.schedule(create(bridgeContext, list, callRequest), getLongArg(list));
            try {
                ((BridgeHandler) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            Scheduler.schedule(create(bridgeContext, list, callRequest), getLongArg(list));
        }
        int after = flowCounter + 115;
        flowIndex = after % 128;
        int afterParity = after % 2;
        return null;
    }

    public final Object runPause(BridgeContext bridgeContext, List<Object> list, CallRequest callRequest) {
        int step = flowCounter + 61;
        flowIndex = step % 128;
        int parity = step % 2;
        Scheduler.pause(create(bridgeContext, list, callRequest));
        int after = flowIndex + 39;
        flowCounter = after % 128;
        if (after % 2 == 0) {
            try {
                int unused = 47 / 0;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    public final Object runResume(BridgeContext bridgeContext, List<Object> list, CallRequest callRequest) {
        int step = flowIndex + 107;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            Scheduler.resume(create(bridgeContext, list, callRequest));
        } else {
            Scheduler.resume(create(bridgeContext, list, callRequest));
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    /**
     * Works like runSchedule but calls Scheduler.startAfter. The number from getLongArg, or 0 when
     * there is none, goes along with the task.
     */
    public final Object runStartAfter(BridgeContext bridgeContext, List<Object> list, CallRequest callRequest) {
        int step = flowIndex + 47;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            Scheduler.startAfter(create(bridgeContext, list, callRequest), getLongArg(list));
            try {
                ((BridgeHandler) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            Scheduler.startAfter(create(bridgeContext, list, callRequest), getLongArg(list));
        }
        return null;
    }

    // Reads the optional integer argument (delay/interval) from the call arguments.
    private static long getLongArg(List<Object> list) {
        // The number is taken from index 1 when that element is an Integer, otherwise from index 2
        // when the list has more than two elements, and otherwise it is 0. Examples: [task, 500]
        // gives 500, [function, 300, args] gives 300, and [task] gives 0.
        int step = flowIndex + 41;
        flowCounter = step % 128;
        int intValue;
        if (list.size() > 1) {
            int check = flowIndex + 77;
            flowCounter = check % 128;
            int checkParity = check % 2;
            if (isArgumentOfType(list, 1, Integer.class)) {
                int pick = flowCounter + 91;
                flowIndex = pick % 128;
                intValue = getArgument(list, 1, Integer.class).intValue();
                return intValue;
            }
        }
        // Reached when index 1 is missing or is not an Integer. Index 2 is read only when it
        // exists, and is then cast as an Integer with no type check.
        if (list.size() <= 2) {
            return 0L;
        }
        int pick = flowIndex + 25;
        flowCounter = pick % 128;
        intValue = getArgument(list, 2, Integer.class).intValue();
        return intValue;
    }

    // Decodes an obfuscated string literal with a position-dependent XOR.
    private static String decryptString(String encoded, int factor) {
        // encoded must not be null, because chars.length is read inside the lock. The lock guards
        // the shared XorDecoder fields factor and position, which every caller rewrites.
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String result;
        synchronized (XorDecoder.lock) {
            XorDecoder.factor = factor;
            char[] decoded = new char[chars.length];
            XorDecoder.position = 0;
            while (XorDecoder.position < chars.length) {
                // Each output char is the input char XORed with position × factor and with the
                // 64-bit xorKey, then cut down to its low 16 bits. The key mask therefore changes
                // with each position.
                decoded[XorDecoder.position] = (char) (int) (chars[XorDecoder.position] ^ XorDecoder.position * XorDecoder.factor ^ xorKey);
                XorDecoder.position++;
            }
            result = new String(decoded);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

/*
 * Implements the AdInfo probe for a fourth ad network: getSdkClass returns the IronSource class,
 * and the other getters build strings by cutting a slice out of the static charTable and
 * transforming it in decode. Each call's int array chooses the slice and the steps; the boolean
 * asks for reversal, and a non-null flags string turns on a bit-unpacking pass. The static
 * counters branchState and branchSeed advance from each other modulo 128 on each call, and decode
 * runs under DecodeState3.internalLock because it loops on the shared DecodeState3.index.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.mediationsdk.IronSource;

/**
 * Probe definition for IronSource mediation adapter.
 */
public final class MediationProbeIronSource implements AdInfo {
    private static int branchState = 1;
    private static int branchSeed;
    /**
     * Source pool for every decoded string; each params array picks a slice of it by offset and
     * length.
     */
    private static char[] charTable = {};

    @Override
    public final String getName() {
        int step = branchState + 3;
        branchSeed = step % 128;
        int parity = step % 2;
        String name = decode(false,
                "",
                new int[]{}).intern();
        int nextStep = branchSeed + 113;
        branchState = nextStep % 128;
        if ((nextStep % 2 != 0 ? 82 : 4) != 82) {
            try {
                int quotient = 24 / 0;
                return name;
            } catch (Throwable e) {
                throw e;
            }
        }
        return name;
    }

    @Override
    public final Class getSdkClass() {
        int step = branchSeed + 57;
        branchState = step % 128;
        if ((step % 2 == 0 ? 6 : 72) != 72) {
            try {
                int quotient = 49 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Resolving IronSource.class needs that library at run time, or a NoClassDefFoundError is
        // raised here.
        return IronSource.class;
    }

    @Override
    public final PendingRequest.NamePair getNamePair() {
        // The first call passes null flags, so decode skips its unpacking pass; the second passes
        // a string and runs it.
        PendingRequest.NamePair namePair = new PendingRequest.NamePair(decode(true, null, new int[]{}).intern(),
                decode(true, "", new int[]{}).intern());
        int step = branchState + 43;
        branchSeed = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            try {
                ((MediationProbeIronSource) null).superHashCode();
                return namePair;
            } catch (Throwable e) {
                throw e;
            }
        }
        return namePair;
    }

    @Override
    public final NetworkAdapter getProbeResult() {
        TextHolder textHolder = new TextHolder(decode(false, "", new int[]{}).intern());
        int step = branchState + 35;
        branchSeed = step % 128;
        if ((step % 2 != 0 ? 0 : 82) != 0) {
            return textHolder;
        }
        try {
            int quotient = 58 / 0;
            return textHolder;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getLabel() {
        int step = branchState + 15;
        branchSeed = step % 128;
        int parity = step % 2;
        String label = decode(false, "", new int[]{}).intern();
        int nextStep = branchState + 33;
        branchSeed = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
            return label;
        }
        try {
            ((MediationProbeIronSource) null).superHashCode();
            return label;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Decodes an obfuscated string constant from the shared char table.
     * params holds the table offset, length, subtracted delta and rotation.
     */
    private static String decode(boolean reverse, String flags, int[] params) {
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("") : null;
            String result;
            synchronized (DecodeState3.internalLock) {
                // params must hold at least four ints, read as offset, length, delta and rotation;
                // offset + length must not exceed the table size or arraycopy throws.
                int offset = params[0];
                int length = params[1];
                int delta = params[2];
                int rotation = params[3];
                char[] table = charTable;
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                if (flagBytes != null) {
                    char[] unpacked = new char[length];
                    DecodeState3.index = 0;
                    char previous = '\0';
                    while (DecodeState3.index < length) {
                        // Unpacking doubles each char, adds the flag bit and subtracts the
                        // previous output, e.g. chars 3,4 with flags 1,0 give 7, then 8 - 7 = 1.
                        if (flagBytes[DecodeState3.index] == 1) {
                            unpacked[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) + 1 - previous);
                        } else {
                            unpacked[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) - previous);
                        }
                        previous = unpacked[DecodeState3.index];
                        DecodeState3.index++;
                    }
                    chars = unpacked;
                }
                // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes
                // cdeab; a rotation above length would make remaining negative and arraycopy
                // throw.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int remaining = length - rotation;
                    System.arraycopy(copy, 0, chars, remaining, rotation);
                    System.arraycopy(copy, rotation, chars, 0, remaining);
                }
                // Reversal runs after rotation, so the two steps are not interchangeable.
                if (reverse) {
                    char[] reversed = new char[length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        reversed[DecodeState3.index] = chars[length - DecodeState3.index - 1];
                        DecodeState3.index++;
                    }
                    chars = reversed;
                }
                // Subtracting delta comes last, after unpacking, rotation and reversal, and wraps
                // within 16 bits through the char cast.
                if (delta > 0) {
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        chars[DecodeState3.index] = (char) (chars[DecodeState3.index] - params[2]);
                        DecodeState3.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown unchanged while the
     * compiler need not see a checked exception; the RuntimeException return type only lets
     * callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Calls Object's hashCode, since the class extends nothing else.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}

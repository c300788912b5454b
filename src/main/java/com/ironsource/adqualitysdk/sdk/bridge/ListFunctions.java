package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class ListFunctions extends ArgumentReader {

    // Counters updated on each call; their parity selects the branch taken.
    private static int branchState = 1;

    private static char[] cipherData = {};

    private static long cipherKey = 2521422519924620031L;

    private static int counter = 0;

    /**
     * Maps the values of the provided list using the provided function.
     *
     * @param context   The context of the function call.
     * @param jsonArray The call arguments: the list, the function, and optionally a context and
     *                  extra arguments.
     * @return The mapped list of values, or the original list if mapping failed.
     */
    public final Object mapValues(BridgeContext context, List<Object> jsonArray) {
        List argumentList = getArgument(jsonArray, 0, List.class);
        List results;
        try {
            Function function = getArgument(jsonArray, 1, Function.class);
            List<Object> callArgs = new ArrayList<>();
            BridgeContext target;
            if (jsonArray.size() <= 2) {
                target = context;
            } else if (!isArgumentOfType(jsonArray, 2, BridgeContext.class)) {
                callArgs = getArgumentList(jsonArray, 2);
                target = context;
            } else {
                branchState = (counter + 15) % 128;
                target = getArgument(jsonArray, 2, BridgeContext.class);
                if (jsonArray.size() > 3) {
                    counter = (branchState + 77) % 128;
                    callArgs = getArgumentList(jsonArray, 3);
                }
            }
            results = new ArrayList();
            branchState = (counter + 111) % 128;
            for (int i = 0; i < argumentList.size(); i++) {
                callArgs.add(0, argumentList.get(i));
                results.add(function.invoke(target.getScope(), target, callArgs).getValue());
                callArgs.remove(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError(context.getTag(),
                    decodeChars((ViewConfiguration.getTouchSlop() >> 8) + 33, (char) (ImageFormat.getBitsPerPixel(0) + 23378),
                    View.combineMeasuredStates(0, 0)).intern(), e);
            return argumentList;
        }
        counter = (branchState + 23) % 128;
        if (!(counter % 2 == 0)) {
            ((ListFunctions) null).superHashCode();
        }
        return results;
    }

    /**
     * A helper function that calls mapValues and discards its result.
     *
     * @param context   The bridge context.
     * @param jsonArray The call arguments.
     * @return Always returns null.
     */
    public final Object dispatchAll(BridgeContext context, List<Object> jsonArray) {
        counter = (branchState + 117) % 128;
        if (counter % 2 != 0) {
            mapValues(context, jsonArray);
            ((ListFunctions) null).superHashCode();
        } else {
            mapValues(context, jsonArray);
        }
        return null;
    }

    /**
     * Filter a list of values using a callback function.
     *
     * @param context   The bridge context.
     * @param jsonArray The call arguments: the list, the function, and optionally a context and
     *                  extra arguments.
     * @return The filtered list of values, or the original list if filtering failed.
     */
    public final Object filterList(BridgeContext context, List<Object> jsonArray) {
        List argumentList = getArgument(jsonArray, 0, List.class);
        try {
            Function function = getArgument(jsonArray, 1, Function.class);
            List<Object> list = new ArrayList<>();
            BridgeContext target;
            if (jsonArray.size() > 2) {
                branchState = (counter + 81) % 128;
                if (!isArgumentOfType(jsonArray, 2, BridgeContext.class)) {
                    list = getArgumentList(jsonArray, 2);
                    target = context;
                } else {
                    counter = (branchState + 105) % 128;
                    if (counter % 2 != 0) {
                        target = getArgument(jsonArray, 2, BridgeContext.class);
                    } else {
                        target = getArgument(jsonArray, 2, BridgeContext.class);
                    }
                    if (jsonArray.size() > 3) {
                        list = getArgumentList(jsonArray, 3);
                    }
                }
            } else {
                target = context;
            }
            List results = new ArrayList();
            int i = 0;
            while (i < argumentList.size()) {
                list.add(0, argumentList.get(i));
                if (function.invoke(target.getScope(), target, list).getBoolean()) {
                    branchState = (counter + 59) % 128;
                    if (branchState % 2 != 0) {
                        results.add(argumentList.get(i));
                    } else {
                        results.add(argumentList.get(i));
                        int i2 = 1 / 0;
                    }
                }
                list.remove(0);
                i++;
            }
            return results;
        } catch (Exception e) {
            ErrorLogger.logError(context.getTag(),
                    decodeChars(-16777188 - Color.rgb(0, 0, 0), (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                    33 - Drawable.resolveOpacity(0, 0)).intern(), e);
            return argumentList;
        }
    }

    // Decodes an obfuscated string from the cipher data, starting at the given offset.
    private static String decodeChars(int length, char mask, int offset) {
        String s;
        synchronized (CipherState.lock) {
            char[] cs = new char[length];
            CipherState.index = 0;
            while (CipherState.index < length) {
                cs[CipherState.index] = (char) (int) (cipherData[CipherState.index + offset] ^ CipherState.index * cipherKey ^ mask);
                CipherState.index++;
            }
            s = new String(cs);
        }
        return s;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

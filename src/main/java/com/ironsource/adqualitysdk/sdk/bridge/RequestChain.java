/*
 * Runs a list of expressions as one statement. process walks items in order; before it evaluates
 * each item against the BridgeContext, it records on the CallRequest the variable name the item
 * refers to, then returns an EvalResult holding null. A VariableReference gives its own reference,
 * a ChainedNode gives its left side's, and other items add nothing. toString joins the items
 * between decoded prefix, separator and suffix strings, or returns another decoded string when
 * items is null. Static opState and opIndex advance modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class RequestChain extends Statement {
    private static long decodeKey = -4899210884945135646L;
    private static int opState;
    private static int opIndex = 1;
    /**
     * Stored as passed, without a copy; process iterates it directly, so a null list throws there,
     * while toString checks for null.
     */
    private List<Expression> items;

    public RequestChain(List<Expression> items) {
        this.items = items;
    }

    @Override
    public final EvalResult process(CallRequest request, BridgeContext context) {
        int step = opIndex + 83;
        opState = step % 128;
        Iterator<Expression> iterator;
        if (step % 2 != 0) {
            iterator = items.iterator();
            int length = ((Object[]) null).length;
        } else {
            iterator = items.iterator();
        }
        while (iterator.hasNext()) {
            int next = opState + 67;
            opIndex = next % 128;
            Expression expression;
            boolean isReference;
            if (next % 2 == 0) {
                expression = iterator.next();
                isReference = expression instanceof VariableReference;
                ((RequestChain) null).baseHashCode();
            } else {
                expression = iterator.next();
                isReference = expression instanceof VariableReference;
            }
            VariableReference variableReference;
            // For a ChainedNode, getLeft may itself return null, and then nothing is recorded for
            // that item.
            if (isReference) {
                variableReference = (VariableReference) expression;
            } else if (expression instanceof ChainedNode) {
                int nested = opIndex + 99;
                opState = nested % 128;
                int parity = nested % 2;
                variableReference = ((ChainedNode) expression).getLeft();
            } else {
                variableReference = null;
            }
            if (variableReference != null) {
                // The name goes in as a one-element list before evaluation, so the request already
                // holds it while the expression runs.
                request.addStrings(Arrays.asList(new String[]{variableReference.getReference()}));
            }
            // Evaluated only for its effects; each result is dropped, so the statement's own value
            // is EvalResult(null).
            expression.evaluate(request, context);
        }
        return new EvalResult(null);
    }

    @Override
    public final String toString() {
        int step = opState + 59;
        opIndex = step % 128;
        int parity = step % 2;
        // Output is the decoded prefix, then the items joined by the decoded separator using each
        // item's toString, then the decoded suffix.
        if (items != null) {
            String text = new StringBuilder()
                    .append(decodeString("", 24317 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())
                    .append(TextUtils.join(decodeString("", 60271 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern(), items))
                    .append(decodeString("", 49002 - TextUtils.indexOf("", '0', 0)).intern())
                    .toString();
            int next = opIndex + 13;
            opState = next % 128;
            int nextParity = next % 2;
            return text;
        }
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // The seed is 5382 minus the sign of the elapsed CPU time: 5381 when it is positive, 5382
        // when it is zero.
        return decodeString("", 5382 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)).intern();
    }

    // XOR-decodes an obfuscated string using the given seed and the class key
    private static String decodeString(String str, int seed) {
        char[] source = str != null ? str.toCharArray() : null;
        String decoded;
        synchronized (DecodeState.decodeLock) {
            // This lock and its state fields are shared with other classes that decode through
            // DecodeState, so decodes across all of them run one at a time.
            DecodeState.key = seed;
            char[] result = new char[source.length];
            DecodeState.counter = 0;
            while (DecodeState.counter < source.length) {
                // Same formula as elsewhere, but this class's own decodeKey means the same input
                // and seed produce different chars here.
                result[DecodeState.counter] = (char) (int) (source[DecodeState.counter] ^ DecodeState.counter * DecodeState.key ^ decodeKey);
                DecodeState.counter++;
            }
            decoded = new String(result);
        }
        return decoded;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}

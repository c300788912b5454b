package com.ironsource.adqualitysdk.sdk.bridge;

import java.nio.charset.Charset;

public final class ChainedNode extends Expression {
    private static int tempIndex = 0;
    private static int stepIndex = 1;
    private VariableReference left;
    private Expression right;

    private static char[] keyChars = {'\u001e', '.', ' '};

    public ChainedNode(VariableReference variableReference, Expression expression, TaggedValue token) {
        super(token);
        this.left = variableReference;
        this.right = expression;
    }

    @Override
    public EvalResult evaluate(CallRequest request, BridgeContext bridgeContext) {
        EvalResult result;
        int i = tempIndex + 19;
        stepIndex = i % 128;
        if (i % 2 == 0) {
            result = right.execute(request, bridgeContext);
            request.setVariable(this.left.getReference(), result.getValue());
            ((ChainedNode) null).superHashCode();
        } else {
            result = this.right.execute(request, bridgeContext);
            request.setVariable(this.left.getReference(), result.getValue());
        }
        int j = stepIndex + 101;
        tempIndex = j % 128;
        return result;
    }

    @Override
    public String toString() {
        String result = new StringBuilder().append(left).append(decode(true, "\u0001\u0001\0", new int[]{0, 3, 0, 2}).intern())
                .append(right).toString();
        int i = stepIndex + 27;
        tempIndex = i % 128;
        if (i % 2 == 0) {
            return result;
        }
        int unused = 94 / 0;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        int i = stepIndex;
        tempIndex = (i + 83) % 128;
        if (this == obj) {
            i += 51;
            tempIndex = i % 128;
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            ChainedNode that = (ChainedNode) obj;
            VariableReference thisLeft = this.left;
            if (thisLeft != null ? !thisLeft.equals(that.left) : that.left != null) {
                return false;
            }
            Expression thisRight = this.right;
            if (thisRight != null) {
                return thisRight.equals(that.right);
            }
            return that.right == null;
        }
        int j = tempIndex + 1;
        stepIndex = j % 128;
        return false;
    }

    @Override
    public int hashCode() {
        int i = stepIndex + 11;
        int step = i % 128;
        tempIndex = step;
        if (i % 2 != 0) {
            int unused = 85 / 0;
        }
        int hashCode;
        if (this.left != null) {
            hashCode = this.left.hashCode();
            stepIndex = (tempIndex + 121) % 128;
        } else {
            step += 25;
            stepIndex = step % 128;
            hashCode = 0;
        }
        Expression hashSource = this.right;
        return (hashCode * 31) + (hashSource != null ? hashSource.hashCode() : 0);
    }

    public VariableReference getLeft() {
        int i = tempIndex + 119;
        int step = stepIndex = i % 128;
        VariableReference result = this.left;
        tempIndex = (step + 99) % 128;
        return result;
    }

    // Decodes an obfuscated string: params are {offset, length, subtrahend, rotation}.
    private static String decode(boolean reverse, String encoded, int[] params) {
        byte[] data = encoded != null ? encoded.getBytes(Charset.forName("ISO-8859-1")) : null;
        String str;
        synchronized (DecodeState3.lock) {
            int offset = params[0];
            int length = params[1];
            int subtrahend = params[2];
            int rotation = params[3];
            char[] keyChars_chunk = new char[length];
            System.arraycopy(keyChars, offset, keyChars_chunk, 0, length);
            if (data != null) {
                char[] decoded = new char[length];
                char prev = 0;
                for (DecodeState3.index = 0; DecodeState3.index < length; DecodeState3.index++) {
                    if (data[DecodeState3.index] == 1) {
                        decoded[DecodeState3.index] = (char) (((keyChars_chunk[DecodeState3.index] << 1) + 1) - prev);
                    } else {
                        decoded[DecodeState3.index] = (char) ((keyChars_chunk[DecodeState3.index] << 1) - prev);
                    }
                    prev = decoded[DecodeState3.index];
                }
                keyChars_chunk = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(keyChars_chunk, 0, copy, 0, length);
                System.arraycopy(copy, 0, keyChars_chunk, length - rotation, rotation);
                System.arraycopy(copy, rotation, keyChars_chunk, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (DecodeState3.index = 0; DecodeState3.index < length; DecodeState3.index++) {
                    reversed[DecodeState3.index] = keyChars_chunk[(length - DecodeState3.index) - 1];
                }
                keyChars_chunk = reversed;
            }
            if (subtrahend > 0) {
                for (DecodeState3.index = 0; DecodeState3.index < length; DecodeState3.index++) {
                    keyChars_chunk[DecodeState3.index] = (char) (keyChars_chunk[DecodeState3.index] - subtrahend);
                }
            }
            str = new String(keyChars_chunk);
        }
        return str;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

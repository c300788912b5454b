/*
 * Looks up a named variable: the name is stored as StringCodec.normalize returns it, and
 * evaluation asks the call to resolve it. If resolution throws, a function of that name in the
 * context is returned instead, and if there is none the failure is logged and the result is null.
 * toString, equals and hashCode all use the stored name.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;

public final class VariableReference extends Expression {
    private String reference;

    public VariableReference(String reference, TaggedValue tag) {
        super(tag);
        // Storing the name returned by normalize keeps lookups, equality and hashing consistent
        // with one another.
        this.reference = StringCodec.normalize(reference);
    }

    public final String getReference() {
        return this.reference;
    }

    @Override
    public final EvalResult evaluate(CallRequest call, BridgeContext context) {
        try {
            // Only an exception triggers the fallback; a null returned by resolve is wrapped and
            // returned as it is.
            return new EvalResult(call.resolve(this.getReference()));
        } catch (Exception e) {
            // A function found here becomes the value itself, so a name can refer to a callable.
            Function fun = context.getFunction(this.getReference());
            if (fun != null) {
                return new EvalResult(fun);
            } else {
                // The exception from resolve is passed along with the node text.
                ErrorLogger.log(context.getSource(), decrypt(TextUtils.indexOf("", '0', 0, 0) + 29, (char) (-1 - TextUtils.indexOf("", '0')), Color.argb(0, 0, 0, 0)).intern() + this + describe(), e);
                return new EvalResult((Object)null);
            }
        }
    }

    @Override
    public final String toString() {
        return this.getReference();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && this.getClass() == object.getClass()) {
            VariableReference that = (VariableReference)object;
            // Equality compares the stored names, so two references built from names that
            // normalize alike are equal.
            return this.reference.equals(that.reference);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        String value = this.reference;
        return value != null ? value.hashCode() : 0;
    }
    private static char[] encodedChars = {

    };
    private static long cipherKey = -3361403085254652538L;

    // Decodes an obfuscated string constant.
    private static String decrypt(int length, char mask, int offset) {
        synchronized (TeaCipher3.alreadyCalled) {
            char[] stringDecode = new char[length];
            TeaCipher3.count = 0;
            while (TeaCipher3.count < length) {
                // The same formula as the other decoders of this kind: encodedChars[i + offset]
                // XOR i * cipherKey XOR mask, under the shared lock.
                stringDecode[TeaCipher3.count] = ((char) (encodedChars[TeaCipher3.count + offset] ^ (cipherKey * TeaCipher3.count) ^ mask));
                TeaCipher3.count += 1;
            }
            return new String(stringDecode);
        }
    }
}

/*
 * Holds method search criteria and lets them be set by name through Builder.invoke. The criteria
 * are return type, parameter count and types, and whether the return type must match exactly, plus
 * the modifier and superclass options inherited from SearchOptions. Builder wraps one MethodFilter
 * instance and changes it directly, so build hands back that same object rather than a snapshot,
 * and later builder calls or a reset still change it. invoke maps an incoming name to one of nine
 * actions, first by hash code and then by comparing against a decoded name.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MethodFilter extends SearchOptions {
    private Class returnType;
    private int parameterCount;
    private boolean exactReturnType;
    /**
     * Filled in call order by withParameterType, so list order is parameter order; reset clears it
     * rather than replacing it, so references taken through getParameterTypes stay attached.
     */
    private List<Class> parameterTypes = new ArrayList();

    public MethodFilter() {
        // Runs the full reset so a new filter starts from the same defaults as a reset one.
        reset();
    }

    @Override
    protected final void reset() {
        super.reset();
        this.returnType = null;
        this.parameterCount = 0;
        // Exact matching is the default; the builder must explicitly pass false to relax it.
        this.exactReturnType = true;

        this.parameterTypes.clear();
    }

    public final void setReturnType(Class returnType) {
        this.returnType = returnType;
    }

    public final Class getReturnType() {
        return this.returnType;
    }

    public final int getParameterCount() {
        return this.parameterCount;
    }

    public final boolean isExactReturnType() {
        return this.exactReturnType;
    }

    /**
     * Returns the live list, so callers that modify it change this filter's criteria.
     */
    public final List<Class> getParameterTypes() {
        return this.parameterTypes;
    }

    public static final class Builder extends OptionsBuilder implements Invokable {
        /**
         * Mixed into every character during decode, so changing it alters every name that invoke
         * can recognise.
         */
        private static long cipherKey = 1012843310120012146L;
        private MethodFilter filter;

        public Builder() {
            // Every call on this builder, including build, works on this single instance.
            this.filter = new MethodFilter();
        }

        public final Builder withReturnType(Class returnType) {
            this.filter.returnType = returnType;
            return this;
        }

        private Builder withParameterCount(int parameterCount) {
            this.filter.parameterCount = parameterCount;
            return this;
        }

        private Builder withExactReturnType(boolean exactReturnType) {
            this.filter.exactReturnType = exactReturnType;
            return this;
        }

        public final Builder withRequiredModifiers(int modifiers) {
            // Bits accumulate across calls: passing 1 and then 8 leaves 9, and only reset clears
            // them.
            this.filter.requiredModifiers = modifiers | this.filter.requiredModifiers;
            return this;
        }

        public final Builder withExcludedModifiers(int modifiers) {
            // Accumulates with OR in the same way as the required modifiers.
            this.filter.excludedModifiers |= modifiers;
            return this;
        }

        private Builder withSuperclassSearch(boolean searchSuperclasses, int superclassDepth) {
            this.filter.searchSuperclasses = searchSuperclasses;
            // MethodFinder treats a depth of -1 as a walk to the root superclass, 0 as no
            // superclasses, and n as n levels.
            this.filter.superclassDepth = superclassDepth;
            return this;
        }

        private Builder withParameterType(Class parameterType) {
            this.filter.parameterTypes.add(parameterType);
            return this;
        }

        private Builder reset() {
            this.filter.reset();
            return this;
        }

        public final MethodFilter build() {
            // Returns the live filter, not a copy.
            return this.filter;
        }

        @Override
        public final Object invoke(String method, List<Object> args, HandlerContext context) {
            // Method names are stored encoded and matched by hash code first
            int action = -1;
            // The hash code narrows the candidate, and equals on the decoded string confirms it,
            // so a different name with a colliding hash still yields no action.
            switch (method.hashCode()) {
                case -1347544616 :
                    if (method.equals(decode("", Color.green(0)).intern())) action = 2;
                    break;
                case -923635536 :
                    if (method.equals(decode("", -1 - TextUtils.indexOf("", '0')).intern())) action = 0;
                    break;
                case -216533736 :
                    if (method.equals(decode("", android.os.Process.myTid() >> 22).intern())) action = 1;
                    break;
                case 94094958 :
                    if (method.equals(decode("", ViewConfiguration.getKeyRepeatDelay() >> 16).intern())) action = 8;
                    break;
                case 108404047 :
                    if (method.equals(decode("", 1 - Long.signum(SystemClock.uptimeMillis())).intern())) action = 7;
                    break;
                case 387034026 :
                    if (method.equals(decode("", KeyEvent.keyCodeFromString("")).intern())) action = 5;
                    break;
                case 391966482 :
                    if (method.equals(decode("", -16777216 - Color.rgb(0, 0, 0)).intern())) action = 3;
                    break;
                case 1067445448 :
                    if (method.equals(decode("", 1 - Long.signum(SystemClock.uptimeMillis())).intern())) action = 6;
                    break;
                case 1423210564 :
                    if (method.equals(decode("", View.getDefaultSize(0, 0)).intern())) action = 4;
                    break;
            }

            switch (action) {
                case 0 :
                    // Arguments are read by position with the expected type, and each setter
                    // returns this builder so calls can be chained.
                    return withReturnType(getArgument(args, 0, Class.class));
                case 1 :
                    return withParameterCount(getArgument(args, 0, Integer.class));
                case 2 :
                    return withExactReturnType(getArgument(args, 0, Boolean.class));
                case 3 :
                    return withRequiredModifiers(getArgument(args, 0, Integer.class));
                case 4 :
                    return withExcludedModifiers(getArgument(args, 0, Integer.class));
                case 5 :
                    // When only the flag is given, the depth defaults to -1, which makes the
                    // superclass walk unbounded.
                    return withSuperclassSearch(
                            getArgument(args, 0, Boolean.class),
                            (args.size() > 1) ? getArgument(args, 1, Integer.class) : -1);
                case 6 :
                    return withParameterType(getArgument(args, 0, Class.class));
                case 7 :
                    // Clears both the base search options and the method-specific fields on the
                    // shared filter, then returns the builder.
                    return reset();
                case 8 :
                    // Ends the chain by returning the filter itself.
                    return build();
            }
            return null;
        }

        // Decodes an encoded string literal
        private static String decode(String encoded, int offset) {
            // Null input becomes a null array that is passed on to prepare.
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            String result;
            // The index and position counters are static fields of StringCipher, so the lock keeps
            // concurrent decodes from corrupting each other's loop state.
            synchronized (StringCipher.lock) {
                char[] decoded = StringCipher.prepare(cipherKey, chars, offset);
                // The first four characters of the prepared array serve as the key and are left
                // out of the output.
                StringCipher.index = 4;
                while (StringCipher.index < decoded.length) {
                    StringCipher.position = StringCipher.index - 4;
                    // Each character from index 4 on is XORed with key character index % 4 and
                    // with its position times cipherKey, then cut to 16 bits by the char cast; at
                    // index 6 the position is 2 and the key character is decoded[2].
                    decoded[StringCipher.index] = (char) (decoded[StringCipher.index]
                            ^ decoded[StringCipher.index % 4] ^ StringCipher.position * cipherKey);
                    StringCipher.index++;
                }
                // Drops the four key characters, so the result is the array length minus four.
                result = new String(decoded, 4, decoded.length - 4);
            }
            return result;
        }
    }
}

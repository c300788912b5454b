/*
 * Decides whether a PendingResult is accepted, first by an optional type test on it and then by an
 * optional Function whose successful result counts as a match. Builder fills one matcher in place:
 * each where call replaces the single type test rather than adding another, and handledBy sets the
 * function. With neither set, matches returns true for any result.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;
import java.util.List;

public final class ArgumentMatcher {

    private TypeCheck typeCheck;
    private Function handler;

    /**
     * The type test runs first and short-circuits, so the handler is only executed for results
     * that pass it.
     */
    public final boolean matches(
        PendingResult result,
        CallRequest request,
        BridgeContext context,
        List<Object> arguments) {
        if (typeCheck != null && !typeCheck.test(result)) {
            return false;
        }
        if (handler == null) {
            return true;
        }
        // Copying first keeps the caller's list unchanged; the handler sees the result as argument
        // 0 with the original arguments shifted up by one, e.g. [a, b] becomes [result, a, b].
        List<Object> callArgs = new ArrayList<>(arguments);
        callArgs.add(0, result);
        return handler.execute(request, context, callArgs).isSuccess();
    }

    public static final class Builder {

        /**
         * build always returns this same instance, so builder calls made after build still change
         * a matcher that was already handed out.
         */
        private ArgumentMatcher matcher = new ArgumentMatcher();

        public final Builder whereAssignable(Class type) {
            matcher.typeCheck = new AssignableCheck(type);
            return this;
        }

        public final Builder whereExactly(Class type) {
            matcher.typeCheck = new ExactTypeCheck(type);
            return this;
        }

        public final Builder whereInstance(Class type) {
            matcher.typeCheck = new InstanceCheck(type);
            return this;
        }

        public final Builder handledBy(Function function) {
            matcher.handler = function;
            return this;
        }

        public final ArgumentMatcher build() {
            return matcher;
        }
    }

    /**
     * InstanceCheck tests the runtime value, while AssignableCheck and ExactTypeCheck test the
     * declared type from result.getInfo(); a null value fails here because isInstance(null) is
     * false.
     */
    static final class InstanceCheck extends TypeCheck {

        InstanceCheck(Class type) {
            super(type);
        }

        @Override
        final boolean test(PendingResult result) {
            return getType().isInstance(result.getValue());
        }
    }

    static final class AssignableCheck extends TypeCheck {

        AssignableCheck(Class type) {
            super(type);
        }

        @Override
        public final boolean test(PendingResult result) {
            // Passes when the declared type is the given class or a subtype of it, so a check
            // built with Object accepts every declared type.
            return getType().isAssignableFrom(result.getInfo().getType());
        }
    }

    static final class ExactTypeCheck extends TypeCheck {

        ExactTypeCheck(Class type) {
            super(type);
        }

        @Override
        public final boolean test(PendingResult result) {
            return getType().equals(result.getInfo().getType());
        }
    }

    static abstract class TypeCheck {
        private Class type;

        TypeCheck(Class type) {
            this.type = type;
        }

        final Class getType() {
            return type;
        }

        abstract boolean test(PendingResult result);
    }
}

/*
 * Lets the bridge look up methods reflectively through MethodFinder, with a FieldFilter, built via
 * newMethodFilterBuilder, choosing the matches.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Method;
import java.util.List;

public final class ReflectionBridge extends ArgumentReader {
    public static List<Method> findMethods(List<Object> list) {
        FieldFilter fieldFilter = ReflectionBridge.getArgument(list, 1, FieldFilter.class);
        // Index 0 may be a Class, which is searched directly, or any object, whose runtime class
        // is searched; the filter always comes from index 1.
        return list.get(0) instanceof Class ? MethodFinder.findAllMethods(ReflectionBridge.getArgument(list, 0, Class.class), fieldFilter) : MethodFinder.findAllMethods(ReflectionBridge.getArgument(list, 0, Object.class).getClass(), fieldFilter);
    }

    public static FieldFilter.Builder newMethodFilterBuilder() {
        return new FieldFilter.Builder();
    }

    public static Method findMethod(List<Object> list) {
        FieldFilter fieldFilter = ReflectionBridge.getArgument(list, 1, FieldFilter.class);
        // Same class-or-instance rule as findMethods, but this returns the one Method from
        // MethodFinder.findMethod.
        return list.get(0) instanceof Class ? MethodFinder.findMethod(ReflectionBridge.getArgument(list, 0, Class.class), fieldFilter) : MethodFinder.findMethod(ReflectionBridge.getArgument(list, 0, Object.class).getClass(), fieldFilter);
    }
}

/*
 * Finds reflected methods that satisfy a FieldFilter, and also represents a chain of AdConfig
 * descriptors linked to parents. The static path starts at findMethod or findAllMethods.
 * collectMethods then builds a fresh MethodMatcher, and collectMatchingMethods picks either
 * declared methods only or a merged superclass list. Each candidate is tested by matches. Instance
 * lookups walk from this node up through its parents, where the nearest descriptor's rule wins and
 * lists are concatenated child first.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MethodFinder {

    private AdConfig descriptor;
    private MethodFinder parent;

    public static Method findMethod(Class clazz, FieldFilter filter) {
        List<Method> methods = new ArrayList<>();
        collectMethods(clazz, filter, methods);

        // Takes the first match in collection order, or null when nothing matched.
        return methods.isEmpty() ? null : methods.get(0);
    }

    public static List<Method> findAllMethods(Class clazz, FieldFilter filter) {
        List<Method> methods = new ArrayList<>();
        collectMethods(clazz, filter, methods);

        return methods;
    }

    private static void collectMethods(Class clazz, FieldFilter filter, List<Method> methods) {
        // A new matcher per search matters because matches counts down a skip counter as it
        // accepts candidates.
        MethodMatcher methodMatcher = new MethodMatcher();
        methodMatcher.setFilter(filter);

        collectMatchingMethods(clazz, methodMatcher, methods);
    }

    private static void collectMatchingMethods(Class clazz, MethodMatcher matcher, List<Method> methods) {
        SearchOptions options = matcher.getFilter();
        // Without superclass search, only the class's own declared methods are considered; these
        // include non-public ones but not inherited ones.
        List<Method> fields = (options == null || !options.isSearchSuperclasses())
                ? Arrays.asList(clazz.getDeclaredMethods())
                : collectSuperclassMethods(clazz, options.isSearchSuperclasses(), options.getSuperclassDepth());

        for (Method method : fields) {
            if (matcher.matches(method)) methods.add(method);
        }
    }

    private static List<Method> collectSuperclassMethods(Class clazz, boolean searchSuperclasses, int superclassDepth) {
        Method[] methods = new Method[0];

        if (clazz != null) {
            Method[] declared = clazz.getDeclaredMethods();
            Method[] fields = clazz.getMethods();
            // Combines declared methods, which include private ones, with getMethods, which adds
            // inherited public ones.
            methods = ArrayUtil.merge(declared, fields);

            if (searchSuperclasses) {
                int depth = 0;
                Class parent = clazz.getSuperclass();

                // Stops at the root or after superclassDepth levels; a negative depth never equals
                // the counter, so the walk runs to the root. For example, depth 1 adds only the
                // direct superclass.
                while (parent != null && depth != superclassDepth) {
                    declared = parent.getDeclaredMethods();
                    fields = parent.getMethods();
                    methods = ArrayUtil.merge(methods, declared);
                    methods = ArrayUtil.merge(methods, fields);

                    depth++;
                    parent = parent.getSuperclass();
                }
            }
        }

        return Arrays.asList(methods);
    }

    public MethodFinder() {}

    public MethodFinder(AdConfig descriptor, MethodFinder parent) {
        this.descriptor = descriptor;
        this.parent = parent;
    }

    public final String getName() {
        return descriptor.getEndpoint();
    }

    public final MethodFinder getParent() {
        return parent;
    }

    public final List<String> getNames() {
        // Own tags come first, followed by those of each ancestor in order up the chain.
        List<String> names = new ArrayList<>(descriptor.getTags());

        if (parent != null) names.addAll(parent.getNames());

        return names;
    }

    public final List<AdConfigEntry> getEntries() {
        List<AdConfigEntry> entries = new ArrayList<>(descriptor.getEntries());

        if (parent != null) entries.addAll(parent.getEntries());

        return entries;
    }

    public final FlagConfig findField(String name) {
        MethodFinder method = this;
        FlagConfig fieldRule;

        // The first node whose rules contain the name wins, so a child's rule shadows a parent's;
        // when no node has it, the result is null.
        do {
            fieldRule = method.descriptor.getFieldRules().get(name);

            if (fieldRule != null) return fieldRule;

            method = method.parent;
        }
        while (method != null);

        // Reached only when every node in the chain returned null.
        return fieldRule;
    }

    public final Function findMethodInfo(String name) {
        MethodFinder method = this;
        Function methodRule;

        do {
            methodRule = method.descriptor.getValueRules().get(name);

            if (methodRule != null) return methodRule;

            method = method.parent;
        }
        while (method != null);

        return methodRule;
    }

    static final class MethodMatcher {

        private FieldFilter filter;
        /**
         * Number of matching methods still to skip before matches starts returning true.
         */
        private int remaining;

        public final void setFilter(FieldFilter filter) {
            this.filter = filter;
            // Must be called before matches, since it both sets the filter and primes the skip
            // counter.
            this.remaining = filter.getModifiers();
        }

        public final FieldFilter getFilter() {
            return filter;
        }

        public final boolean matches(Method method) {
            // Every bit of the required modifiers must be present on the method and none of the
            // excluded ones.
            if ((filter != null)
                    && ((method.getModifiers() & filter.getRequiredModifiers()) == filter.getRequiredModifiers())
                    && ((method.getModifiers() & filter.getExcludedModifiers()) == 0)) {
                List<Class> excludedTypes = filter.getExcludedTypes();

                // A return type in the excluded list rejects the method outright.
                if (excludedTypes.contains(method.getReturnType())) return false;

                Class[] parameterTypes = method.getParameterTypes();

                // A limit of -1 accepts any parameter count; otherwise the count must equal the
                // limit.
                if ((filter.getLimit() == -1) || (filter.getLimit() == parameterTypes.length)) {
                    List<Class> includedTypes = filter.getIncludedTypes();

                    if (includedTypes != null) {
                        // When an included type list is given, the parameters must match it
                        // exactly in length and order, using equals, so subclasses do not match.
                        if (includedTypes.size() != parameterTypes.length) return false;

                        for (int index = 0; index < includedTypes.size(); index++) {
                            if (!includedTypes.get(index).equals(parameterTypes[index])) return false;
                        }
                    }

                    // With no type set, every method passes this test. With the recursive flag,
                    // the return type must equal the filter type; otherwise any return type
                    // assignable to it, such as a subclass, passes.
                    if ((filter.getType() == null)
                            || (filter.isRecursive() ? method.getReturnType().equals(filter.getType())
                            : filter.getType().isAssignableFrom(method.getReturnType()))) {
                        // With remaining at 2, the first two methods that pass every test are
                        // rejected and counted down, and the third and every later one return
                        // true.
                        if (remaining == 0) return true;
                        else remaining -= 1;
                    }
                }
            }

            return false;
        }
    }

}

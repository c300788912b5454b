/*
 * Looks up reflective Field objects on a class, either by case-insensitive type-name prefix or by
 * a MethodFilter's modifier, excluded-type and return-type rules. The single-result lookups reuse
 * one scratch list under the ReflectionLock.class monitor and return its first entry or null,
 * while findFields fills a new list. Every match passes through collectMatching, which gets
 * candidates from the class alone or from its hierarchy and makes each match accessible.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FieldFinder {

    private MethodFilter criteria;
    /**
     * Scratch list that is cleared at the start of each single-result lookup; only its first
     * element leaves the method.
     */
    private List<Field> cachedFields;
    private FieldMatcher matcher;

    public final Field findFieldByTypeName(Class target, final String name) {
        FieldMatcher typeNameMatcher = new FieldMatcher() {
            @Override
            public final boolean matches(Field field) {
                return field.getType().getName().toLowerCase().startsWith(name.toLowerCase());
            }
        };
        synchronized (ReflectionLock.class) {
            if (cachedFields == null) {
                cachedFields = new ArrayList<>();
            }
            cachedFields.clear();
            // The anonymous matcher never receives criteria, so getCriteria returns null and only
            // the target's own declared fields are scanned.
            collectMatching(target, typeNameMatcher, cachedFields);
            if (cachedFields.isEmpty()) {
                return null;
            }
            return cachedFields.get(0);
        }
    }

    public final <T> Field findFieldByType(Class target, Class<T> fieldType) {
        synchronized (ReflectionLock.class) {
            if (criteria == null) {
                criteria = new MethodFilter();
            }
            // The reused criteria has only its return type replaced, so exact versus assignable
            // matching depends on that filter's isExactReturnType.
            criteria.setReturnType(fieldType);
            return findFirstField(target, criteria);
        }
    }

    public final Field findFirstField(Class target, MethodFilter filter) {
        synchronized (ReflectionLock.class) {
            if (cachedFields == null) {
                cachedFields = new ArrayList<>();
            }
            cachedFields.clear();
            collectFields(target, filter, cachedFields);
            if (cachedFields.isEmpty()) {
                return null;
            }
            return cachedFields.get(0);
        }
    }

    public final List<Field> findFields(Class target, MethodFilter filter) {
        List<Field> fields = new ArrayList<>();
        collectFields(target, filter, fields);
        return fields;
    }

    private void collectFields(Class clz, MethodFilter filter, List<Field> outFields) {
        synchronized (FieldFinder.class) {
            if (matcher == null) {
                matcher = new FieldMatcher();
            }
            // setCriteria reads the filter's parameter count, so a null filter fails here. It also
            // resets the skip counter, so each collection skips from the start.
            matcher.setCriteria(filter);
            collectMatching(clz, matcher, outFields);
        }
    }

    public static MethodFilter.Builder newCriteriaBuilder() {
        return new MethodFilter.Builder();
    }

    /**
     * First climbs superclasses while hasNameIn is false, then takes declared and public fields of
     * the class it stops on. Reflection Errors are swallowed and that part counts as empty.
     * Superclasses are then added up to level: level 0 adds none, level 2 adds two, and a negative
     * level never equals the post-incremented depth, so it walks to the root.
     */
    public static Field[] getFieldsInHierarchy(Class clz, boolean includeSuper, int level, List<String> classNames) {
        while (clz != null && !ArrayUtils.hasNameIn(clz, classNames)) {
            clz = clz.getSuperclass();
        }

        Field[] fields = new Field[0];
        if (clz == null) return fields;

        Field[] declaredFields = new Field[0];
        Field[] publicFields = new Field[0];

        try {
            declaredFields = clz.getDeclaredFields();
        } catch (java.lang.Error ignore) { }
        try {
            publicFields = clz.getFields();
        } catch (java.lang.Error ignore) { }

        fields = ArrayUtils.concat(declaredFields, publicFields);
        if (!includeSuper) return fields;

        Class superClz = clz.getSuperclass();
        int depth = 0;
        while (superClz != null && depth++ != level) {
            try {
                fields = ArrayUtils.concat(fields, superClz.getDeclaredFields());
            } catch (java.lang.Error ignore) { }
            try {
                fields = ArrayUtils.concat(fields, superClz.getFields());
            } catch (java.lang.Error ignore) { }
            superClz = superClz.getSuperclass();
        }
        return fields;
    }

    private void collectMatching(Class clz, FieldMatcher fieldMatcher, List<Field> outFields) {
        for (Field field : getDeclaredFieldsOf(clz, fieldMatcher.getCriteria())) {
            if (fieldMatcher.matches(field)) {
                // Made accessible before being returned so callers can read non-public fields.
                field.setAccessible(true);
                outFields.add(field);
            }
        }
    }

    private static Field[] getDeclaredFieldsOf(Class clz, MethodFilter filter) {
        Field[] fields;
        // Without superclass search, declared fields are used, falling back to public fields if
        // reflection throws an Error.
        if (filter == null || !filter.isSearchSuperclasses()) {
            try {
                fields = clz.getDeclaredFields();
            } catch (java.lang.Error e) {
                fields = clz.getFields();
            }
        } else {
            fields = getFieldsInHierarchy(clz, filter.isSearchSuperclasses(),
                    filter.getSuperclassDepth(), null);
        }
        return fields;
    }

    /**
     * Filters fields that match certain criteria using a {@link MethodFilter}
     */
    class FieldMatcher {

        private MethodFilter criteria;
        private int remaining;

        private FieldMatcher() {
        }

        public final void setCriteria(MethodFilter criteria) {
            this.criteria = criteria;
            this.remaining = criteria.getParameterCount();
        }

        public final MethodFilter getCriteria() {
            return criteria;
        }

        /**
         * Checks run in order: required modifier bits all present, excluded bits all absent, field
         * type not among the parameter types, then return-type match. With required 8 (static) and
         * excluded 16 (final), a public static field (9) passes, because 9 & 8 = 8 and 9 & 16 = 0.
         */
        public boolean matches(Field field) {
            if (criteria == null) return false;

            boolean mod1 = (field.getModifiers() & criteria.getRequiredModifiers()) == criteria.getRequiredModifiers();
            boolean mod2 = (field.getModifiers() & criteria.getExcludedModifiers()) == 0;

            if (!mod1 || !mod2) {
                return false;
            }

            if (criteria.getParameterTypes().contains(field.getType())) {
                return false;
            }

            boolean matchesReturn = criteria.isExactReturnType() ?
                    field.getType().equals(criteria.getReturnType()) :
                    criteria.getReturnType().isAssignableFrom(field.getType());

            // Skip the first "remaining" matching fields
            if (matchesReturn) {
                // With remaining 2, the first two return-type matches are rejected and the third
                // is accepted; from then on every later match is accepted, because remaining stays
                // 0.
                if (remaining == 0) {
                    return true;
                }
                remaining--;
            }

            return false;
        }
    }
}

/*
 * Unpacks positional argument lists and passes field searches to the store reached through
 * ServiceLocator, or to FieldFinder directly. Each entry point reads its inputs with the inherited
 * getArgument, so an entry of the wrong type raises ClassCastException before any lookup runs.
 * Methods that take either a Class or a plain object branch on instanceof and search the object's
 * runtime class.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides java reflection field access actions via single entry points.
 */
public final class FieldLookup extends ArgumentReader {

    /**
     * Expects (Class, MethodFilter) and returns the first field of that class that the store
     * matches against the filter.
     */
    public static Field getDeclaredField(List<Object> args) {
        Class<?> classObj = getArgument(args, 0, Class.class);
        MethodFilter methodFilter = getArgument(args, 1, MethodFilter.class);

        return ServiceLocator.getInstance().getStore().findFirstField(classObj, methodFilter);
    }

    /**
     * With a Class first, a second MethodFilter entry is required. For example, args
     * [String.class] alone skips the search and returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<Field> getDeclaredFields(List<Object> args) {
        // First argument can either be the requested class
        // or the encapsulating object (which its class we need to search for fields)

        if (args.get(0) instanceof Class) {
            if (args.size() > 1) {
                Class<?> classObj = getArgument(args, 0, Class.class);
                MethodFilter methodFilter = getArgument(args, 1, MethodFilter.class);

                return ServiceLocator.getInstance().getStore().findFields(classObj, methodFilter);
            }
        } else {
            Object object = getArgument(args, 0, Object.class);
            boolean checkSuperClasses = false;
            if (args.size() > 1) {
                // The Boolean is unboxed into a primitive, and it controls whether FieldFinder
                // also searches superclasses.
                checkSuperClasses = getArgument(args, 1, Boolean.class);
            }

            // The store is fetched here but its result is not used, because the search goes
            // through the static FieldFinder.
            ServiceLocator.getInstance().getStore();
            Field[] foundFields = FieldFinder.getFieldsInHierarchy(object.getClass(), checkSuperClasses, -1, null);

            if (foundFields != null) {
                // Arrays.asList returns a fixed-size view backed by the array, so add or remove on
                // the result throws UnsupportedOperationException.
                return Arrays.asList(foundFields);
            } else {
                return new ArrayList<>();
            }
        }

        return new ArrayList<>();
    }

    /**
     * A second entry is required on every path, because args.get(1) throws
     * IndexOutOfBoundsException for a one-element list.
     */
    public static Field findField(List<Object> args) {
        // Accepts (class, class), (class, filter) or (object, class)
        Field result;
        if (args.get(0) instanceof Class) {
            Class<?> classObj = getArgument(args, 0, Class.class);

            // Passing a Class as the second entry looks the field up by its type, and any other
            // value is read as a MethodFilter.
            if (args.get(1) instanceof Class) {
                Class<?> lookupType = getArgument(args, 1, Class.class);
                result = ServiceLocator.getInstance().getStore().findFieldByType(classObj, lookupType);
            } else {
                MethodFilter methodFilter = getArgument(args, 1, MethodFilter.class);
                result = ServiceLocator.getInstance().getStore().findFirstField(classObj, methodFilter);
            }
        } else {
            Object object = getArgument(args, 0, Object.class);
            Class<?> lookupType = getArgument(args, 1, Class.class);
            result = ServiceLocator.getInstance().getStore().findFieldByType(object.getClass(), lookupType);
        }

        return result;
    }

    /**
     * Expects (Class, String) and asks the store for a field of that class matching the given
     * name.
     */
    public static Field getFieldByName(List<Object> args) {
        Class<?> lookupClass = getArgument(args, 0, Class.class);
        String name = getArgument(args, 1, String.class);

        return ServiceLocator.getInstance().getStore().findFieldByTypeName(lookupClass, name);
    }


    /**
     * Returns a new MethodFilter.Builder from FieldFinder, and the store fetched first is not
     * used.
     */
    public static MethodFilter.Builder getFieldCache() {
        ServiceLocator.getInstance().getStore();
        return FieldFinder.newCriteriaBuilder();
    }
}

/*
 * Lets bridge scripts build and resolve tracked calls through the tracker obtained from
 * ServiceLocator. createPromise and createPromises take a target object, a CallBuilder and
 * trailing arguments. They resolve the builder into a RequestConfig and register it with the
 * tracker, and the await variants then wait on the returned PendingResult objects. invokePromise
 * and invokeAll decode a variable-length list into a class, target, MethodFilter and value for
 * ConfigHolder2. queryString picks a tracker lookup from the types of its arguments.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class PromiseBridge extends ArgumentReader {
    public static CallBuilder.Dispatcher createPromiseArgs(List<Object> list) {
        // Expects [list, int] and passes both straight to the Dispatcher constructor.
        List list2 = PromiseBridge.getArgument(list, 0, List.class);
        int n = PromiseBridge.getArgument(list, 1, Integer.class);
        return new CallBuilder.Dispatcher(list2, n);
    }

    public final <T> PendingResult<T> createPromise(CallRequest callRequest, BridgeContext bridgeContext, List<Object> list) {
        Object object = PromiseBridge.getArgument(list, 0, Object.class);
        CallBuilder callBuilder = PromiseBridge.getArgument(list, 1, CallBuilder.class);
        // Everything from index 2 onward becomes the argument list captured by the PromiseBridge$5
        // callback, so callers place the call's own arguments after the target and the builder.
        list = this.getArgumentList(list, 2);
        // Without a builder nothing is registered and the caller gets null, which awaitResult
        // turns into a null result.
        if (callBuilder != null) {
            RequestConfig requestConfig = callBuilder.resolve(new PromiseBridge$5(callBuilder, callRequest, bridgeContext, list));
            return ServiceLocator.getInstance().getTracker().track(object, requestConfig);
        }
        return null;
    }

    public static Object invokePromise(List<Object> list) {
        // Decodes the list by its size and by the runtime types of its first two entries. Size 2
        // is [Class or target, filter]. Size 3 is [Class, target, filter], [Class, filter, value]
        // or [target, filter, value]. Size 4 is [Class, target, filter, value], and any other size
        // leaves everything null. A target given without a Class supplies its runtime class, so
        // ["abc", filter, 5] gives String.class, target "abc" and value 5.
        int size = list.size();
        Class clazz = null;
        Object target;
        MethodFilter filter;
        Object value;
        if (size == 2) {
            if (list.get(0) instanceof Class) {
                clazz = PromiseBridge.getArgument(list, 0, Class.class);
                target = null;
            } else {
                target = PromiseBridge.getArgument(list, 0, Object.class);
                if (target != null) {
                    clazz = target.getClass();
                }
            }
            filter = PromiseBridge.getArgument(list, 1, MethodFilter.class);
            value = null;
        } else if (size == 3) {
            if (list.get(0) instanceof Class) {
                clazz = PromiseBridge.getArgument(list, 0, Class.class);
                // The entry at index 1 decides the layout: a MethodFilter there means no target
                // and a value at index 2, while anything else is the target, with the filter at
                // index 2.
                if (!(list.get(1) instanceof MethodFilter)) {
                    target = PromiseBridge.getArgument(list, 1, Object.class);
                    filter = PromiseBridge.getArgument(list, 2, MethodFilter.class);
                    value = null;
                } else {
                    filter = PromiseBridge.getArgument(list, 1, MethodFilter.class);
                    value = PromiseBridge.getArgument(list, 2, Object.class);
                    target = null;
                }
            } else {
                target = PromiseBridge.getArgument(list, 0, Object.class);
                clazz = target.getClass();
                filter = PromiseBridge.getArgument(list, 1, MethodFilter.class);
                value = PromiseBridge.getArgument(list, 2, Object.class);
            }
        } else if (size == 4) {
            clazz = PromiseBridge.getArgument(list, 0, Class.class);
            target = PromiseBridge.getArgument(list, 1, Object.class);
            filter = PromiseBridge.getArgument(list, 2, MethodFilter.class);
            value = PromiseBridge.getArgument(list, 3, Object.class);
        } else {
            filter = null;
            target = null;
            value = null;
        }
        ServiceLocator.getInstance().getTracker();
        return ConfigHolder2.create(clazz, target, filter, value);
    }

    public static List<Object> invokeAll(List<Object> list) {
        // Same decoding as invokePromise without a value slot; any size other than 2 or 3,
        // including 4, leaves class, target and filter null.
        int size = list.size();
        Class clazz = null;
        Object target = null;
        MethodFilter filter;
        if (size == 2) {
            if (list.get(0) instanceof Class) {
                clazz = PromiseBridge.getArgument(list, 0, Class.class);
            } else {
                target = PromiseBridge.getArgument(list, 0, Object.class);
                if (target != null) {
                    clazz = target.getClass();
                }
            }
            filter = PromiseBridge.getArgument(list, 1, MethodFilter.class);
        } else if (size == 3) {
            if (list.get(0) instanceof Class) {
                clazz = PromiseBridge.getArgument(list, 0, Class.class);
                if (list.get(1) instanceof MethodFilter) {
                    filter = PromiseBridge.getArgument(list, 1, MethodFilter.class);
                } else {
                    target = PromiseBridge.getArgument(list, 1, Object.class);
                    filter = PromiseBridge.getArgument(list, 2, MethodFilter.class);
                }
            } else {
                target = PromiseBridge.getArgument(list, 0, Object.class);
                clazz = target.getClass();
                filter = PromiseBridge.getArgument(list, 1, MethodFilter.class);
            }
        } else {
            filter = null;
        }
        ServiceLocator.getInstance().getTracker();
        return ConfigHolder2.createAll(clazz, target, filter);
    }

    /**
     * Plural counterpart of createPromise with the same argument layout, but the builder is
     * wrapped in PromiseBridge$4 and trackAll returns a list of pending results.
     */
    public final List<PendingResult> createPromises(CallRequest callRequest, BridgeContext bridgeContext, List<Object> list) {
        Object object = PromiseBridge.getArgument(list, 0, Object.class);
        CallBuilder callBuilder = PromiseBridge.getArgument(list, 1, CallBuilder.class);
        list = this.getArgumentList(list, 2);
        if (callBuilder != null) {
            RequestConfig requestConfig = callBuilder.resolve(new PromiseBridge$4(callBuilder, callRequest, bridgeContext, list));
            return ServiceLocator.getInstance().getTracker().trackAll(object, requestConfig);
        }
        return null;
    }

    public final Object awaitResult(CallRequest callRequest, BridgeContext bridgeContext, List<Object> list) {
        PendingResult pendingResult = this.createPromise(callRequest, bridgeContext, list);
        if (pendingResult != null) {
            return pendingResult.await();
        }
        return null;
    }

    /**
     * Awaits each pending result in list order and collects the values; null entries are skipped,
     * so the output can be shorter than the tracker's list.
     */
    public final List<Object> awaitResults(CallRequest callRequest, BridgeContext bridgeContext, List<Object> list) {
        List<Object> arrayList = new ArrayList<>();
        for (PendingResult pendingResult : this.createPromises(callRequest, bridgeContext, list)) {
            if (pendingResult != null) {
                arrayList.add(pendingResult.await());
            }
        }
        return arrayList;
    }

    /**
     * Picks the lookup by argument types: [Class, String] calls resolve, [object, List] wraps the
     * list in a JSONArray, [object, JSONArray] passes it as is, and any other second argument is
     * read as a String for resolveString.
     */
    public static String queryString(List<Object> list) {
        if (list.get(0) instanceof Class) {
            Class clazz = PromiseBridge.getArgument(list, 0, Class.class);
            String string = PromiseBridge.getArgument(list, 1, String.class);
            return ServiceLocator.getInstance().getTracker().resolve(clazz, string);
        }
        Object object = PromiseBridge.getArgument(list, 0, Object.class);
        if (list.get(1) instanceof List) {
            JSONArray jSONArray = new JSONArray(PromiseBridge.getArgument(list, 1, List.class));
            return ServiceLocator.getInstance().getTracker().resolveJsonArray(object, jSONArray);
        }
        if (list.get(1) instanceof JSONArray) {
            JSONArray jSONArray = PromiseBridge.getArgument(list, 1, JSONArray.class);
            return ServiceLocator.getInstance().getTracker().resolveJsonArray(object, jSONArray);
        }
        String string = PromiseBridge.getArgument(list, 1, String.class);
        return ServiceLocator.getInstance().getTracker().resolveString(object, string);
    }
}

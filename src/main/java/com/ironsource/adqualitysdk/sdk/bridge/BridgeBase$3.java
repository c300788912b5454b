/*
 * Passes the owning bridge and the first list element, cast to String, to a BridgeBase accessor
 * and returns its result; an empty list makes get(0) throw.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

final class BridgeBase$3 implements BridgeBase.MethodHandler {
    private BridgeBase base;

    BridgeBase$3(BridgeBase outer) {
        base = outer;
    }

    @Override
    public final Object invoke(List<Object> list, CallContext context) {
        return BridgeBase.access$30300(base, (String) list.get(0));
    }
}

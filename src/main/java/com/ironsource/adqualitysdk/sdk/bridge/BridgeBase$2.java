/*
 * Reads a String argument from the call list through a BridgeBase accessor, passes it to update on
 * the owning bridge, and returns another accessor's result.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

final class BridgeBase$2 implements BridgeBase.MethodHandler {
    private BridgeBase base;

    BridgeBase$2(BridgeBase outer) {
        base = outer;
    }

    @Override
    public final Object invoke(List<Object> list, CallContext context) {
        base.update((String) BridgeBase.access$30200(list, String.class));
        return BridgeBase.access$30400(base);
    }
}

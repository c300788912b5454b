/*
 * Wraps a script-side function as a ViewPredicate. test passes the view, in a one-element list, to
 * the function with the bridge's scope and the bridge, and returns the result read as a boolean.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

import java.util.Collections;

final class BridgeContext$10 implements ViewPredicate {
    private BridgeContext bridge;
    private Function function;

    BridgeContext$10(BridgeContext bridgeContext, Function function) {
        this.bridge = bridgeContext;
        this.function = function;
    }

    @Override
    public final boolean test(View view) {
        return this.function.invoke(this.bridge.scope, this.bridge, Collections.singletonList(view)).asBoolean();
    }
}

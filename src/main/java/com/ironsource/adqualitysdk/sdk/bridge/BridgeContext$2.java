/*
 * Sends each incoming handler event three times. The first send goes out at once with flags (true,
 * false). Two queued tasks then send (false, false) and (false, true), and the second addTask call
 * gets true.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

final class BridgeContext$2 implements HandlerContext {
    final BridgeContext bridge;

    BridgeContext$2(BridgeContext bridgeContext) {
        this.bridge = bridgeContext;
    }

    @Override
    public final void onEvent(String str, List<Object> list) {
        this.bridge.dispatchEvent(str, true, false, list);
        this.bridge.addTask(new BridgeContext$2$1(this, str, false, list), false);
        this.bridge.addTask(new BridgeContext$2$1(this, str, true, list), true);
    }
}

/*
 * Deferred part of BridgeContext$2.onEvent. When run, it sends the stored event name and arguments
 * again through the outer bridge, with false as the second flag and its own isDirect value as the
 * third.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

final class BridgeContext$2$1 extends PendingTask {
    private List list;
    private boolean isDirect;
    private String name;
    private BridgeContext$2 outer;

    BridgeContext$2$1(BridgeContext$2 outerHandler, String str, boolean z, List list) {
        this.outer = outerHandler;
        this.name = str;
        this.isDirect = z;
        this.list = list;
    }

    @Override
    public final void execute() {
        this.outer.bridge.dispatchEvent(this.name, false, this.isDirect, this.list);
    }
}

/*
 * Scheduled second send for BridgeContext$9.sendEvent. execute calls forwardEvent, which
 * dispatches the stored name and argument list with the flag false.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

final class BridgeContext$9$3 extends Task {
    private List events;
    private String name;
    private BridgeContext$9 outer;

    BridgeContext$9$3(BridgeContext$9 outerCallbacks, String str, List list) {
        this.outer = outerCallbacks;
        this.name = str;
        this.events = list;
    }

    @Override
    public final void execute() {
        BridgeContext$9.forwardEvent(this.outer, this.name, this.events);
    }
}

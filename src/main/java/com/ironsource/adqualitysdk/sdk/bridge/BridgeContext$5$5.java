/*
 * Scheduled follow-up for BridgeContext$5.sendActivityEvent. When run, it dispatches the already
 * prefixed event name, with the single activity as its argument and both flags false.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

import java.util.Collections;

final class BridgeContext$5$5 extends Task {
    private Activity activity;
    private String name;
    private BridgeContext$5 outer;

    BridgeContext$5$5(BridgeContext$5 outerCallback, String str, Activity activity2) {
        this.outer = outerCallback;
        this.name = str;
        this.activity = activity2;
    }

    @Override
    public final void execute() {
        this.outer.bridge.dispatchEvent(this.name, false, false, Collections.singletonList(this.activity));
    }
}

/*
 * Bridges a broadcast to a bridge Function. On each received Intent it builds the arguments from
 * argList with itself, the Context and the Intent. It then applies the function right away, or
 * through an AdViewHelper$7$2 task on TaskExecutor.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

final class AdViewHelper$7
    extends BroadcastReceiver {
    /**
     * These fields are package-visible and final so that AdViewHelper$7$2 can read them through
     * its owner reference.
     */
    final Function function;
    final CallRequest request;
    final BridgeContext bridgeContext;
    final List argList;
    private AdViewHelper helper;
    private boolean synchronous;

    AdViewHelper$7(AdViewHelper helper, boolean synchronous, Function function, CallRequest request, BridgeContext bridgeContext, List list) {
        super();
        this.helper = helper;
        this.synchronous = synchronous;
        this.function = function;
        this.request = request;
        this.bridgeContext = bridgeContext;
        this.argList = list;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // No try/catch surrounds apply here, unlike the view listeners, so an exception from the
        // function leaves onReceive.
        if (this.synchronous) {
            this.function.apply(this.request, this.bridgeContext, AdViewHelper.access$30200(this.argList, new Object[]{this, context, intent}));
        } else {
            TaskExecutor.execute(new AdViewHelper$7$2(this, context, intent));
        }
    }
}

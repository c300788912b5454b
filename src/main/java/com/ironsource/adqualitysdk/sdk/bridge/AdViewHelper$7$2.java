/*
 * Deferred body of the AdViewHelper$7 receiver in asynchronous mode: it holds the owning receiver
 * and one broadcast's Context and Intent, and applies the receiver's function when run.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.Intent;

final class AdViewHelper$7$2
    extends BaseTask {
    private AdViewHelper$7 owner;
    private Context context;
    private Intent intent;

    AdViewHelper$7$2(AdViewHelper$7 o, Context context, Intent intent) {
        super();
        this.owner = o;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        AdViewHelper$7 o = this.owner;
        // Arguments are built at run time rather than at receipt, and they include the owning
        // receiver rather than this task, which matches the synchronous call's inputs.
        o.function.apply(o.request, o.bridgeContext, AdViewHelper.access$30200(this.owner.argList, new Object[]{this.owner, this.context, this.intent}));
    }
}

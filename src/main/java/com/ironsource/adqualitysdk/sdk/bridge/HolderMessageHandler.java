/*
 * Runs on the given Looper. Message code 1 is turned into a call on its HandlerHolder through
 * access$30200, and any other code goes to Handler's default handling.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class HolderMessageHandler extends Handler {

    private HandlerHolder outer;

    HolderMessageHandler(HandlerHolder outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 1) {
            super.handleMessage(msg);
            return;
        }
        HandlerHolder.access$30200(this.outer);
    }
}

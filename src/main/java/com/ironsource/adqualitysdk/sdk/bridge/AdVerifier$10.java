/*
 * Posts an AdVerifier$10$1 task that holds this object, and with it the action, to the scheduler,
 * then calls the owner's access$32700 with the context directly on the current thread.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;

final class AdVerifier$10 extends BaseTask {
   
   private Context context;
   
   final Runnable action;
   
   private AdVerifier owner;
   
   AdVerifier$10(AdVerifier owner, Runnable action, Context context) {
      this.owner = owner;
      this.action = action;
      this.context = context;
   }
   
   @Override
   public final void run() {
      // The posted task runs later through the scheduler, while access$32700 runs right away, so
      // the two are not ordered by this code.
      Scheduler.post(new AdVerifier$10$1(this));
      AdVerifier.access$32700(owner, context);
   }
}

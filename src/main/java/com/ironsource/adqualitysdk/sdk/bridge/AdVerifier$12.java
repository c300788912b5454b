/*
 * Creates a detection check and its key from DetectionRegistry and registers the lowercased key
 * with the owner's ad-unit registry. It then hands both forms of the key, the check info and this
 * task's context and callback to AdVerifier$12$5 through Scheduler.execute.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;

final class AdVerifier$12 extends BaseTask {
   
   final AdVerifier owner;
   
   final BaseTask task;
   
   final Context context;
   
   AdVerifier$12(AdVerifier owner, Context context, BaseTask task) {
      this.owner = owner;
      this.context = context;
      this.task = task;
   }
   
   @Override
   public final void run() {
      AdInfo info = DetectionRegistry.createCheck();
      String key = DetectionRegistry.getKey();
      String lowerKey = key.toLowerCase();
      // Registration happens before the follow-up task is scheduled, so any FAILED post it makes
      // under the lowercased key comes after this call.
      AdVerifier.access$32100(owner).register(lowerKey);
      Scheduler.execute(new AdVerifier$12$5(this, lowerKey, key, info));
   }
}

/*
 * When access$32000 reports true for the owner, schedules AdVerifier$13$3$3 to run after the
 * configured check delay; otherwise it does nothing.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class AdVerifier$13$3 extends BaseTask {
   
   final AdVerifier$13 this$1;
   
   AdVerifier$13$3(AdVerifier$13 outer) {
      this.this$1 = outer;
   }
   
   @Override
   public final void run() {
      if (AdVerifier.access$32000(this.this$1.owner)) {
         Scheduler.schedule(new AdVerifier$13$3$3(this), ConfigManager.getInstance().getCheckDelay());
      }
   }
}

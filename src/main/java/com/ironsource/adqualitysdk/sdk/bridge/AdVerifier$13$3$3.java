/*
 * Reruns the owner's access$31700 with the context, entries and action of the AdVerifier$13 that
 * started this chain.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class AdVerifier$13$3$3 extends BaseTask {
   
   private AdVerifier$13$3 outer;
   
   AdVerifier$13$3$3(AdVerifier$13$3 outer) {
      this.outer = outer;
   }
   
   @Override
   public final void run() {
      AdVerifier.access$31700(this.outer.this$1.owner, this.outer.this$1.context, this.outer.this$1.entries, this.outer.this$1.action);
   }
}

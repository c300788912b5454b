/*
 * Calls the owner's access$30300 only when access$32000 reports true.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class AdVerifier$15$3 extends BaseTask {
   
   private AdVerifier$15 outer;
   
   AdVerifier$15$3(AdVerifier$15 outer) {
      this.outer = outer;
   }
   
   @Override
   public final void run() {
      if (AdVerifier.access$32000(this.outer.owner)) {
         AdVerifier.access$30300(this.outer.owner);
      }
   }
}

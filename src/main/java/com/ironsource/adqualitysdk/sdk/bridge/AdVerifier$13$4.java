/*
 * Runs the owner's access$31700 with the enclosing AdVerifier$13's context, entries and action.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class AdVerifier$13$4 extends BaseTask {
   
   private AdVerifier$13 outer;
   
   AdVerifier$13$4(AdVerifier$13 outer) {
      this.outer = outer;
   }
   
   @Override
   public final void run() {
      AdVerifier.access$31700(this.outer.owner, this.outer.context, this.outer.entries, this.outer.action);
   }
}

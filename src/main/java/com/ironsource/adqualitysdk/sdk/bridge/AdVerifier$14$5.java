/*
 * Calls the owner's access$30300 when access$32000 is false and access$30600 when it is true.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class AdVerifier$14$5 extends BaseTask {
   
   private AdVerifier$14 this$1;
   
   AdVerifier$14$5(AdVerifier$14 outer) {
      this.this$1 = outer;
   }
   
   @Override
   public final void run() {
      if (!AdVerifier.access$32000(this.this$1.this$0)) {
         AdVerifier.access$30300(this.this$1.this$0);
      } else {
         AdVerifier.access$30600(this.this$1.this$0);
      }
   }
}

/*
 * Builds an ad instance for a named network through the owner's access$31800 with the context and
 * config, then passes it to access$31900 together with the request id, label, ad info, config and
 * callback. The flag argument is true on this path.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;

final class AdVerifier$5 extends BaseTask {
   
   private AdInfo adInfo;
   
   private Context context;
   
   private BaseTask callback;
   
   private String name;
   
   private String label;
   
   private BridgeBase config;
   
   private String requestId;
   
   private AdVerifier owner;
   
   AdVerifier$5(AdVerifier owner, Context context, String name, BridgeBase config, String requestId, String label, AdInfo adInfo, BaseTask callback) {
      this.owner=owner;
      this.context=context;
      this.name=name;
      this.config=config;
      this.requestId=requestId;
      this.label=label;
      this.adInfo=adInfo;
      this.callback=callback;
   }
   
   @Override
   public final void run() {
      AdInstance instance = AdVerifier.access$31800(owner, context, name, config);
      // access$31900 receives whatever access$31800 returned, including null; this task does not
      // check it.
      AdVerifier.access$31900(owner, context, requestId, label, adInfo, instance, true, config, callback);
   }
}

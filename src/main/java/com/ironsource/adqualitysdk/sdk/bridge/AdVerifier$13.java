/*
 * Starts the check for one key, choosing by whether ConfigManager enables that key for the owner's
 * data from access$30500. If it is enabled, access$31100 runs with the context, name, key and ids,
 * with AdVerifier$13$3 as its callback, which may later rerun access$31700. Otherwise an empty
 * status object is filled by access$32300 and stored in the owner's map under the key.
 * AdVerifier$13$4 is then scheduled after the configured check delay to rerun access$31700 with
 * the entries and action.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

final class AdVerifier$13 extends BaseTask {
   
   private List ids;
   
   private String key;
   
   private String name;
   
   final Context context;
   
   /**
    * Passed unchanged to access$31700 by both follow-up tasks.
    */
   final List entries;
   
   final Runnable action;
   
   final AdVerifier owner;
   
   AdVerifier$13(AdVerifier owner, String key, Context context, String name, List ids, List entries, Runnable action) {
      this.owner = owner;
      this.key = key;
      this.context = context;
      this.name = name;
      this.ids = ids;
      this.entries = entries;
      this.action = action;
   }
   
   @Override
   public final void run() {
      if (ConfigManager.getInstance().isEnabled(this.key, AdVerifier.access$30500(owner))) {
         AdVerifier.access$31100(owner, this.context, this.name, this.key, this.ids, new AdVerifier$13$3(this));
      } else {
         JSONObject statuses = new JSONObject();
         AdVerifier.access$32300(owner, this.key, statuses);
         // The disabled path stores a status object of its own, so the owner's map has an entry
         // for this key even though no check ran.
         AdVerifier.access$30400(owner).put(this.key, statuses);
         Scheduler.schedule(new AdVerifier$13$4(this), ConfigManager.getInstance().getCheckDelay());
      }
   }
}

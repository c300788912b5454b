/*
 * Finishes the setup of one created ad instance. It does nothing when the instance is null or its
 * ad info is already in the owner's set from access$30200. Otherwise it posts the instance to the
 * registry with the request id and the flag. A non-deferred instance has its callback run at once.
 * When access$31200 accepts the instance, the task logs, activates the config and then runs a
 * deferred instance's callback. If FeatureFlags is inactive it also calls access$32800 and, if
 * access$32400 is false for the instance key, records the ad info. When access$31200 rejects the
 * instance, AdVerifier$6$4 is posted instead.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

final class AdVerifier$6 extends BaseTask {
   private static int branchSeed;
   private static int branchState = 1;
   private static long mixKey = -206250541566927778L;
   
   private AdInfo adInfo;
   
   private BridgeBase config;
   
   private BaseTask callback;
   
   private String label;
   
   final AdInstance instance;
   
   private String requestId;
   
   private Context context;
   
   /**
    * Passed to the registry post and used to pick the seed for the last part of the log message.
    */
   private boolean useMeasureSpec;
   
   final AdVerifier owner;
   
   AdVerifier$6(AdVerifier owner, AdInstance instance, AdInfo adInfo, String requestId, boolean useMeasureSpec, BaseTask callback, String label, BridgeBase config, Context context) {
      this.owner = owner;
      this.instance = instance;
      this.adInfo = adInfo;
      this.requestId = requestId;
      this.useMeasureSpec = useMeasureSpec;
      this.callback = callback;
      this.label = label;
      this.config = config;
      this.context = context;
   }
   
   @Override
   public final void run() {
      // Ad info already in the owner's set marks an instance that was handled before, so a repeat
      // run stops here.
      if (instance != null && !AdVerifier.access$30200(owner).contains(adInfo)) {
         AdUnitRegistry registry = AdVerifier.access$32100(owner);
         String requestId = this.requestId;
         AdInstance instance = this.instance;
         boolean flag = useMeasureSpec;
         Scheduler.post(new AdUnitRegistry$1(registry, requestId, instance, flag));
         // The callback is started on one of two paths keyed on isDeferred: here for non-deferred
         // instances, right after the registry post, or further down for deferred ones after
         // config.activate.
         if ((!this.instance.isDeferred() ? 86 : 60) != 60) {
            int i = branchSeed + 87;
            branchState = i % 128;
            int parity = i % 2;
            BaseTask task = this.callback;
            if (task != null) {
               Scheduler.execute(task);
            }
         }
         
         if (AdVerifier.access$31200(this.instance)) {
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int i = 0;
            String tag = decode("",
                    (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1).intern();
            StringBuilder builder = new StringBuilder()
                    .append(decode("",
                    Gravity.getAbsoluteGravity(0, 0)).intern()).append(this.label)
                    .append(decode("",
                    -1 - ExpandableListView.getPackedPositionChild(0L)).intern());
            int makeMeasureSpec;
            String suffix;
            // Both branches decode an empty suffix; only the seed passed to decode differs between
            // them.
            if (this.useMeasureSpec) {
               int i1 = branchState + 33;
               branchSeed = i1 % 128;
               int parity = i1 % 2;
               makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
               suffix = "";
            } else {
               makeMeasureSpec = ViewConfiguration.getScrollBarSize() >> 8;
               suffix = "";
            }
            ErrorLogger.log(tag, builder.append(decode(suffix, makeMeasureSpec).intern()).toString());
            // Activation comes before the deferred callback is run, so that callback starts only
            // after activate has returned.
            this.config.activate();
            if (this.instance.isDeferred()) {
               BaseTask task = this.callback;
               if ((task != null ? 1 : i) == 1) {
                  int i1 = branchState + 85;
                  branchSeed = i1 % 128;
                  int parity = i1 % 2;
                  Scheduler.execute(task);
               }
            }
            
            if (!FeatureFlags.getInstance().isActive()) {
               AdVerifier.access$32800(owner, this.instance, this.label);
               if (!AdVerifier.access$32400(owner, this.instance.getKey())) {
                  // Recording the ad info here makes later runs for the same ad info stop at the
                  // first check.
                  AdVerifier.access$30200(owner).add(adInfo);
                  return;
               }
            }
         } else {
            // An instance that access$31200 does not accept gets no config activation; the posted
            // AdVerifier$6$4 takes over.
            Scheduler.post(new AdVerifier$6$4(this));
         }
      }
   }
   
   // Decodes an obfuscated string constant with the shuffled-char scheme.
   private static String decode(String encryptedText, int seedValue) {
      char[] cs = encryptedText != null ? encryptedText.toCharArray() : null;
      String result;
      synchronized (CharShuffler.lock) {
         char[] chars = CharShuffler.prepare(mixKey, cs, seedValue);
         CharShuffler.index = 4;
         while (CharShuffler.index < chars.length) {
            CharShuffler.offset = CharShuffler.index - 4;
            chars[CharShuffler.index] = (char) (int) (chars[CharShuffler.index] ^ chars[CharShuffler.index % 4] ^ CharShuffler.offset * mixKey);
            CharShuffler.index++;
         }
         result = new String(chars, 4, chars.length - 4);
      }
      return result;
   }
}

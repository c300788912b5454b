/*
 * Starts the checks: it applies the current config through access$32200 and runs access$31700 over
 * every name DetectionRegistry has registered, with AdVerifier$15$3 as the action. It then adds a
 * ConfigManager listener. On each state change the listener applies the new config again, logs a
 * decoded message and calls access$30800. Because the listener is added after the first pass, a
 * config change that happens during this run is not seen by that listener.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.widget.ExpandableListView;

final class AdVerifier$15 extends BaseTask {
   
   private Context context;
   
   final AdVerifier owner;
   
   AdVerifier$15(AdVerifier owner, Context context) {
      this.owner = owner;
      this.context = context;
   }
   
   @Override
   public final void run() {
      // Config is applied before access$31700 runs, so the first pass sees the current settings.
      AdVerifier.access$32200(this.owner, ConfigManager.getInstance().getConfig());
      AdVerifier.access$31700(this.owner, this.context, DetectionRegistry.getRegisteredNames(), new AdVerifier$15$3(this));
      ConfigManager.getInstance().addListener(new AdStateListener() {
         private static int branchSeed;
         private static long mixKey = 6329418798037876863L;
         private static int branchState = 1;
         private AdVerifier$15 outer;
         
         {
            // The anonymous listener keeps the enclosing task so its callbacks can reach the owner
            // after run has returned.
            outer = AdVerifier$15.this;
         }
         
         @Override
         public final void onStateChanged() {
            int i = branchSeed + 99;
            branchState = i % 128;
            int parity = i % 2;
            // The config is reread from ConfigManager on each change rather than taken from the
            // event, and it is applied before access$30800 is called.
            AdVerifier.access$32200(outer.owner, ConfigManager.getInstance().getConfig());
            Logger2.logError(decode("",
                    ExpandableListView.getPackedPositionGroup(0L) + 1).intern(),
                    decode("",
                    -android.os.Process.getGidForName("")).intern());
            AdVerifier.access$30800(outer.owner);
            int i2 = branchSeed + 49;
            branchState = i2 % 128;
            if ((i2 % 2 == 0 ? 98 : 72) != 98) {
               return;
            }
            try {
               int quotient = 3 / 0;
               return;
            } catch (Throwable e) {
               throw e;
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
      });
   }
}

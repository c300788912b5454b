/*
 * Runs the check that AdVerifier$12 created: it logs the lowercased key, then calls access$31500
 * with the outer task's owner, context and task plus the key, lowercased key and check info. On
 * any throwable it posts a FAILED reason under the lowercased key. It also stores a description of
 * the error in an owner map under the original key and reports the throwable. Log text comes from
 * decode, a 16-round block routine that works on pairs of chars with four static char keys.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

final class AdVerifier$12$5 extends BaseTask {
   /**
    * The four static chars act as the round keys of decode; key2 and key3 update the second char
    * of each pair, key0 and key1 the first.
    */
   private static char key3 = '\u0e04';
   private static int branchState = 1;
   private static int branchSeed;
   private static char key2 = '\u2ffd';
   private static char key1 = '\u595d';
   private static char key0 = '\ua455';
   
   private AdVerifier$12 this$1;
   
   private String lowerKey;
   
   private String key;
   
   private AdInfo info;
   
   AdVerifier$12$5(AdVerifier$12 outer, String lowerKey, String key, AdInfo info) {
      this.this$1 = outer;
      this.lowerKey = lowerKey;
      this.key = key;
      this.info = info;
   }
   
   @Override
   public final void run() {
      int i = 0;
      Logger2.logError(decode("",
            View.resolveSizeAndState(0, 0, 0) + 16).intern(),
            new StringBuilder()
            .append(decode("",
            23 - TextUtils.indexOf("", "", 0, 0)).intern()).append(this.lowerKey).toString());
      
      try {
         AdVerifier.access$31500(this.this$1.owner, this.this$1.context, this.key, this.lowerKey, this.info, this.this$1.task);
      } catch (Throwable e) {
         AdUnitRegistry registry = AdVerifier.access$32100(this.this$1.owner);
         String id = this.lowerKey;
         AdEventType.Reason reason = AdEventType.Reason.FAILED;
         Scheduler.post(new AdUnitRegistry$2(registry, id, reason));
         // The error map uses the key in its original case, while the registry post above uses the
         // lowercased form.
         AdVerifier.access$31400(this.this$1.owner).put(this.key, ErrorReporter2.describe(e).toString());
         ErrorReporter2.report(decode("",
               (android.os.Process.myPid() >> 22) + 16).intern(),
               new StringBuilder()
               .append(decode("",
               25 - ExpandableListView.getPackedPositionGroup(0L)).intern()).append(this.lowerKey).toString(), e, true,
               true, true);
         // After a failure the task stops here, so the counter update below only follows a
         // successful call.
         return;
      }
      int i1 = branchState + 63;
      branchSeed = i1 % 128;
      if ((i1 % 2 != 0 ? 1 : i) != 1) {
         return;
      }
      try {
         ((AdVerifier$12$5) null).superHashCode();
         return;
      } catch (Throwable e) {
         throw e;
      }
   }
   
   // Decodes an obfuscated string constant with a TEA-style block cipher.
   private static String decode(String encryptedText, int length) {
      // Input is consumed two chars at a time, so its length must be even or the second read of
      // the last pair runs past the array.
      char[] cs = encryptedText != null ? encryptedText.toCharArray() : null;
      String result;
      synchronized (TeaDecoder.lock) {
         char[] out = new char[cs.length];
         TeaDecoder.index = 0;
         char[] block = new char[2];
         while (TeaDecoder.index < cs.length) {
            block[0] = cs[TeaDecoder.index];
            block[1] = cs[TeaDecoder.index + 1];
            // sum starts at 58224 and drops by 40503 after each round, so round 0 uses 58224 and
            // round 1 uses 17721; the pair arithmetic wraps to 16 bits through the char type.
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
               block[1] -= block[0] + sum ^ (block[0] << 4) + key2 ^ (block[0] >>> 5) + key3;
               block[0] -= block[1] + sum ^ (block[1] << 4) + key0 ^ (block[1] >>> 5) + key1;
               sum -= 40503;
            }
            out[TeaDecoder.index] = block[0];
            out[TeaDecoder.index + 1] = block[1];
            TeaDecoder.index += 2;
         }
         // Only the first length chars are returned, which drops any padding char in the last
         // pair.
         result = new String(out, 0, length);
      }
      return result;
   }
   
   private int superHashCode() {
      return super.hashCode();
   }
}

/*
 * Wraps a JSON payload together with a report id, which is either passed in or a random UUID.
 * toJson puts the payload object and the id into a new JSON object under two keys that decodeField
 * builds at run time. decodeField keeps its loop state in shared DecodeState fields and guards
 * them with DecodeState.lock. Each accessor also updates the static tickIndex and tickCount
 * counters.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSource {
   private JSONObject payload;
   private String reportId;
   private static int tickIndex = 1;
   private static int tickCount = 0;
   private static int decodeOffset = 125;

   JsonSource(JSONObject payload) {
      // Each report gets a fresh random UUID string, so two reports built from the same payload
      // still have distinct ids.
      this(payload, UUID.randomUUID().toString());
   }

   /**
    * Stores references only: the payload is not copied, so later changes to that object show up in
    * toJson and getPayload.
    */
   JsonSource(JSONObject payload, String reportId) {
      this.payload = payload;
      this.reportId = reportId;
   }

   public final JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      int shift = 2 - (byte) KeyEvent.getModifierMetaStateMask();
      long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
      // The first key is interned and holds the payload as a nested object.
      json.put(decodeField(true, shift, "",
            9 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), View.resolveSize(0, 0) + 229).intern(),
            payload);
      float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      // The second key, also interned, holds the report id string.
      json.put(decodeField(true, 2 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
            "", (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 4,
            Gravity.getAbsoluteGravity(0, 0) + 234).intern(), this.reportId);
      int next = tickCount + 5;
      tickIndex = next % 128;
      int parity = next % 2;
      return json;
   }

   /**
    * Returns the stored payload object itself, not a copy.
    */
   public final JSONObject getPayload() {
      int next = tickCount + 117;
      int index = tickIndex = next % 128;
      int parity = next % 2;
      JSONObject result = this.payload;
      int after = index + 69;
      tickCount = after % 128;
      if ((after % 2 != 0 ? 0 : 1) != 0) {
         return result;
      }
      try {
         int zero = 14 / 0;
         return result;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Returns the id given at construction or generated from a UUID.
    */
   public final String getId() {
      int start = tickIndex;
      int next = start + 7;
      tickCount = next % 128;
      String id;
      if ((next % 2 != 0 ? 1 : 0) != 1) {
         id = this.reportId;
      } else {
         id = this.reportId;
         try {
            int length = ((Object[]) null).length;
         } catch (Throwable e) {
            throw e;
         }
      }
      start += 71;
      tickCount = start % 128;
      if ((start % 2 != 0 ? 6 : 24) != 24) {
         try {
            int zero = 33 / 0;
            return id;
         } catch (Throwable e) {
            throw e;
         }
      }
      return id;
   }

   // Decodes an obfuscated string literal.
   private static String decodeField(boolean reverse, int shift, String data, int length, int key) {
      // Works on a buffer of length chars in three steps: each input char is raised by key and
      // lowered by decodeOffset, the buffer is rotated left by shift places when shift is
      // positive, and it is reversed when reverse is true. data must hold at least length chars,
      // and shift must not exceed length.
      char[] dataChars = (char[]) (data != null ? data.toCharArray() : data);
      // The loop index and temp char are shared DecodeState fields, so the whole decode holds
      // DecodeState.lock; without the lock, concurrent decodes would overwrite each other's index.
      synchronized(DecodeState.lock) {
         char[] buffer = new char[length];


         for(DecodeState.index = 0; DecodeState.index < length; ++DecodeState.index) {
            DecodeState.temp = dataChars[DecodeState.index];
            buffer[DecodeState.index] = (char)(DecodeState.temp + key);
            buffer[DecodeState.index] = (char)(buffer[DecodeState.index] - decodeOffset);
         }

         // Left rotation: with length 4 and shift 1, the chars a b c d become b c d a.
         if (shift > 0) {
            DecodeState.shift = shift;
            char[] tempBuffer = new char[length];
            System.arraycopy(buffer, 0, tempBuffer, 0, length);
            System.arraycopy(tempBuffer, 0, buffer, length - DecodeState.shift, DecodeState.shift);
            System.arraycopy(tempBuffer, DecodeState.shift, buffer, 0, length - DecodeState.shift);
         }

         // Reversal runs after rotation, so the b c d a from the rotation example becomes a d c b.
         if (reverse) {
            char[] reversedBuffer = new char[length];

            for(DecodeState.index = 0; DecodeState.index < length; ++DecodeState.index) {
               reversedBuffer[DecodeState.index] = buffer[length - DecodeState.index - 1];
            }

            buffer = reversedBuffer;
         }

         return new String(buffer);
      }
   }
}

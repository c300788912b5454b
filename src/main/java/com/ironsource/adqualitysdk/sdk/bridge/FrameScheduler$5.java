/*
 * Runs one pass of the frame loop. While the owner is scheduled, it posts one task per listener to
 * the main-thread handler and then registers a Choreographer frame callback built from this task
 * on API 16 and later, or reschedules itself after 50 ms on older versions. Once scheduled is
 * false, it drops the frame callback and posts nothing further.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Build;
import android.view.Choreographer;

final class FrameScheduler$5 extends BaseTask {
   private FrameScheduler owner;

   FrameScheduler$5(FrameScheduler owner) {
      this.owner = owner;
   }

   @Override
   public final void execute() {
      if (this.owner.scheduled) {
         // Iterates over a copy, so listeners added or removed while the posts are made do not
         // disturb this loop.
         for (FrameListener listener : FrameScheduler.snapshotListeners(this.owner)) {
            this.owner.mainHandler.post(new FrameScheduler$5$1(listener));
         }

         if (Build.VERSION.SDK_INT >= 16) {
            // The callback is created once and reused for later frames until the loop stops and
            // clears it.
            if (this.owner.frameCallback == null) {
               this.owner.frameCallback = new FrameScheduler$5$4(this);
            }

            Choreographer.getInstance().postFrameCallback(this.owner.frameCallback);
            return;
         }
         // Without Choreographer, poll every 50 ms.
         Scheduler.schedule(this, 50L);
         return;
      }
      this.owner.frameCallback = null;
   }
}

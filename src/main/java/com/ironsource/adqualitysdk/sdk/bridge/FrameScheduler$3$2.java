/*
 * Activity lifecycle callback that turns pause and resume events into tasks posted through
 * Scheduler: on resume the posted task restarts the frame loop if needed, and on pause a separate
 * task is posted.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

final class FrameScheduler$3$2 extends ActivityLifecycleCallbacks {
   /**
    * Enclosing callback object; its this$0 field leads back to the FrameScheduler that the posted
    * tasks act on.
    */
   final FrameScheduler$3 outer;

   FrameScheduler$3$2(FrameScheduler$3 parent) {
      this.outer = parent;
   }

   @Override
   public final void onActivityPaused(Activity activity) {
      Scheduler.post(new FrameScheduler$3$2$5(this));
   }

   @Override
   public final void onActivityResumed(Activity activity) {
      Scheduler.post(new FrameScheduler$3$2$1(this));
   }
}

/*
 * Task that calls startIfNeeded on the scheduler reached through its parent's outer this$0 field,
 * restarting the frame loop when it is idle and has listeners.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class FrameScheduler$3$4$4 extends BaseTask {
   private FrameScheduler$3$4 parent;

   FrameScheduler$3$4$4(FrameScheduler$3$4 parent) {
      this.parent = parent;
   }

   @Override
   public final void execute() {
      FrameScheduler.startIfNeeded(this.parent.outer.this$0);
   }
}

/*
 * Task posted when an activity resumes; it restarts the frame loop of the scheduler reached
 * through its parent, if that loop is idle and has listeners.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class FrameScheduler$3$2$1 extends BaseTask {
   private FrameScheduler$3$2 parent;

   FrameScheduler$3$2$1(FrameScheduler$3$2 parent) {
      this.parent = parent;
   }

   @Override
   public final void execute() {
      FrameScheduler.startIfNeeded(this.parent.outer.this$0);
   }
}

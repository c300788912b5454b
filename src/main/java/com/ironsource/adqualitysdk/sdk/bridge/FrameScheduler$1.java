/*
 * Task that, when run, clears the owning scheduler's scheduled flag, so the frame loop stops on
 * its next pass.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class FrameScheduler$1 extends BaseTask {
   private FrameScheduler owner;

   FrameScheduler$1(FrameScheduler owner) {
      this.owner = owner;
   }

   @Override
   public final void execute() {
      FrameScheduler.clearScheduled(this.owner);
   }
}

/*
 * Task that adds one listener to its scheduler's listener set and then starts the frame loop if it
 * is idle; because the set is a HashSet, adding the same listener twice keeps one copy.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class FrameScheduler$2 extends BaseTask {
   private FrameScheduler owner;
   private FrameListener listener;

   FrameScheduler$2(FrameScheduler owner, FrameListener listener) {
      this.owner = owner;
      this.listener = listener;
   }

   @Override
   public final void execute() {
      this.owner.listeners.add(this.listener);
      FrameScheduler.startIfNeeded(this.owner);
   }
}

/*
 * Process-wide frame loop that delivers frame ticks to FrameListener objects. Callers never touch
 * the state directly: addListener, removeListener and register each post a task through Scheduler.
 * Those tasks change the listener set and call startIfNeeded, which sets scheduled and posts the
 * loop task. clearScheduled makes that loop stop on its next pass. Listener callbacks are posted
 * to a handler on the main looper.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.HashSet;
import java.util.Set;

public final class FrameScheduler {

   Choreographer.FrameCallback frameCallback;
   Handler mainHandler;
   ActivityLifecycleCallbacks lifecycleCallback;
   boolean scheduled;
   /**
    * Lazily created singleton; getInstance is synchronized, so concurrent first calls still create
    * only one instance.
    */
   private static FrameScheduler instance;
   /**
    * Changed from posted tasks; readers iterate over HashSet copies rather than this set itself.
    */
   Set<FrameListener> listeners = new HashSet<>();

   /**
    * Returns false in every case.
    */
   static boolean clearScheduled(FrameScheduler scheduler) {
      scheduler.scheduled = false;
      return false;
   }

   private FrameScheduler() {
      mainHandler = new Handler(Looper.getMainLooper());
   }

   public static synchronized FrameScheduler getInstance() {
      if (instance == null) {
         instance = new FrameScheduler();
      }

      return instance;
   }


   public final synchronized void register() {
      Scheduler.post(new FrameScheduler$3(this));
   }

   public final void addListener(FrameListener listener) {
      Scheduler.post(new FrameScheduler$2(this, listener));
   }

   public final void removeListener(FrameListener listener) {
      Scheduler.post(new FrameScheduler$4(this, listener));
   }

   // Starts the frame loop when it is idle and there are listeners.
   static void startIfNeeded(FrameScheduler scheduler) {
      // This guard keeps at most one loop task in flight: a call while scheduled is true does
      // nothing, and with no listeners nothing starts.
      if (!scheduler.scheduled && !new HashSet<>(scheduler.listeners).isEmpty()) {
         scheduler.scheduled = true;
         Scheduler.post(new FrameScheduler$5(scheduler));
      }
   }

   static Set<FrameListener> snapshotListeners(FrameScheduler scheduler) {
      return new HashSet<>(scheduler.listeners);
   }
}

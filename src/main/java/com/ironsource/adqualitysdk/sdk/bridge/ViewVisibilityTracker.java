/*
 * Tracks which views are on screen and tells observers when a view appears or disappears. A
 * FrameListener registered with FrameScheduler calls ViewScanner.scanViews on each frame and
 * compares the result with visibleViews. It then calls notifyVisible for new views and
 * notifyHidden for views the scan no longer returns. The listener is added when an observer is
 * added and removed when the last observer leaves, and each new observer is sent the views already
 * visible.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewVisibilityTracker {
   private static ViewVisibilityTracker instance;
   private List<View> visibleViews = new ArrayList<>();
   private List<ViewObserver> observers = new ArrayList<>();
   /**
    * Scratch list reused each frame: it is filled with the previous visible set, emptied of views
    * seen this frame, and whatever remains is reported hidden.
    */
   private List<View> pendingViews = new ArrayList<>();
   private FrameListener frameListener;

   private ViewVisibilityTracker() {
      this.frameListener = new FrameListener() {
         @Override
         public final void onFrame() {
            List<View> views = ViewScanner.scanViews();
            ViewVisibilityTracker tracker = ViewVisibilityTracker.this;
            tracker.pendingViews.clear();
            tracker.pendingViews.addAll(tracker.visibleViews);
            int index = 0;

            View view;
            for (int position = 0; position < views.size(); ++position) {
               view = views.get(position);
               // Removing a seen view here is what keeps it from being reported hidden below; a
               // view scanned twice is notified once because of the contains check.
               tracker.pendingViews.remove(view);
               if (!tracker.visibleViews.contains(view)) {
                  tracker.visibleViews.add(view);
                  tracker.notifyVisible(view);
               }
            }

            // Views left in pendingViews are no longer on screen.
            for (; index < tracker.pendingViews.size(); ++index) {
               view = tracker.pendingViews.get(index);
               tracker.visibleViews.remove(view);
               tracker.notifyHidden(view);
            }

            tracker.pendingViews.clear();
         }
      };
   }

   public static synchronized ViewVisibilityTracker getInstance() {
      if (instance == null) {
         instance = new ViewVisibilityTracker();
      }
      return instance;
   }


   public final void addObserver(final ViewObserver observer) {
      synchronized(this) {
         this.observers.add(observer);
      }

      FrameScheduler scheduler = FrameScheduler.getInstance();
      FrameListener listener = this.frameListener;
      // Posts the same task addListener would; repeated adds are harmless because the scheduler's
      // listener set is a HashSet.
      Scheduler.post(new FrameScheduler$2(scheduler, listener));
      final ViewVisibilityTracker tracker = this;

      // Replays the current visible views to the new observer only, so it gets onVisible even for
      // views that appeared before it joined.
      Scheduler.schedule(new BaseTask() {
         @Override
         public final void execute() {
            for (View view : tracker.visibleViews) {
               observer.onVisible(view);
            }
         }
      });
   }


   public final void removeObserver(ViewObserver observer) {
      synchronized(this) {
         this.observers.remove(observer);
         // The frame listener is removed only when the last observer leaves; before that, each
         // frame keeps rescanning.
         if (this.observers.size() == 0) {
            FrameScheduler scheduler = FrameScheduler.getInstance();
            FrameListener listener = this.frameListener;
            Scheduler.post(new FrameScheduler$4(scheduler, listener));
         }
      }
   }


   /**
    * Synchronized on the tracker, the same lock addObserver and removeObserver hold while changing
    * the observers list, so notification never runs during a half-finished update.
    */
   private synchronized void notifyVisible(View view) {
      for (ViewObserver observer : this.observers) {
         observer.onVisible(view);
      }
   }


   private synchronized void notifyHidden(View view) {
      for (ViewObserver observer : this.observers) {
         observer.onHidden(view);
      }
   }
}

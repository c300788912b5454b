/*
 * Buffers tracking calls made before a real tracker exists, then replays them in arrival order
 * once one is supplied. Each public call takes this object's monitor and asks unsafe_shouldQueue
 * whether to defer. It then either appends a closure over its arguments to mQueue, or captures
 * mAppTracking and calls it after releasing the lock. delegateTo sets the delegate once and then
 * drains the queue one action at a time, running each action outside the lock. The delegate field
 * and the queue are the shared state, and both are read and changed only under the monitor.
 */
package csdk.gluapptracking.impl;

import csdk.gluapptracking.IAppTrackingListener;
import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.PrivacyStatus;
import csdk.gluapptracking.util.IAction1;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

/**
 * Queues the requests until a delegate is set. Then the queue is flushed to the delegate, and later calls
 * are forwarded to it directly once the queue is empty.
 */
public class QueuingAppTracking implements IGluAppTracking {
    /**
     * Null until the first delegateTo call and never reassigned after that, so a reference
     * captured under the lock stays valid after the lock is released.
     */
    private IGluAppTracking mAppTracking;
    /**
     * ArrayDeque has no locking of its own, so every access here happens inside synchronized
     * (this). During a drain, the action being run stays at the head until the next loop pass
     * removes it, which keeps the queue non-empty while it runs.
     */
    private final Queue<IAction1<IGluAppTracking>> mQueue = new ArrayDeque<>();

    /**
     * Once appTracking is ready it must be delegated to, hence the name of method.
     * @param appTracking concrete implementation
     */
    public void delegateTo(final IGluAppTracking appTracking) {
        // True means the head of the queue has not been run yet, so the first loop pass must not
        // poll. Every later pass first removes the action the previous pass ran.
        boolean nothingPreviouslyDequed = false;
        synchronized (this) {
            // Only the first delegate is accepted
            if (this.mAppTracking != null) {
                return;
            }
            // Only the thread that sets the delegate drains the queue
            this.mAppTracking = appTracking;
            nothingPreviouslyDequed = true;
        }

        // Example: with logEvent("a") and onPause() queued, pass one runs "a" without polling. If
        // another thread calls logEvent("b") meanwhile, it sees a non-empty queue and appends,
        // giving [a, pause, b]. Pass two polls "a" and runs pause, pass three runs "b", and pass
        // four polls "b", finds the queue empty and returns.
        while (true) {
            IGluAppTracking delegatedInstance;
            IAction1<IGluAppTracking> action;
            synchronized (this) {
                if (nothingPreviouslyDequed) {
                    nothingPreviouslyDequed = false;
                } else {
                    // Polling and the emptiness check share one lock hold, so no caller can see an
                    // empty queue while an action is still waiting to run.
                    mQueue.poll();
                }
                if (mQueue.isEmpty()) {
                    return;
                }
                delegatedInstance = this.mAppTracking;
                action = mQueue.peek();
            }
            // Runs without holding the monitor, so a slow delegate does not block other callers,
            // who keep appending behind the current head in the meantime.
            action.apply(delegatedInstance);
        }
    }

    @Override
    public void destroy() {
        // The delegate is captured under the lock and then called outside it.
        IGluAppTracking target;
        synchronized (this) {
            // A queued action runs later on whichever thread called delegateTo, not on this
            // caller's thread.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.destroy();
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        // The queue was empty when checked, so every earlier call had already been applied to the
        // delegate before this one reaches it.
        target.destroy();
    }

    @Override
    public void trackRevenue(final String currency, final double price, final Map<String, Object> extra) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // The closure keeps the same extra map reference rather than a copy, so any change
                // made to that map before the drain is what the delegate sees.
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.trackRevenue(currency, price, extra);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.trackRevenue(currency, price, extra);
    }

    @Override
    public void trackRevenueInUsd(final String productId, final double priceInUSD, final Map<String, Object> extra) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.trackRevenueInUsd(productId, priceInUSD, extra);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.trackRevenueInUsd(productId, priceInUSD, extra);
    }

    @Override
    public void trackRevenue(final String productId, final String receipt, final Map<String, Object> extra) {
        IGluAppTracking target;
        synchronized (this) {
            // Both trackRevenue overloads share the one queue, so queued calls of either overload
            // keep their relative order on replay.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.trackRevenue(productId, receipt, extra);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.trackRevenue(productId, receipt, extra);
    }

    @Override
    public void internal_trackRevenue(final String productId, final String currency, final double price, final double priceInUSD, final Map<String, Object> extra) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.internal_trackRevenue(productId, currency, price, priceInUSD, extra);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.internal_trackRevenue(productId, currency, price, priceInUSD, extra);
    }

    @Override
    public void logEvent(final String eventName) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.logEvent(eventName);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.logEvent(eventName);
    }

    @Override
    public void logEvent(final String eventName, final Map<String, Object> data) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.logEvent(eventName, data);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.logEvent(eventName, data);
    }

    /**
     * Empty body: activity pause is neither queued nor forwarded, unlike onPause below.
     */
    @Override
    public void onActivityPause() {
    }

    @Override
    public void onPause() {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.onPause();
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.onPause();
    }

    /**
     * Likewise does nothing, so only onResume reaches the delegate.
     */
    @Override
    public void onActivityResume() {
    }

    @Override
    public void onResume() {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.onResume();
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.onResume();
    }

    @Override
    public void setPushToken(final String pushNotificationsToken) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.setPushToken(pushNotificationsToken);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.setPushToken(pushNotificationsToken);
    }

    @Override
    public void setGlobalProperty(final String key, final String value, final boolean overrideExisting) {
        IGluAppTracking target;
        synchronized (this) {
            // The override flag is captured along with key and value, so a queued call replays
            // with the same choice.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.setGlobalProperty(key, value, overrideExisting);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.setGlobalProperty(key, value, overrideExisting);
    }

    @Override
    public void setCustomProperties(final Map<String, Object> properties) {
        IGluAppTracking target;
        synchronized (this) {
            // As with extra above, properties is held by reference until replay.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.setCustomProperties(properties);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.setCustomProperties(properties);
    }

    @Override
    public void internal_SetRevID(final String revID) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.internal_SetRevID(revID);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.internal_SetRevID(revID);
    }

    @Override
    public void setAppTrackingListener(final IAppTrackingListener listener) {
        IGluAppTracking target;
        synchronized (this) {
            // A listener set before any delegate exists reaches the delegate only when the queue
            // is drained.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.setAppTrackingListener(listener);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.setAppTrackingListener(listener);
    }

    @Override
    public void internal_updatePrivacyStatus(final PrivacyStatus privacyStatus) {
        IGluAppTracking target;
        synchronized (this) {
            // Privacy updates are replayed in arrival order with the other actions, so the
            // delegate sees them before any event queued after them.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking delegateApp) {
                        delegateApp.internal_updatePrivacyStatus(privacyStatus);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.internal_updatePrivacyStatus(privacyStatus);
    }

    @Override
    public void internal_logAdRevenueInUSD(final double adRevenue) {
        IGluAppTracking target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.internal_logAdRevenueInUSD(adRevenue);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.internal_logAdRevenueInUSD(adRevenue);
    }

    @Override
    public void internal_SetUserID(final String userID) {
        IGluAppTracking target;
        synchronized (this) {
            // Each queued call adds one closure and ArrayDeque has no size limit, so calls made
            // before delegateTo keep accumulating until then.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IGluAppTracking>() {
                    @Override public void apply(IGluAppTracking delegateApp) {
                        delegateApp.internal_SetUserID(userID);
                    }
                });
                return;
            }
            target = this.mAppTracking;
        }
        target.internal_SetUserID(userID);
    }

    /**
     * Must be called while holding this object's monitor, since it reads both shared fields.
     * Queuing continues after a delegate is set for as long as any backlog remains, so a direct
     * call can never overtake an earlier queued one.
     */
    private boolean unsafe_shouldQueue() {
        return (mAppTracking == null || !mQueue.isEmpty());
    }
}

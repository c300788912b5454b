/*
 * Stands in for an IMarketing delegate that may not exist yet, recording calls as closures in a
 * FIFO queue until delegateTo supplies one and then replaying them in order. Every forwarding
 * method decides under the lock on this whether to enqueue a closure or forward the call, and both
 * forwarding and replay run after that lock is released. A call is queued while no delegate is set
 * or while any earlier action is still pending, so calls made during a replay line up behind the
 * backlog instead of overtaking it. getContentCardUnviewedCount answers 0 rather than queuing,
 * crossPromoLogic goes to crossPromoHost whatever the delegate state, and onDestroy drops the
 * backlog and swaps in DummyMarketing.
 */
package csdk.glumarketing.impl;

import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.eventbus.GluMarketingCrossPromoHost;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.IAction1;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

public class QueuingMarketing implements IMarketing {

    /**
     * Null until the first delegateTo call; after that it is never set back to null, only replaced
     * by a DummyMarketing in onDestroy, so from then on unsafe_shouldQueue depends only on the
     * queue.
     */
    private IMarketing marketing;

    /**
     * Pending calls in arrival order, guarded by the lock on this. During a replay the head is the
     * action currently running, so a non-empty queue also means a replay is still in progress.
     */
    private final Queue<IAction1<IMarketing>> mQueue = new ArrayDeque<>();

    /**
     * Read under the lock by crossPromoLogic; while it is null that method returns null.
     */
    public GluMarketingCrossPromoHost crossPromoHost;

    /**
     * Only the first call takes effect; later calls, and any call after onDestroy has installed
     * DummyMarketing, return at once. The calling thread then replays the backlog one action at a
     * time and returns only when the queue is empty.
     */
    public void delegateTo(IMarketing marketing) {
        IMarketing currentMarketing = null;
        boolean shouldRemovePrevious = false;

        synchronized (this) {
            if (this.marketing != null) {
                return;
            }

            this.marketing = marketing;
        }

        // Example: setEmail and logEvent arrive before delegateTo, so the queue is [setEmail,
        // logEvent]. Round one removes nothing and runs setEmail; round two removes setEmail and
        // runs logEvent; if setUserID arrives meanwhile it is appended and round three runs it;
        // round four removes it, finds the queue empty and returns.
        while (true) {
            IAction1<IMarketing> applier;

            synchronized (this) {
                // The action run in the previous round is removed only now, under the lock, so it
                // stays at the head while it runs; the first round has nothing to remove yet.
                if (shouldRemovePrevious) {
                    mQueue.poll();
                } else {
                    shouldRemovePrevious = true;
                }

                // Once the queue is empty, unsafe_shouldQueue turns false and later calls go
                // straight to the delegate.
                if (mQueue.isEmpty()) {
                    return;
                }

                // Read again under the lock each round instead of using the parameter.
                currentMarketing = this.marketing;
                // The action stays queued while it runs so that new calls keep queuing behind it.
                applier = mQueue.peek();
            }

            // Run outside the lock so the delegate's code does not block threads that are adding
            // further calls to the queue.
            applier.apply(currentMarketing);
        }
    }

    @Override
    public void onDestroy() {
        // Queued actions are discarded without being run. Installing DummyMarketing keeps
        // marketing non-null, so later calls forward straight to it and delegateTo no longer
        // accepts a delegate.
        IMarketing marketingToDestroy;
        synchronized (this) {
            marketingToDestroy = this.marketing;
            this.marketing = new DummyMarketing();
            this.mQueue.clear();
        }

        // Null when delegateTo was never called; the old delegate is destroyed after the lock is
        // released, like every other forwarded call.
        if (marketingToDestroy != null) {
            marketingToDestroy.onDestroy();
        }
    }

    @Override
    public void onApplicationPause() {
        IMarketing target;
        synchronized (this) {
            // Same shape in each forwarding method: under the lock either enqueue a closure and
            // return, or capture the current delegate; the delegate is then called with the lock
            // released.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.onApplicationPause();
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.onApplicationPause();
    }

    @Override
    public void onApplicationResume() {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.onApplicationResume();
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.onApplicationResume();
    }

    @Override
    public void onActivityPause() {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.onActivityPause();
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.onActivityResume();
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.onActivityResume();
    }

    @Override
    public void flushData() {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.flushData();
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.flushData();
    }

    @Override
    public void logEvent(final String eventName, Map<String, Object> extra) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // The queued closure holds what Common.shallowClone returns for extra, while the
                // direct path below passes extra itself.
                final Map<String, Object> extraCopy = Common.shallowClone(extra);

                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.logEvent(eventName, extraCopy);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.logEvent(eventName, extra);
    }

    @Override
    public void logInAppPurchaseInUsd(final String productId, final Double price, Map<String, Object> extra) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // As in logEvent, only the queued path captures the Common.shallowClone result;
                // productId and price are captured as passed.
                final Map<String, Object> extraCopy = Common.shallowClone(extra);

                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.logInAppPurchaseInUsd(productId, price, extraCopy);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.logInAppPurchaseInUsd(productId, price, extra);
    }

    @Override
    public void setAlias(final String name, final String value) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setAlias(name, value);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setAlias(name, value);
    }

    @Override
    public void setEmail(final String email) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setEmail(email);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setEmail(email);
    }

    @Override
    public void setUserSocialData(final Map<String, Object> userSocialData, final String socialNetwork) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // The map reference is captured as passed, so any change the caller makes to it
                // before the replay is seen by the delegate.
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setUserSocialData(userSocialData, socialNetwork);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setUserSocialData(userSocialData, socialNetwork);
    }

    @Override
    public void setSubscriptionStatus(final String channel, final String status) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setSubscriptionStatus(channel, status);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setSubscriptionStatus(channel, status);
    }

    @Override
    public void setUserAttribute(final String key, final String value) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setUserAttribute(key, value);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setUserAttribute(key, value);
    }

    @Override
    public void setUserAttribute(final String key, final Long value) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setUserAttribute(key, value);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setUserAttribute(key, value);
    }

    @Override
    public void setUserAttribute(final String key, final Double value) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setUserAttribute(key, value);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setUserAttribute(key, value);
    }

    @Override
    public void setUserAttribute(final String key, final Boolean value) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setUserAttribute(key, value);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setUserAttribute(key, value);
    }

    @Override
    public void setUserAttribute(final String key, final String[] value) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // The array reference is captured as passed, like the map in setUserSocialData.
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setUserAttribute(key, value);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setUserAttribute(key, value);
    }

    @Override
    public void setUserID(final String userID) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setUserID(userID);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setUserID(userID);
    }

    @Override
    public void setDeviceID(final String deviceID) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setDeviceID(deviceID);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setDeviceID(deviceID);
    }

    @Override
    public void setMarketingListener(final IMarketingListener listener) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queued like any other call, so a listener set before delegateTo reaches the
                // delegate in its arrival position among the other queued calls.
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.setMarketingListener(listener);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.setMarketingListener(listener);
    }

    @Override
    public void showContentCards(final String title) {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.showContentCards(title);
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.showContentCards(title);
    }

    @Override
    public void requestContentCardsRefresh() {
        IMarketing target;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IMarketing>() {
                    @Override
                    public void apply(IMarketing arg) {
                        arg.requestContentCardsRefresh();
                    }
                });

                return;
            }
            target = this.marketing;
        }

        target.requestContentCardsRefresh();
    }

    @Override
    public long getContentCardUnviewedCount() {
        IMarketing target;
        synchronized (this) {
            // A return value cannot be deferred, so while calls are queuing, either before a
            // delegate is set or while a backlog is still draining, this answers 0 instead of
            // asking the delegate.
            if (unsafe_shouldQueue()) {
                return 0;
            }
            target = this.marketing;
        }

        return target.getContentCardUnviewedCount();
    }

    @Override
    public ICrossPromoLogic crossPromoLogic(String placementName) {
        GluMarketingCrossPromoHost host;

        // Depends on neither the delegate nor the queue; it is answered at once from
        // crossPromoHost.
        synchronized (this) {
            host = this.crossPromoHost;
        }

        if (host != null) {
            return host.crossPromoLogic(placementName);
        }

        return null;
    }

    // Caller must hold the lock on this.
    private boolean unsafe_shouldQueue() {
        // True when no delegate exists yet, or when actions are still waiting, so a new call lines
        // up behind them instead of overtaking the replay.
        return marketing == null || !mQueue.isEmpty();
    }
}

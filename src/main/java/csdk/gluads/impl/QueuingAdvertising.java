/*
 * Buffers calls meant for an IAdvertising target until one is supplied through delegateTo, then
 * replays them in arrival order and forwards later calls directly. Each forwarding method checks,
 * under this object's monitor, whether the target is still missing or earlier work is still
 * pending. If so, it enqueues a closure that repeats the same call later; otherwise it captures
 * the target and calls it outside the lock. delegateTo accepts only the first target and drains
 * the queue one action at a time, never holding the lock while an action runs. destroy swaps in a
 * DestroyedAdvertising and clears pending actions, so queued work is dropped and any later
 * delegateTo returns at once.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.gluads.util.IAction1;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

public class QueuingAdvertising implements IAdvertising
{
  /**
   * Pending calls in FIFO order, each taking the target it should be replayed on. Guarded by this.
   * While it is non-empty, new calls append here instead of running directly, so a direct call can
   * never overtake a queued one.
   */
  private final Queue<IAction1<IAdvertising>> mQueue = new ArrayDeque<>();
  /**
   * Null until delegateTo or destroy assigns it. After that, only destroy replaces it.
   */
  private IAdvertising mAdvertising;

  /**
   * Only the first call made while mAdvertising is null takes effect and drains the queue. Any
   * later call, including one after destroy, returns immediately.
   */
  public void delegateTo(final IAdvertising advertising)
  {
    boolean firstTime;
    synchronized (this)
    {
      if (mAdvertising != null)
      {
        return;
      }
      mAdvertising = advertising;
      // Marks that the head of the queue has not run yet, so the first loop pass must not poll it
      // away.
      firstTime = true;
    }
    // The head of the queue is removed only after its action has run, so that new calls keep queuing meanwhile.
    while (true)
    {
      IAdvertising ad;
      IAction1<IAdvertising> action;
      synchronized (this)
      {
        if (!firstTime)
        {
          // Removes the action that ran in the previous pass. Example: with queue [load, show],
          // pass one runs load; pass two polls load and runs show; pass three polls show, finds
          // the queue empty and returns. From then on, unsafe_shouldQueue is false and calls go
          // direct.
          mQueue.poll();
        }

        if (mQueue.isEmpty())
        {
          return;
        }
        firstTime = false;
        // The target is reread on each pass. If destroy ran during an action, it has already
        // cleared the queue, so the next pass finds it empty and stops.
        ad = mAdvertising;
        action = mQueue.peek();
      }

      // Runs outside the lock, so an action may call back into this object or block without
      // holding the monitor. Such a re-entrant call is queued behind it, because the queue is
      // still non-empty.
      action.apply(ad);
    }
  }

  /**
   * Answers false while no target exists instead of queuing, since the caller needs a result now.
   */
  @Override
  public boolean isLoaded(final String advertisementType, final String placement, final Map<String, Object> extra)
  {
    IAdvertising ad;
    synchronized (this)
    {
      ad = mAdvertising;
      if (ad == null)
      {
        return false;
      }
    }
    return ad.isLoaded(advertisementType, placement, extra);
  }

  @Override
  public void load(final String advertisementType, final String placement, final Map<String, Object> extra)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        // The replayed call receives the map returned by Common.shallowClone. A direct call passes
        // the caller's own map.
        final Map<String, Object> extraCopy = Common.shallowClone(extra);
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.load(advertisementType, placement, extraCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.load(advertisementType, placement, extra);
  }

  @Override
  public void show(final String advertisementType, final String placement, final Map<String, Object> extra)
  {
    // Unlike the other methods, show passes extra through shallowClone on both paths, and both
    // paths route through internal_show.
    final Map<String, Object> extraCopy = Common.shallowClone(extra);
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            internal_show(advertising, advertisementType, placement, extraCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    internal_show(ad, advertisementType, placement, extraCopy);
  }

  @Override
  public void setAdvertisingListener(final IAdvertisingListener listener)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.setAdvertisingListener(listener);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.setAdvertisingListener(listener);
  }

  @Override
  public void onAdvertisementImpression(final String advertisementType, final String identifier, final Map<String, Object> extra)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        final Map<String, Object> extraCopy = Common.shallowClone(extra);
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.onAdvertisementImpression(advertisementType, identifier, extraCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.onAdvertisementImpression(advertisementType, identifier, extra);
  }

  @Override
  public void onAdvertisementClick(final String advertisementType, final String identifier, final Map<String, Object> extra)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        final Map<String, Object> extraCopy = Common.shallowClone(extra);
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.onAdvertisementClick(advertisementType, identifier, extraCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.onAdvertisementClick(advertisementType, identifier, extra);
  }

  /**
   * Installing a non-null sentinel makes unsafe_shouldQueue false from now on, so later calls
   * reach DestroyedAdvertising directly. It also makes any later delegateTo a no-op. If no target
   * was ever delegated, the pending calls are discarded and nothing is destroyed.
   */
  @Override
  public void destroy()
  {
    IAdvertising ad;
    synchronized (this)
    {
      ad = mAdvertising;
      mAdvertising = new DestroyedAdvertising();
      mQueue.clear();
    }
    if (ad != null)
    {
      // Destroys the previous target outside the lock, after the swap, so concurrent calls already
      // see the sentinel.
      ad.destroy();
    }
  }

  @Override
  public void onPause()
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.onPause();
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.onPause();
  }

  @Override
  public void onResume()
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.onResume();
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.onResume();
  }

  @Override
  public void setUserIdentifier(final String userIdentifier, final Map<String, Object> extra)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        final Map<String, Object> extraCopy = Common.shallowClone(extra);
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.setUserIdentifier(userIdentifier, extraCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.setUserIdentifier(userIdentifier, extra);
  }

  @Override
  public void discard(final String advertisementType, final String identifier, final Map<String, Object> extra)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        final Map<String, Object> extraCopy = Common.shallowClone(extra);
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.discard(advertisementType, identifier, extraCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.discard(advertisementType, identifier, extra);
  }

  @Override
  public void setCustomProperties(final Map<String, Object> properties)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        final Map<String, Object> propertiesCopy = Common.shallowClone(properties);
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.setCustomProperties(propertiesCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.setCustomProperties(properties);
  }

  /**
   * Reads the current target directly and is never queued, unlike the other calls.
   */
  @Override
  public Reward getReward(String advertisementType, String placement)
  {
    return mAdvertising.getReward(advertisementType, placement);
  }

  @Override
  public void internal_setGemsData(final String gemsData, final Map<String, Object> extra)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        final Map<String, Object> extraCopy = Common.shallowClone(extra);
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.internal_setGemsData(gemsData, extraCopy);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.internal_setGemsData(gemsData, extra);
  }

  @Override
  public void internal_updatePrivacyStatus(final PrivacyStatus privacyStatus)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.internal_updatePrivacyStatus(privacyStatus);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.internal_updatePrivacyStatus(privacyStatus);
  }

  @Override
  public void internal_updateRewardList(final Map<String, Object> placementToRewardMapping)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        // The closure holds the mapping exactly as passed, with no shallowClone, so the replay
        // receives the same map object.
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.internal_updateRewardList(placementToRewardMapping);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.internal_updateRewardList(placementToRewardMapping);
  }

  @Override
  public void internal_updateAdsFrequency(final Map<String, Object> adsFrequency)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.internal_updateAdsFrequency(adsFrequency);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.internal_updateAdsFrequency(adsFrequency);
  }

  @Override
  public void internal_updateCrossPromotion(final String adType, final Map<String, Object> placementMapping, final Map<String, Object> impressionMapping)
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.internal_updateCrossPromotion(adType, placementMapping, impressionMapping);
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.internal_updateCrossPromotion(adType, placementMapping, impressionMapping);
  }


  @Override
  public void internal_onNewSession()
  {
    IAdvertising ad;
    synchronized (this)
    {
      if (unsafe_shouldQueue())
      {
        mQueue.add(new IAction1<IAdvertising>()
        {
          @Override
          public void apply(IAdvertising advertising)
          {
            advertising.internal_onNewSession();
          }
        });
        return;
      }
      ad = mAdvertising;
    }
    ad.internal_onNewSession();
  }

  /**
   * Shared by both paths of show, so the queued and direct calls make the same call on the target.
   */
  private void internal_show(IAdvertising advertising, final String advertisementType,
                             final String placement, final Map<String, Object> extra)
  {
    advertising.show(advertisementType, placement, extra);
  }

  /**
   * Must be called while holding this object's monitor. It returns true while there is no target,
   * or while any queued action is still pending, so that ordering is preserved until the drain in
   * delegateTo finishes.
   */
  private boolean unsafe_shouldQueue()
  {
    return mAdvertising == null || !mQueue.isEmpty();
  }
}

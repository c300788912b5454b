/*
 * A listener that ignores every callback, so it can stand in where no real listener is set.
 */
package csdk.gluads.impl;

import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;

public class NullAdvertisingListener implements IAdvertisingListener {
    /**
     * One shared instance, since it holds no state.
     */
    public static final IAdvertisingListener INSTANCE = new NullAdvertisingListener();

    @Override
    public void onCustomActionReceived(CustomAction action) {

    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {

    }

    @Override
    public void onRewardReceived(Reward reward) {

    }
}

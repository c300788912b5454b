/*
 * Holds the placement now being shown in an AtomicReference, so callbacks on other threads read
 * the latest value; it is empty before any show.
 */
package csdk.gluads.max;

import java.util.concurrent.atomic.AtomicReference;

public class EAPlacementListener {

    private AtomicReference<String> mShowingPlacement;

    protected EAPlacementListener() {
        mShowingPlacement = new AtomicReference<>("");
    }

    public void setShowingPlacement(final String placement) {
        mShowingPlacement.set(placement);
    }

    protected String showingPlacement() {
        return mShowingPlacement.get();
    }
}

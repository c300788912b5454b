/*
 * A Callback for View and Activity with every tracking method left empty, so a subclass can
 * override only the events it needs and ignore the rest.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public class ViewEventAdapter implements Callback<View, Activity> {
    @Override
    public void trackImpression(JSONObject extras, View view, Activity activity) {
        // Nothing
    }

    @Override
    public void trackClick(JSONObject extras, View view, Activity activity) {
        // Nothing
    }

    @Override
    public void trackVisibility(JSONObject extras, View view, Activity activity) {
        // Nothing
    }

    /**
     * The overloads with an extra Object match the detail report methods of AbstractEventTracker,
     * which pass that object through unchanged.
     */
    @Override
    public void trackVisibility(JSONObject extras, View view, Object key,
            Activity activity) {
        // Nothing
    }

    @Override
    public void trackDetach(JSONObject extras, View view, Activity activity) {
        // Nothing
    }

    @Override
    public void trackDetach(JSONObject extras, View view, Object key,
            Activity activity) {
        // Nothing
    }

    @Override
    public void trackTouch(JSONObject extras, View view, Activity activity) {
        // Nothing
    }

    @Override
    public void trackTouch(JSONObject extras, View view, Object key,
            Activity activity) {
        // Nothing
    }
}

package com.nordanix.plugins.gluanalytics.util;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Called once per matching intent; the bus holds implementations only weakly.
 */
public interface Subscriber {

    /**
     * eventBus is the bus that delivered the intent, so it can unsubscribe from inside
     * the callback.
     */
    void onReceive(@NonNull EventBus eventBus, @NonNull Intent intent);
}

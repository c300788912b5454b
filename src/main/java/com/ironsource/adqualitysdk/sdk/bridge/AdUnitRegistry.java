/*
 * Keeps a map from a string key to an AdEventType built from that key, and answers lookups and a
 * readiness check over it. register adds or replaces an entry, getValue and the static getUnit
 * read the map, and isReady scans a snapshot of its values.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AdUnitRegistry {
    Map<String, AdEventType> units = new HashMap<>();

    public AdUnitRegistry() {
        new Handler(Looper.getMainLooper());
    }
    final void register(String str) {
        // Calling register again with the same key replaces the earlier entry with a fresh
        // AdEventType.
        this.units.put(str, new AdEventType(str));
    }
    public final synchronized boolean isReady() {
        // The scan runs over a copy of the values. Readiness is true only when no unit reports
        // active, so an empty map counts as ready.
        Iterator<AdEventType> it = new ArrayList<>(this.units.values()).iterator();
        while (it.hasNext()) {
            if (it.next().isActive()) {
                return false;
            }
        }
        return true;
    }
    final String getValue(String str) {
        AdEventType adEventType = null;
        String name = null;
        if (this.units != null) {
            adEventType = this.units.get(str);
        }
        if (adEventType != null) {
            name = adEventType.getName();
        }
        // Returns null when the key is absent or maps to null.
        return name;
    }
    static AdEventType getUnit(AdUnitRegistry registry, String str) {
        Map<String, AdEventType> map = registry.units;
        if (map != null) {
            return map.get(str);
        }
        return null;
    }
    public interface RegistryCallback extends Callback {}
}

// Stand-in for Braze's event properties (a marketing service): keys and values in the order added.
package com.braze.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrazeProperties {
    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    public BrazeProperties addProperty(String key, Object value) {
        mProperties.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mProperties.toString();
    }
}

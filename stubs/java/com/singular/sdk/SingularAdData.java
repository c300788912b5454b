// Stand-in for the Singular attribution SDK's ad-revenue record (see Singular): the values that
// Singular.adRevenue reports.
package com.singular.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SingularAdData {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    /**
     * The secret is ignored in this stub, unlike Singular, which keeps it with the key.
     */
    public SingularAdData(String adPlatform, String currency, double revenue) {
        mValues.put("ad_platform", adPlatform);
        mValues.put("ad_currency", currency);
        mValues.put("ad_revenue", revenue);
    }

    public SingularAdData withAdUnitId(String value) {
        mValues.put("ad_unit_id", value);
        return this;
    }

    public SingularAdData withAdUnitName(String value) {
        mValues.put("ad_unit_name", value);
        return this;
    }

    public SingularAdData withImpressionId(String value) {
        mValues.put("impression_id", value);
        return this;
    }

    public SingularAdData withNetworkName(String value) {
        mValues.put("network_name", value);
        return this;
    }

    public SingularAdData withAdPlacementName(String value) {
        mValues.put("ad_placement_name", value);
        return this;
    }

    public SingularAdData withAdType(String value) {
        mValues.put("ad_type", value);
        return this;
    }

    @Override
    public String toString() {
        return new JSONObject(mValues).toString();
    }
}

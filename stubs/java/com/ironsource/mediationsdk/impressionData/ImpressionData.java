// Stand-in for ironSource's impression data (an ad service): the ad unit and placement of a shown
// ad, served by the network itself and earning nothing.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final String mAdUnit;
    private final String mPlacement;
    private final String mAuctionId;

    public ImpressionData(String adUnit, String placement, String auctionId) {
        mAdUnit = adUnit;
        mPlacement = placement;
        mAuctionId = auctionId;
    }

    public String getAdUnit() {
        return mAdUnit;
    }

    public String getPlacement() {
        return mPlacement;
    }

    /**
     * Revenue is fixed at zero here; the SDK reports what each impression earned.
     */
    public Double getRevenue() {
        return 0.0;
    }

    /**
     * The instance id and name are fixed here; the SDK gives those of the network instance that
     * served the ad.
     */
    public String getInstanceId() {
        return "0";
    }

    public String getInstanceName() {
        return "Default";
    }

    public String getAuctionId() {
        return mAuctionId;
    }

    public String getAdNetwork() {
        return "ironSource";
    }

    public JSONObject getAllData() {
        try {
            return new JSONObject()
                    .put("auctionId", mAuctionId)
                    .put("adUnit", mAdUnit)
                    .put("placement", mPlacement)
                    .put("adNetwork", getAdNetwork())
                    .put("instanceName", getInstanceName())
                    .put("instanceId", getInstanceId())
                    .put("revenue", getRevenue());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

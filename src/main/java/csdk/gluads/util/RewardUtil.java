package csdk.gluads.util;

import csdk.gluads.Reward;

import java.util.Map;

public class RewardUtil {
    public static Map<String, Reward> parseRewardListFromConfig(Map<String, Object> rewardMap) {
        Map<String, Reward> rewards = Common.createMap();
        if (rewardMap != null) {
            for (Map.Entry<String, Object> entry : rewardMap.entrySet()) {
                String name = entry.getKey();
                rewards.put(name, toReward(name, entry.getValue()));
            }
        }
        return rewards;
    }

    public static Reward toReward(String name, Object obj) {
        String rewardString = ConfigUtil.getString(obj, "reward");
        Integer rewardAmount = ConfigUtil.getInteger(obj, "amount");
        return new Reward(Common.uuid(), name, null /* adUnitId */,
                "rewardedInterstitial", rewardString, rewardAmount);
    }

    /**
     * Works out the final placement name. A String mapping of the original name wins outright.
     * Otherwise the name is taken from the hash, or built from reward and amount. For example,
     * reward "coins", amount 50 and separator "_" give "coins_50", and that name is then looked up
     * once more in placementMap.
     */
    public static PlacementInfo getPlacement(PlacementInfo inputPlacement,
                                             Map<String, Object> placementMap,
                                             Map<String, Object> gluDataMap,
                                             String separator) {
        Object placement = null;
        // Callers must lock on the same placementMap whenever they change it, or these reads are
        // not protected.
        synchronized (placementMap) {
            // If there is a placement map, check with the unmodified original placement name
            // to see if there is any mapping overwrite. If yes, use it instead of the default.
            placement = placementMap.get(inputPlacement.mName);
        }
        // A copy is returned, so the caller's inputPlacement is never changed.
        PlacementInfo targetPlacement = new PlacementInfo(inputPlacement.mSource, inputPlacement.mName);
        if (placement != null && placement instanceof String) {
            targetPlacement.mName = (String)placement;
        } else {
            String reward = null;
            int amount = 0;
            String hash = null;
            if (placement != null && placement instanceof Map) {
                // This means the placement map contains token/slot beyond simple String mapping.
                // Let's see if it has its own reward string, amount, and hash.
                reward = ConfigUtil.getString(placement, "reward", null);
                amount = ConfigUtil.getInteger(placement, "amount", 0);
                hash = ConfigUtil.getString(placement, "hash", null);
                targetPlacement.mSource = "SDK (penguin)";
            } else {
                // No dynamic token/slot mapping. Just use the app defined reward.
                reward = ConfigUtil.getString(gluDataMap, "reward", null);
                amount = ConfigUtil.getInteger(gluDataMap, "amount", 0);
                hash = ConfigUtil.getString(gluDataMap, "hash", null);
                if (reward != null) {
                    targetPlacement.mSource = "APP";
                }
            }

            // A hash takes priority over reward and amount. When there is neither, the original
            // name is kept.
            if (hash != null) {
                // A non-null hash is given, use it as placement name.
                targetPlacement.mName = hash;
            } else if (reward != null) {
                // When building dynamic token name, combine reward and amount.
                targetPlacement.mName = reward + separator + String.valueOf(amount);
                // Further check placementMap, just in case there is a preset mapping.
                placement = null;
                synchronized (placementMap) {
                    placement = placementMap.get(targetPlacement.mName);
                }
                if (placement != null && placement instanceof String) {
                    targetPlacement.mName = (String) placement;
                }
            }
        }
        return targetPlacement;
    }
}

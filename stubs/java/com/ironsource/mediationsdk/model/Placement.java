// Stand-in for ironSource's rewarded placement (an ad service): its name and the reward it pays.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String mName;
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        mName = name;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }

    @Override
    public String toString() {
        return mName + ":" + mRewardName + ":" + mRewardAmount;
    }
}

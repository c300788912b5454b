// Stand-in for Braze's Twitter profile (a marketing service): the values it carries.
package com.appboy.models.outgoing;

public class TwitterUser {
    private final String mDescription;

    public TwitterUser(Integer twitterUserId, String twitterHandle, String name, String description,
                       Integer followerCount, Integer followingCount, Integer tweetCount, String profileImageUrl) {
        mDescription = "id=" + twitterUserId + " handle=" + twitterHandle + " name=" + name + " description="
                + description + " followers=" + followerCount + " following=" + followingCount + " tweets="
                + tweetCount + " image=" + profileImageUrl;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}

// Stand-in for Braze's user (a marketing service): each change is one record of the Braze
// stand-in.
package com.braze;

import com.appboy.enums.Month;
import com.appboy.enums.NotificationSubscriptionType;
import com.appboy.models.outgoing.FacebookUser;
import com.appboy.models.outgoing.TwitterUser;

import java.util.Arrays;

public class BrazeUser {
    private final Braze mBraze;
    private final String mUserId;

    BrazeUser(Braze braze, String userId) {
        mBraze = braze;
        mUserId = userId;
    }

    private void record(String line) {
        mBraze.record("user " + mUserId + " " + line);
    }

    public String getUserId() {
        return mUserId;
    }

    public void addAlias(String alias, String label) {
        record("addAlias " + alias + " " + label);
    }

    public void setEmail(String email) {
        // Records any string; the real SDK refuses an email address it finds malformed.
        record("setEmail " + email);
    }

    public void setFacebookData(FacebookUser user) {
        record("setFacebookData " + user);
    }

    public void setTwitterData(TwitterUser user) {
        record("setTwitterData " + user);
    }

    public void setEmailNotificationSubscriptionType(NotificationSubscriptionType type) {
        record("setEmailNotificationSubscriptionType " + type);
    }

    public void setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        record("setPushNotificationSubscriptionType " + type);
    }

    public void setCustomAttributeArray(String key, String[] values) {
        record("setCustomAttributeArray " + key + " " + Arrays.toString(values));
    }

    public void setCustomUserAttribute(String key, String value) {
        record("setCustomUserAttribute " + key + " " + value);
    }

    public void setCustomUserAttribute(String key, long value) {
        record("setCustomUserAttribute " + key + " " + value);
    }

    public void setCustomUserAttribute(String key, double value) {
        record("setCustomUserAttribute " + key + " " + value);
    }

    public void setCustomUserAttribute(String key, boolean value) {
        record("setCustomUserAttribute " + key + " " + value);
    }

    public void setLanguage(String language) {
        record("setLanguage " + language);
    }

    public void setDateOfBirth(int year, Month month, int day) {
        record("setDateOfBirth " + year + " " + month + " " + day);
    }
}

// Stand-in for the Braze SDK (a marketing service that ships as AARs only): one instance per app.
// What the app logs for the current user is kept as records, one line each; a flush marks them
// sent and prints them. Content cards that the Braze server holds for the app are put there with
// addContentCard; a refresh fetches them, and the content-card screen marks them viewed.
package com.braze;

import android.app.Activity;
import android.content.Context;

import com.braze.configuration.BrazeConfig;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Braze {
    private static Braze sInstance;

    private final Context mContext;
    private BrazeUser mUser = new BrazeUser(this, null);
    private final List<String> mPending = new ArrayList<>();
    private final List<String> mSent = new ArrayList<>();
    private final List<String> mServerCards = new ArrayList<>();
    private final List<String> mCards = new ArrayList<>();
    private final Set<String> mViewedCards = new HashSet<>();

    private Braze(Context context) {
        mContext = context;
    }

    public static synchronized Braze getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new Braze(appContext);
        }
        return sInstance;
    }

    public static void configure(Context context, BrazeConfig config) {
        getInstance(context).record("configure " + config);
    }

    synchronized void record(String line) {
        mPending.add(line);
    }

    public void openSession(Activity activity) {
        record("openSession " + activity.getClass().getSimpleName());
    }

    public void closeSession(Activity activity) {
        record("closeSession " + activity.getClass().getSimpleName());
    }

    public synchronized BrazeUser getCurrentUser() {
        return mUser;
    }

    public synchronized void changeUser(String userId) {
        if (userId != null && !userId.equals(mUser.getUserId())) {
            mUser = new BrazeUser(this, userId);
            record("changeUser " + userId);
        }
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
        record("setGoogleAdvertisingId " + advertisingId + " " + limitAdTracking);
    }

    public void logCustomEvent(String eventName, BrazeProperties properties) {
        record("logCustomEvent " + eventName + " " + properties);
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, BrazeProperties properties) {
        record("logPurchase " + productId + " " + currencyCode + " " + price.toPlainString() + " " + properties);
    }

    /**
     * Prints and keeps the records; the real SDK sends them to Braze's servers.
     */
    public synchronized void requestImmediateDataFlush() {
        for (String line : mPending) {
            System.out.println("Braze sent: " + line);
        }
        mSent.addAll(mPending);
        mPending.clear();
    }

    /** What the flushes have sent so far. */
    public synchronized List<String> getSent() {
        return new ArrayList<>(mSent);
    }

    /** A card that the Braze server holds for the app. */
    public synchronized void addContentCard(String cardId) {
        mServerCards.add(cardId);
    }

    public synchronized void requestContentCardsRefresh(boolean fromCache) {
        if (!fromCache) {
            mCards.clear();
            mCards.addAll(mServerCards);
        }
    }

    public synchronized int getContentCardUnviewedCount() {
        int count = 0;
        for (String card : mCards) {
            if (!mViewedCards.contains(card)) {
                count++;
            }
        }
        return count;
    }

    /** The content-card screen shows every fetched card. */
    public synchronized void markContentCardsViewed() {
        mViewedCards.addAll(mCards);
    }
}

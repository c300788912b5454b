/*
 * Posts a small JSON record of session identifiers (s, game_name, uid, rev_id, sess_id plus the
 * bundle id) to one configured URL, at most once per timeout period after a completed send.
 * putData and a one-minute repeating task both run doPutData on the same single-thread executor,
 * so the mLast fields and mLastSentTime are only touched from that thread. doPutData remembers the
 * latest identifiers and resets the throttle when they change, and sendPutRequest decides from the
 * elapsed seconds whether to post. destroy stops both paths.
 */
package com.nordanix.plugins.gluanalytics;

import android.os.SystemClock;
import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.network.NetworkResponse;
import com.nordanix.plugins.gluanalytics.network.NetworkUtils;
import com.nordanix.plugins.gluanalytics.util.CollectionUtil;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CacheService {

    private final YLogger       mLog = YLogger.create(getClass());

    private String                      mBundleId;
    private URL                         mUrl;
    private Map<String, String> mHeaders;

    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    private String  mLastS;
    private String  mLastGameName;
    private String  mLastUid;
    private String  mLastRevId;
    private String  mLastSessId;
    private long    mLastSentTime;
    /**
     * This is in seconds, since it is compared with elapsedRealtime divided by 1000.
     */
    private long    mCacheServiceTimeout;

    public CacheService(String bundleId, String url, long timeout) {

        mBundleId = bundleId;
        try {
            mUrl = new URL(url);
        }
        catch (Exception e) {
            mLog.i("CacheService", "URL", e.getMessage());
        }

        mHeaders = CollectionUtil.createMap();
        mHeaders.put("Content-Type", "application/json");

        // A value of -1 means nothing has been sent yet, which forces the next request out.
        mLastSentTime = -1;
        mCacheServiceTimeout = timeout;
        scheduleUpdate();
    }

    public void destroy() {
        mExecutor.shutdownNow();
    }

    /**
     * Returns at once because the work is queued on the executor; a rejected task, for example
     * after destroy, is caught and logged.
     */
    public void putData(final String s, final String game_name, final String uid, final String rev_id, final String sess_id, final String client_ip) {
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doPutData(s, game_name, uid, rev_id, sess_id);
                }
            });
        }
        catch (Exception e) {
            mLog.i("CacheService", "Exception", e.getMessage());
        }
    }

    private void scheduleUpdate() {
        try {
            // Every minute the last identifiers are resent; the timeout check in sendPutRequest
            // decides whether a request really goes out.
            mExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Before the first putData these fields are null, so doPutData ignores the
                    // tick.
                    doPutData(mLastS, mLastGameName, mLastUid, mLastRevId, mLastSessId);
                }
            }, 1, 1, TimeUnit.MINUTES);
        }
        catch (Exception e) {
            mLog.i("CacheService", "Exception", e.getMessage());
        }
    }

    private void doPutData(final String s, final String game_name, final String uid, final String rev_id, final String sess_id) {

        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(game_name) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(rev_id) || TextUtils.isEmpty(sess_id)) {
            mLog.i("CacheService", "Ignore", String.format("s=%s, game_name=%s, uid=%s, rev_id=%s, sess_id=%s, bundle_id=%s", s, game_name, uid, rev_id, sess_id, mBundleId));
            return;
        }

        // Any changed identifier resets the throttle, so a new session is posted immediately
        // instead of waiting for the timeout.
        if (!s.equals(mLastS) || !game_name.equals(mLastGameName) || !uid.equals(mLastUid) || !rev_id.equals(mLastRevId) || !sess_id.equals(mLastSessId)) {
            mLastS = s;
            mLastGameName = game_name;
            mLastUid = uid;
            mLastRevId = rev_id;
            mLastSessId = sess_id;

            mLastSentTime = -1;
        }

        sendPutRequest(s, game_name, uid, rev_id, sess_id);
    }

    private void sendPutRequest(String s, String game_name, String uid, String rev_id, String sess_id) {

        long now = SystemClock.elapsedRealtime() / 1000;

        // Example with a timeout of 300: if the last send was at 1000 s, a tick at 1240 is skipped
        // (240 < 300) and one at 1300 sends.
        boolean shouldSend = (mLastSentTime < 0) || (now - mLastSentTime >= mCacheServiceTimeout);

        if (shouldSend) {
            String json = String.format("{\"s\":\"%s\",\"game_name\":\"%s\",\"uid\":\"%s\",\"rev_id\":\"%s\",\"sess_id\":\"%s\",\"bundle_id\":\"%s\"}", s, game_name, uid, rev_id, sess_id, mBundleId);
            mLog.i("CacheService", "Data", json);

            NetworkResponse res = NetworkUtils.sendRequest("POST", mUrl, mHeaders, json, 0);

            if (res.throwable == null) {
                String body = (res.body != null) ? new String(res.body) : "null";
                mLog.i("CacheService", "SendRequest", res.code, "Body", body.replaceAll("\\s", ""));
                // Only a request that completed without a throwable restarts the period; otherwise
                // mLastSentTime is unchanged, so the next tick retries.
                mLastSentTime = now;
            }
            else {
                mLog.i("CacheService", "SendRequest", res.throwable.getMessage());
            }
        } else {
            mLog.i("CacheService", "Ignore", "Not expired");
        }
    }
}

/*
 * Fetches a user's pending notifications from a validation service and reports their consumption
 * back, keeping a local SQLite table of passthroughs that were consumed but not yet confirmed. get
 * hides notifications whose passthrough is already in that table. The public consume stores a row
 * and triggers a background flush; the flush groups stored rows by user, POSTs them, and deletes
 * each row the server marks consumed. The database is opened on the thread pool and mDBReady
 * signals when it exists, while mLastQueryCount, set by get and lowered by consume, decides
 * whether a flush runs now or ten seconds later.
 */
package csdk.gluiap.notification;

import android.content.Context;

import csdk.gluiap.Notification;
import csdk.gluiap.QueryNotificationsEvent;
import csdk.gluiap.gvs.response.GVSNotificationsResponse;
import csdk.gluiap.network.NetworkResponse;
import csdk.gluiap.network.NetworkUtils;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.ConfigUtil;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.SqlHelper;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotificationManager {

    private static final String COLUMN_PASSTHROUGH = "p";
    private static final String COLUMN_USER_ID = "u";

    private final static String TABLE_NAME = "NOTIF";

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private String mGssEndpoint;
    private String mAppID;
    private ScheduledExecutorService mThreadPool;
    private SqlHelper mDB;
    /**
     * Released once the setup task has tried to open the database; consume blocks on it before
     * touching mDB.
     */
    private final CountDownLatch mDBReady = new CountDownLatch(1);
    private int mTimeout;
    /**
     * Number of notifications the last get returned after filtering; consume counts it down to
     * choose between an immediate and a delayed flush.
     */
    private int mLastQueryCount;
    private String mStore;

    public NotificationManager(Context context, Map<String, Object> config, String store, ScheduledExecutorService threadPool){
        mThreadPool = threadPool;

        mAppID = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.applicationId", context.getPackageName());
        mGssEndpoint = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.subscriptionEndpoint");

        // Timeout config is in seconds, defaults to 10 and is capped at 60, then kept in
        // milliseconds: 90 becomes 60000, and unset becomes 10000.
        long timeout = Math.min(60, ConfigUtil.getLong(config, "csdk.gluIAP.iapValidation.timeout", 10));
        mTimeout = (int) timeout * 1000; // second to milliseconds
        // null, empty and "google" all map to "googleplay"; any other store is kept as given, but
        // checkAvailable then rejects every request for it.
        mStore = Common.isNullOrEmpty(store) || store.equals("google") ? "googleplay" : store;

        // Table setup and the first consume run happen off the caller's thread; mDB stays null
        // until this task runs, so get called earlier can fail; consume waits for it.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    mDB = new SqlHelper(context);
                    mDB.createTable(TABLE_NAME, new String[]{COLUMN_PASSTHROUGH, COLUMN_USER_ID}, new String[]{"TEXT", "TEXT"});
                } finally {
                    // Counting down in finally releases waiting consume calls even if opening the
                    // database or creating the table throws.
                    mDBReady.countDown();
                }
                if (mLog.isDebugEnabled()) {
                    List<Map<String, Object>> res = mDB.query(TABLE_NAME, null);
                    for (int i = 0; i < res.size(); i++) {
                        mLog.d("UNCONSUMED", "PASSTHROUGH", res.get(i).get(COLUMN_PASSTHROUGH));
                    }
                }
                // Flushes rows left unconfirmed by earlier runs as soon as the table exists.
                doConsuming(true);
            }
        };

        try {
            mThreadPool.execute(task);
        }catch (RejectedExecutionException e){
            mLog.d("THREAD", "Exception", e.getMessage());
            // If the pool refuses the task, setup runs synchronously on the caller's thread
            // instead.
            task.run();
        }
    }

    public QueryNotificationsEvent get(String userID) {
        List<Notification> notifications = null;
        Throwable error = checkAvailable(userID);;
        if (error == null) {
            try {
                // The store, application ID and user ID form the last three path segments under
                // /v2/notifications.
                String url = String.format("%s/v2/notifications/%s/%s/%s", mGssEndpoint, mStore, mAppID, userID);
                NetworkResponse networkResp = NetworkUtils.sendRequest("GET", new URL(url), null, null, mTimeout);
                if (networkResp.throwable != null){
                    error = networkResp.throwable;
                } else {
                    if (networkResp.code != HttpURLConnection.HTTP_OK) {
                        error = new Throwable("HttpError: statusCode = " + networkResp.code);
                    } else {
                        GVSNotificationsResponse gvsResp = GVSNotificationsResponse.build(new String(networkResp.body));
                        notifications = new ArrayList<Notification>();
                        if (gvsResp.notifs != null) {
                            for (int i = 0; i < gvsResp.notifs.length; i++) {
                                if (gvsResp.notifs[i] != null) {
                                    // Notifications already consumed locally stay hidden even
                                    // before the server confirms them, so the caller does not see
                                    // them twice.
                                    if (!mDB.has(TABLE_NAME, gvsResp.notifs[i].passthrough)) {
                                        notifications.add(gvsResp.notifs[i]);
                                    }
                                }
                            }
                        }
                        // An error parsed from the body is returned alongside whatever
                        // notifications were kept, so a caller can get both.
                        error = gvsResp.getError();
                    }
                }
            } catch (Exception e) {
                error = e;
            }
        }
        // A failed query resets the count to 0, which sends the following consume calls down the
        // delayed path.
        mLastQueryCount = notifications != null ? notifications.size() : 0;
        return new QueryNotificationsEvent(notifications, error);
    }

    public void consume(final String userID, final String passthrough){
        mLog.d("ADD", "passthrough", passthrough);
        try {
            // On interrupt the flag is restored and the row is still added without further
            // waiting.
            mDBReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // The row is stored before any request, so a passthrough outlives a failed or skipped
        // flush and is retried by a later one.
        mDB.add(TABLE_NAME, new Object[]{passthrough, userID});
        // Worked example: after get returns 3, successive consume calls see 3, 2 and 1, so the
        // first two schedule flushes ten seconds out and the third flushes at once; later calls
        // see 0 and stay delayed.
        if (mLastQueryCount == 1){
            doConsuming(true);
        }else {
            doConsuming(false);
        }
        if (mLastQueryCount > 0) {
            mLastQueryCount--;
        }
    }

    private void doConsuming(boolean immediate){
        try {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Map<String, List<String>> userPassthroughs = new HashMap<String, List<String>>();
                    // Rows missing a user ID or passthrough are skipped; the rest are grouped so
                    // each user gets one POST carrying all of their passthroughs.
                    List<Map<String, Object>> res = mDB.queryIfHasNew(TABLE_NAME, null);
                    for (int i = 0; res != null && i < res.size(); i++) {
                        Map<String, Object> row = res.get(i);
                        String passthrough = ConfigUtil.getString(row, COLUMN_PASSTHROUGH);
                        String userID = ConfigUtil.getString(row, COLUMN_USER_ID);
                        if (!Common.isNullOrEmpty(userID) && !Common.isNullOrEmpty(passthrough)) {
                            if (!userPassthroughs.containsKey(userID)) {
                                // accumulate per user
                                userPassthroughs.put(userID, new ArrayList<String>());
                            }
                            userPassthroughs.get(userID).add(passthrough);
                        }
                    }

                    for (Map.Entry<String, List<String>> entry : userPassthroughs.entrySet()) {
                        // Checked before each user's request, so a shut-down pool stops the loop
                        // between requests.
                        if (mThreadPool.isShutdown()) {
                            return;
                        }
                        consume(entry.getKey(), entry.getValue());
                    }
                }
            };
            if (immediate){
                mThreadPool.execute(task);
            }else {
                mThreadPool.schedule(task, 10, TimeUnit.SECONDS);
            }
        }catch (RejectedExecutionException e){
            mLog.d("THREAD", "Exception", e.getMessage());
        }
    }

    private void consume(final String userID, List<String> passthroughs){
        mLog.d("CONSUME", "userID", userID, "passthroughs", passthroughs);

        Throwable error = checkAvailable(userID);;
        if (error == null) {
            try {
                Map<String, String> reqHeaders = Common.createMap();
                reqHeaders.put("Content-Type", "application/json");
                // The body is {"passthroughs": ...} with the list as serialized by
                // JsonUtil.toJson.
                String body = String.format("{\"passthroughs\":%s}", JsonUtil.toJson(passthroughs));
                String url = String.format("%s/v2/notifications/consume/%s/%s/%s", mGssEndpoint, mStore, mAppID, userID);
                NetworkResponse networkResp = NetworkUtils.sendRequest("POST", new URL(url), reqHeaders, body, mTimeout);

                // Failures are logged, not returned; the rows stay in the table and are sent again
                // by a later flush.
                if (networkResp.throwable == null) {
                    if (networkResp.code != HttpURLConnection.HTTP_OK) {
                        mLog.d("CONSUME", "statusCode", networkResp.code, "body", new String(networkResp.body));
                    } else {
                        GVSNotificationsResponse gvsResp = GVSNotificationsResponse.build(new String(networkResp.body));
                        error = gvsResp.getError();
                        if (error == null) {
                            if (gvsResp.notifs != null) {
                                for (int i = 0; i < gvsResp.notifs.length; i++) {
                                    // Only entries the server flags as consumed are deleted; the
                                    // others remain for the next flush.
                                    if (gvsResp.notifs[i] != null && gvsResp.notifs[i].consumed) {
                                        mDB.delete(TABLE_NAME, gvsResp.notifs[i].passthrough);
                                        mLog.d("CONSUME", "Success", gvsResp.notifs[i].passthrough);
                                    }
                                }
                            }
                        } else {
                            mLog.d("CONSUME", "Exception", error.getMessage());
                        }
                    }
                } else {
                    mLog.d("CONSUME", "Exception", networkResp.throwable.getMessage());
                }
            } catch (Exception e) {
                mLog.d("CONSUME", "Exception", e.getMessage());
            }
        }else {
            mLog.d("CONSUME", "Exception", error.getMessage());
        }
    }

    private Throwable checkAvailable(String userID){
        // Checks run in order and the first failure wins: a missing endpoint or app ID, then an
        // empty user ID, then a store other than "googleplay".
        if (Common.isNullOrEmpty(mGssEndpoint) || Common.isNullOrEmpty(mAppID)){
            return Common.createError("RequestError", "iapValidation.subscriptionEndpoint and iapValidation.applicationId can't be nil.");
        }else if (Common.isNullOrEmpty(userID)) {
            return Common.createError("RequestError", "userID can't be null or empty.");
        }else if (mStore == null || !mStore.equals("googleplay")){
            return Common.createError("RequestError", "store is not supported");
        }
        return null;
    }

    public void destroy(){

    }
}

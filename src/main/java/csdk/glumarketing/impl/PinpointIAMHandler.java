/*
 * Decides when an in-app message (IAM) campaign should be shown and asks the event bus to present
 * it. fetchIAMCampaigns posts the game, player and device IDs to the marketing server's list
 * endpoint on a single-threaded HTTP executor. Without a callback, the response replaces the
 * stored campaign list, fires the session-start event once and pre-downloads each campaign's HTML
 * into the app's files directory. triggerIAMEvent picks the matching stored campaign with the
 * lowest priority number, re-fetches the list to confirm it is still offered, downloads its
 * content if absent, then publishes a present request. Session counts live in memory; daily, total
 * and last-shown values persist in shared preferences.
 */
package csdk.glumarketing.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.util.Consumer;

import com.google.gson.Gson;

import csdk.glumarketing.PinpointIAMCampaigns;
import csdk.glumarketing.PinpointIAMCampaigns.PinpointIAMCampaign;
import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.JsonUtil;
import csdk.glumarketing.util.NetworkResponse;
import csdk.glumarketing.util.NetworkUtils;
import csdk.glumarketing.util.StringStore;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PinpointIAMHandler {
    /**
     * Source channel of published events; the event channel below appends ".evt" to it.
     */
    private final static String CHANNEL_SDK = "#csdk.gluMarketing.pinpoint";
    private final static String CHANNEL_PINPOINT_EVT = CHANNEL_SDK + ".evt";
    private static final String BASE_NAME = "csdk.gluMarketing.pinpoint";
    private final static String IAM_TOTAL_COUNT_MAP_KEY = "MKT_IAM_TOTAL_COUNT_KEY";
    private final static String IAM_DAILY_COUNT_MAP_KEY = "MKT_IAM_DAILY_COUNT_KEY";
    private final static String IAM_LAST_SHOWN_MAP_KEY = "MKT_IAM_LAST_SHOWN_KEY";
    private final static String SESSION_START_EVENT_TYPE = "_session.start";
    private final static String SESSION_RESUME_EVENT_TYPE = "_session.resume";
    private final static String SESSION_PAUSE_EVENT_TYPE = "_session.pause";
    private final static String SESSION_STOP_EVENT_TYPE = "_session.stop";
    /**
     * Appended to mMktURL to form the list request URL.
     */
    private static final String MKT_IAM_PATH = "/v1/messages/iam/list";
    private final Gson mGson = new Gson();
    private final GluEventBus mEventBus;
    private final Object mToken;
    private final Context mContext;
    private final String mGameId;
    private final String mMktURL;
    /**
     * Delay in seconds before the single retry of a failed list request.
     */
    private final int mIamDelayInSec;
    /**
     * Downloads run on their own single-thread executor, so content fetches queue separately from
     * list requests, and each queue runs its tasks one at a time in submission order.
     */
    private final ExecutorService mDownloadTaskExecutor;
    private final ScheduledExecutorService mHttpTaskExecutor;
    /**
     * Starts true and is cleared by the first failed list request, so at most one retry is ever
     * scheduled over the handler's life.
     */
    private boolean mIamRetryOnInit;
    /**
     * Replaced only by a list response fetched without a callback; triggerIAMEvent searches it.
     */
    private List<PinpointIAMCampaign> mIAMCampaigns = new ArrayList<>();
    /**
     * Keyed by campaign ID and cleared on session stop, so session caps count per session.
     */
    private Map<String, Integer> mSessionCountMap = new HashMap<>();
    /**
     * Makes the session-start event fire only after the first callback-less list response.
     */
    private boolean mSessionStartEventTriggered;

    public PinpointIAMHandler(
        final String gameId,
        final String mktURL,
        GluEventBus eventBus,
        Object token,
        Context context,
        Integer iamDelayInSec) {
        mEventBus = eventBus;
        mToken = token;
        mContext = context;
        mGameId = gameId;
        mMktURL = mktURL;
        mIamDelayInSec = iamDelayInSec;

        mIamRetryOnInit = true;
        mDownloadTaskExecutor = Executors.newSingleThreadExecutor();
        mHttpTaskExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public void onSessionResume() {
        // The resume event is matched against the current list, because the refresh below
        // completes later on another thread.
        triggerIAMEvent(SESSION_RESUME_EVENT_TYPE, null);
        fetchIAMCampaigns(null);
    }

    public void onSessionPause() {
        triggerIAMEvent(SESSION_PAUSE_EVENT_TYPE, null);
    }

    public void onSessionStop() {
        triggerIAMEvent(SESSION_STOP_EVENT_TYPE, null);
        mSessionCountMap.clear();
        // After shutdown the executors reject new tasks, so fetches and downloads submitted after
        // stop are not run.
        mHttpTaskExecutor.shutdown();
        mDownloadTaskExecutor.shutdown();
    }

    public void fetchIAMCampaigns(final Consumer<PinpointIAMCampaigns> callback) {
        // Check if player ID is valid or return
        final String playerId = StringStore.get(StringStore.Key.USER_ID);
        // If either ID is missing the request is skipped quietly and the callback never runs.
        if (playerId == null) {
            return;
        }

        // Check if analytics device id is valid or return
        final String deviceId = StringStore.get(StringStore.Key.ANALYTICS_ID);
        if (deviceId == null) {
            return;
        }

        // Inject the params into the request body
        final String url = mMktURL + MKT_IAM_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", mGameId);
        params.put("playerId", playerId);
        params.put("deviceId", deviceId);
        // The body is a JSON object with the keys gameId, playerId and deviceId.
        String body = JsonUtil.toJson(params);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        try {
            sendListIAMRequest(url, "POST", headers, body, callback);
        } catch (MalformedURLException e) {
            Log.e("PINPOINT", "fetchIAMCampaigns: IAM request URL is malformed.");
        }
    }

    public void triggerIAMEvent(final String eventName, final Map<String, Object> extra) {
        // A displayed in-app message increases the counts of its campaign
        if (eventName.equals("_inapp.message_displayed")) {
            // Counts are raised before the search below, so the new counts already apply to the
            // caps for this same event; extra must carry "campaign_id" here.
            increaseCount((String) extra.get("campaign_id"));
        }

        PinpointIAMCampaign campaignToShow = null;
        // Starting at Integer.MAX_VALUE with a strict less-than picks the lowest priority number,
        // and ties keep the earlier campaign, e.g. priorities 3, 1, 1 select the second.
        int maxPriority = Integer.MAX_VALUE;
        for (PinpointIAMCampaign iamCampaign : mIAMCampaigns) {
            // A candidate's type or event name must equal the event, its content URL must be
            // non-empty, it must be under every cap, and its attribute and metric filters must
            // accept extra.
            if (
                (iamCampaign.getType().equals(eventName) ||
                        (iamCampaign.getEventName() != null && iamCampaign.getEventName().equals(eventName))) &&
                        (!iamCampaign.getContentUrl().isEmpty()) &&
                        isBelowCap(iamCampaign) &&
                        (iamCampaign.getPriority() < maxPriority) &&
                        (iamCampaign.matchesAttributes(extra) && iamCampaign.matchesMetrics(extra))
            ) {
                campaignToShow = iamCampaign;
                maxPriority = iamCampaign.getPriority();
            }
        }
        if (campaignToShow != null) {
            final PinpointIAMCampaign campaign = campaignToShow;
            // The chosen campaign is shown only if a fresh list still contains its ID. This
            // callback runs on the HTTP executor and leaves mIAMCampaigns unchanged.
            fetchIAMCampaigns(campaigns -> {
                if (checkCampaignEligibility(campaign.getCampaignId(), campaigns)) {
                    fetchAndShowIAMCampaign(campaign, eventName);
                }
            });
        }
    }

    /**
     * Linear scan by campaign ID; an empty list yields false.
     */
    private boolean checkCampaignEligibility(final String campaignId, final PinpointIAMCampaigns campaigns) {
        for (PinpointIAMCampaign iamCampaign : campaigns.getCampaigns()) {
            if (iamCampaign.getCampaignId().equals(campaignId)) {
                return true;
            }
        }
        return false;
    }

    private void fetchAndShowIAMCampaign(final PinpointIAMCampaign campaignToShow, final String eventName) {
        String contentUrl = campaignToShow.getContentUrl();
        // The file name is the URL's last path segment, e.g. ".../iam/abc.html" gives "abc.html";
        // cacheIAMContent derives it the same way, so content it cached is found here.
        String contentFilename = contentUrl.substring(contentUrl.lastIndexOf('/') + 1);
        final File htmlContentFile = new File(mContext.getFilesDir(), contentFilename);
        final String htmlContentPath = "file://" + htmlContentFile.getAbsolutePath();
        // check if content was already downloaded, return it. otherwise, download it and then present it
        if (htmlContentFile.exists()) {
            // Content already cached on disk is presented at once, without network access.
            presentIAM(campaignToShow, eventName, htmlContentPath);
        } else {
            Consumer<String> callback = result -> {
                // The download reports an empty string on failure, and then nothing is presented.
                if (!result.isEmpty()) {
                    presentIAM(campaignToShow, eventName, htmlContentPath);
                }
            };
            try {
                downloadIAMContent(contentUrl, htmlContentFile, callback);
            } catch (MalformedURLException e) {
                Log.e("PINPOINT",
                        String.format("triggerIAMEvent: IAM campaign %s HTML content URL is malformed",
                                campaignToShow.getCampaignId()));
            }
        }
    }

    private void presentIAM(
            final PinpointIAMCampaign campaign,
            final String eventName,
            final String htmlContent) {
        Map<String, Object> map = Common.createMap();
        map.put("html", htmlContent);
        map.put("eventName", eventName);
        map.put("campaign", campaign.getCampaignId());
        map.put("treatment", campaign.getTreatmentId());
        mEventBus.publish(
                mToken,
                new GluEventBus.Event(
                        CHANNEL_PINPOINT_EVT, "presentMarketingIAM", CHANNEL_SDK, map));
    }

    private void sendListIAMRequest(
            final String url,
            final String method,
            Map<String, String> headers,
            final String body,
            final Consumer<PinpointIAMCampaigns> callback) throws MalformedURLException {
        final URL requestUrl = new URL(url);
        // Retry once after a delay if the first attempt fails
        mHttpTaskExecutor.execute(() -> {
            NetworkResponse response = NetworkUtils.sendRequest(method, requestUrl, headers, body);
            // Any status of 400 or above counts as a failure while retries remain; the retry's own
            // response is handled whatever its status.
            if (response.code >= 400 && mIamRetryOnInit) {
                mIamRetryOnInit = false;
                // The retry is scheduled on the same executor, so list requests stay serialized;
                // with mIamDelayInSec 5 it is sent five seconds later.
                mHttpTaskExecutor.schedule(() -> {
                    NetworkResponse retryResponse = NetworkUtils.sendRequest(method, requestUrl, headers, body);
                    HandleListIAMResponse(retryResponse, callback);
                }, mIamDelayInSec, TimeUnit.SECONDS);
            } else {
                HandleListIAMResponse(response, callback);
            }
        });
    }

    private void HandleListIAMResponse(final NetworkResponse response, final Consumer<PinpointIAMCampaigns> callback) {
        // A missing body ends handling quietly, and the callback is not called.
        if (response.body == null) {
            return;
        }

        final PinpointIAMCampaigns campaigns = mGson.fromJson(
                new String(response.body),
                PinpointIAMCampaigns.class);
        // A response that fails to map to a campaign list is ignored the same way.
        if (campaigns == null || campaigns.getCampaigns() == null) {
            return;
        }

        // With a callback the parsed list is only handed over, so eligibility checks leave the
        // stored list alone; without one it becomes the stored list.
        if (callback != null) {
            callback.accept(campaigns);
        } else {
            mIAMCampaigns = campaigns.getCampaigns();

            // Triggering may itself queue a list request with a callback on this same executor;
            // that request runs after this handling finishes.
            if (!mSessionStartEventTriggered) {
                triggerIAMEvent(SESSION_START_EVENT_TYPE, null);
                mSessionStartEventTriggered = true;
            }
            cacheIAMContent();
        }
    }

    private void downloadIAMContent(
            final String url,
            final File file,
            final Consumer<String> callback) throws MalformedURLException {
        final URL requestUrl = new URL(url);
        mDownloadTaskExecutor.execute(() -> {
            NetworkResponse response = NetworkUtils.downloadIntoFile(requestUrl, file);
            // Only a 2xx status counts as a successful download; the callback then gets the file
            // path.
            String filePath = (response.code >= 200 && response.code < 300)
                    ? file.getPath() // path of the downloaded file
                    : ""; // empty on failed download
            // only notify back if consumer callback is not null
            if (callback != null) {
                callback.accept(filePath);
            }
        });
    }

    private boolean isBelowCap(final PinpointIAMCampaign iamCampaign) {
        if (iamCampaign == null) {
            return false;
        }
        String campaignId = iamCampaign.getCampaignId();
        int sessionCount = getSessionCount(campaignId);
        int dailyCount = getDailyCount(campaignId);
        int totalCount = getTotalCount(campaignId);
        long lastShown = getLastShownTimestamp(campaignId);
        // Minutes since the last display. With none recorded, lastShown is 0, so the value is huge
        // and the frequency check passes.
        long minutesSinceLastShown = (new Date().getTime() - lastShown) / (1000 * 60);

        // A cap of 0 means no cap
        boolean takeIt = true;
        // Each nonzero cap must stay strictly above its count, e.g. a session cap of 2 with a
        // count of 2 rejects the campaign; the frequency period is the least number of minutes
        // between displays.
        if (iamCampaign.getSessionCap() != 0) {
            takeIt = takeIt && sessionCount < iamCampaign.getSessionCap();
        }
        if (iamCampaign.getDailyCap() != 0) {
            takeIt = takeIt && dailyCount < iamCampaign.getDailyCap();
        }
        if (iamCampaign.getTotalCap() != 0) {
            takeIt = takeIt && totalCount < iamCampaign.getTotalCap();
        }
        if (iamCampaign.getFrequencyPeriod() != 0) {
            takeIt = takeIt && minutesSinceLastShown >= iamCampaign.getFrequencyPeriod();
        }

        return takeIt;
    }

    private int getDailyCount(final String campaignId) {
        SharedPreferences prefs = mContext.getSharedPreferences(IAM_DAILY_COUNT_MAP_KEY, Context.MODE_PRIVATE);
        // Uses the default locale's date format; a stored date other than today's means every
        // daily count reads as 0.
        String currentDate = SimpleDateFormat.getDateInstance().format(new Date());
        String lastCountDate = prefs.getString("lastCountDate", "");
        return lastCountDate.equals(currentDate) ? prefs.getInt(campaignId, 0) : 0;
    }

    private void setDailyCount(final String campaignId, int count) {
        SharedPreferences prefs = mContext.getSharedPreferences(IAM_DAILY_COUNT_MAP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String currentDate = SimpleDateFormat.getDateInstance().format(new Date());
        String lastCountDate = prefs.getString("lastCountDate", "");
        // On a new day the whole preference file is cleared, dropping every campaign's old daily
        // count, before today's date is written.
        if (!currentDate.equals(lastCountDate)) {
            editor.clear();
            editor.putString("lastCountDate", currentDate);
        }
        editor.putInt(campaignId, count);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // read already sees the new count.
        editor.apply();
    }

    private int getTotalCount(final String campaignId) {
        SharedPreferences prefs = mContext.getSharedPreferences(IAM_TOTAL_COUNT_MAP_KEY, Context.MODE_PRIVATE);
        return prefs.getInt(campaignId, 0);
    }

    private void setTotalCount(final String campaignId, int count) {
        SharedPreferences prefs = mContext.getSharedPreferences(IAM_TOTAL_COUNT_MAP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(campaignId, count);
        editor.apply();
    }

    private int getSessionCount(final String campaignId) {
        // A campaign not yet seen this session counts 0.
        return mSessionCountMap.containsKey(campaignId) ? mSessionCountMap.get(campaignId) : 0;
    }

    private void setSessionCount(final String campaignId, int count) {
        mSessionCountMap.put(campaignId, count);
    }

    private void increaseCount(final String campaignId) {
        // An empty ID is ignored. Otherwise all four records move together, e.g. counts of 0, 1
        // and 4 become 1, 2 and 5, and last-shown becomes now.
        if (!campaignId.isEmpty()) {
            int sessionCount = getSessionCount(campaignId);
            int dailyCount = getDailyCount(campaignId);
            int totalCount = getTotalCount(campaignId);
            setSessionCount(campaignId, sessionCount + 1);
            setDailyCount(campaignId, dailyCount + 1);
            setTotalCount(campaignId, totalCount + 1);
            setLastShownTimestamp(campaignId);
        }
    }

    private long getLastShownTimestamp(final String campaignId) {
        SharedPreferences prefs = mContext.getSharedPreferences(IAM_LAST_SHOWN_MAP_KEY, Context.MODE_PRIVATE);
        // 0 when the campaign has never been shown.
        return prefs.getLong(campaignId, 0);
    }

    private void setLastShownTimestamp(final String campaignId) {
        SharedPreferences prefs = mContext.getSharedPreferences(IAM_LAST_SHOWN_MAP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(campaignId, new Date().getTime());
        editor.apply();
    }

    /**
     * Pre-downloads content for the stored campaigns without callbacks, so later triggers find the
     * files on disk.
     */
    private void cacheIAMContent() {
        // Get IAM Campaign assets
        for (PinpointIAMCampaign iamCampaign : mIAMCampaigns) {
            String contentUrl = iamCampaign.getContentUrl();
            String contentFilename = contentUrl.substring(contentUrl.lastIndexOf('/') + 1);
            File htmlContentFile = new File(mContext.getFilesDir(), contentFilename);
            // Files already present are not downloaded again.
            if (!htmlContentFile.exists()) {
                Consumer<String> callback = null;
                try {
                    downloadIAMContent(contentUrl, htmlContentFile, callback);
                } catch (MalformedURLException e) {
                    Log.e("PINPOINT",
                            String.format("cacheIAMContent: IAM campaign %s HTML content URL is malformed",
                                    iamCampaign.getCampaignId()));
                }
            }
        }
    }
}

/*
 * Tracks WebViews and reports their state through a PageConfig. Each tracked WebView gets its own
 * TrackerSession, stored in a weak map, and the first one tracked becomes the primary session read
 * by getWebView and getDelegate. Layout changes and the session's visible, active and hidden
 * callbacks all run updateView. When tracking is active and the session is loaded, updateView
 * invalidates sessions whose view is not visible and then reports the view. Until init sets active
 * to true, nothing is reported. collectData and stripData cast their arguments and pass them to
 * fillData and removeField, which then call the superclass.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewTracker2<T> extends AbstractEventTracker implements View.OnLayoutChangeListener {
    /**
     * Seed shared by every decodeString call, so changing it changes every decoded string.
     */
    private static long cipherKey = 2134123220383336872L;
    private PageConfig config;
    private String tag;
    /**
     * Weak keys let a WebView that nothing else references drop out of the map together with its
     * session.
     */
    private Map<WebView, TrackerSession> trackers = new WeakHashMap();
    /**
     * Primary session. It is set only while null, so it stays the first WebView tracked since the
     * last release.
     */
    private TrackerSession session;
    boolean trackingEnabled;
    List<String> blockedUrls;

    private boolean active;
    private boolean logEnabled;

    /**
     * Holds one listener per tracked WebView, in tracking order, so release can detach them.
     */
    private List<TrackerListener> listeners = new ArrayList();

    @Override
    public final void collectData(JSONObject data, Object webView, Object wrapper) {
        // The WebView cast throws ClassCastException for a non-null non-WebView argument. The cast
        // to T is unchecked and does not fail here.
        fillData(data, (WebView) webView, (T) wrapper);
    }

    @Override
    public final void stripData(JSONObject data, Object webView, Object wrapper) {
        removeField(data, (WebView) webView, (T) wrapper);
    }

    abstract T createWrapper(WebView webView);

    final void init(String packageId, List<String> blockedUrls, boolean active, boolean logEnabled, boolean trackingEnabled, boolean injectionEnabled) {
        this.active = active;
        this.logEnabled = logEnabled;
        this.config = new PageConfig(packageId, injectionEnabled);
        this.trackingEnabled = trackingEnabled;
        this.blockedUrls = blockedUrls;
    }

    /**
     * Each stored listener is removed from each session before the list is cleared. Afterwards
     * getWebView and getDelegate return null until track is called again.
     */
    public final void release() {
        for (WebView session: this.trackers.keySet()) {
            session.removeOnLayoutChangeListener(this);
            TrackerSession trackerSession = this.trackers.get(session);
            for (TrackerListener listener : listeners) {
                trackerSession.removeListener(listener);
            }
        }

        listeners.clear();

        this.session = null;
        this.trackers.clear();
    }

    public final WebView getWebView() {
        return this.session != null ? this.session.getWebView(): null;
    }

    final PageData getDelegate() {
        TrackerSession s = session;
        return s != null ? s.getPageData(): null;
    }

    /**
     * Null views and views already in the map are ignored, so calling track twice on the same view
     * adds no second listener.
     */
    public final void track(WebView webView) {
        if (webView == null) return;
        boolean hasTracker = trackers.containsKey(webView);

        if (!hasTracker) {
            TrackerSession joinable = TrackerSession.create(webView, decodeString("", -1 - ExpandableListView.getPackedPositionChild(0L)).intern(), logEnabled);
            // The first tracked WebView becomes the primary session
            if (session == null) session = joinable;

            trackers.put(webView, joinable);
            TrackerListener listener = createListener();
            listeners.add(listener);
            joinable.addListener(listener);
            // Runs the update once straight away, so the current state is handled even if no
            // layout pass follows.
            updateView(webView);
            webView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view instanceof WebView) {
            WebView wv = (WebView) view;
            // Views that are no longer in the map are ignored. Errors are reported rather than
            // thrown, so a failure does not escape the layout callback.
            if (trackers.containsKey(wv)) {
                try {
                    updateView(wv);
                } catch (Throwable e) {
                    ErrorReporter.report(decodeString("", ViewConfiguration.getKeyRepeatTimeout() >> 16).intern(), decodeString("", ViewConfiguration.getDoubleTapTimeout() >> 16).intern(), e, false);
                }
            }
        }
    }

    public final void trackAll(List<WebView> views) {
        if (views == null) return;
        for (WebView view : views) {
            track(view);
        }
    }

    /**
     * All three callbacks recompute from the session's WebView, so they share one update path.
     */
    private TrackerListener createListener() {
        return new TrackerListener() {
            @Override
            public void onVisible(TrackerSession session) {
                updateView(session.getWebView());
            }

            @Override
            public void onActive(TrackerSession session) {
                updateView(session.getWebView());
            }

            @Override
            public void onHided(TrackerSession session) {
                updateView(session.getWebView());
            }
        };
    }

    /**
     * Expects webView to be in the map already. Every caller in this class checks this first or
     * has just inserted it.
     */
    private void updateView(WebView webView) {
        TrackerSession session = trackers.get(webView);
        if (active && session.isLoaded()) {
            // An invisible view still gets reported, but only after its session is invalidated.
            if (!ViewUtils.isVisible(webView)) {
                session.invalidate();
            }
            reportView(webView);
        }
    }

    private void reportView(WebView webView) {
        config.report(webView);
    }

    /**
     * Never returns null. Empty input, or input that fails to URL-decode or parse, gives an empty
     * object and logs the error.
     */
    private static JSONObject parseJson(String value) {
        JSONObject jsonObject;
        try {
            String decodedValue = URLDecoder.decode(value, decodeString("", View.resolveSize(0, 0)).intern());
            if (!TextUtils.isEmpty(decodedValue)) {
                jsonObject = new JSONObject(decodedValue);
            } else {
                jsonObject = new JSONObject();
            }
        } catch (Exception e) {
            Logger2.logError2(decodeString("", TextUtils.indexOf("", "", 0, 0)).intern(), decodeString("", TextUtils.indexOf("", "", 0)).intern(), e);
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public final String getTag(Object o) {
        return tag;
    }

    private static void putVisibility(JSONObject data, WebView webView) {
        if (webView != null) {
            try {
                // True when the view has a window token, meaning it is attached to a window. A
                // failed put is skipped silently.
                data.put(StringDecoder.WINDOW_ATTACHED_KEY, webView.getWindowToken() != null);
            } catch (JSONException ignored) {}
        }
    }
    public final void fillData(JSONObject data, WebView webView, T wrapper) {
        // Adds the attachment flag before the superclass collects its data.
        putVisibility(data, webView);
        super.collectData(data, webView, wrapper);
    }
    private void removeField(JSONObject data, WebView webView, T wrapper) {
        data.remove(StringDecoder.STRIPPED_KEY);

        super.stripData(data, webView, wrapper);
    }

    // Decodes an obfuscated string constant; the first four chars seed the XOR pass
    private static String decodeString(String s, int offset) {
        char[] chars = s != null ? s.toCharArray() : null;
        String result;
        // StringCipher.index and step are shared static fields, so the lock stops concurrent calls
        // from corrupting each other's loop.
        synchronized (StringCipher.LOCK) {
            char[] decoded = StringCipher.init(cipherKey, chars, offset);
            StringCipher.index = 4;
            while (StringCipher.index < decoded.length) {
                StringCipher.step = StringCipher.index - 4;
                // For example, index 6 gives step 2, and the char is XORed with decoded[2] and
                // with 2 times cipherKey narrowed to a char.
                decoded[StringCipher.index] = (char) (int) (decoded[StringCipher.index] ^ decoded[StringCipher.index % 4] ^ StringCipher.step * cipherKey);
                StringCipher.index++;
            }
            // The four seed chars are dropped, so the result has decoded.length minus 4 chars.
            result = new String(decoded, 4, decoded.length - 4);
        }
        return result;
    }
}

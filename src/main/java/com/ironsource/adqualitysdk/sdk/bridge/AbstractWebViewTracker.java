/*
 * Runs a WebView-based tracking session per reported key and feeds its events into the
 * AbstractEventTracker pipeline. trackEvent is the entry point. It picks or lazily creates a
 * session (one shared, or one per key in a WeakHashMap) and resets it with the current Config. It
 * then either reports right away, or gathers WebViews from the subclass and the optional
 * WebViewProvider, attaches them and reports the first. When no views are found yet, or the config
 * asks to wait for layout, a one-shot layout listener on the subclass's root view later calls
 * reportClose.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class AbstractWebViewTracker<T> extends AbstractEventTracker{
    /**
     * Weak keys let a session go away with its key; a later trackEvent for that key after
     * collection simply creates a fresh session.
     */
    private Map<T, WebViewTracker2> sessionsByKey = new WeakHashMap<>();
    /**
     * Used for every key when perViewSession is off, so calls for different keys share and reset
     * this one session.
     */
    private WebViewTracker2 defaultSession;
    private WebViewProvider viewProvider;
    /**
     * Read field by field on every trackEvent call, so setter changes apply from the next event
     * on.
     */
    AbstractWebViewTracker<T>.Config config;

    /**
     * Builder-style holder whose setters each return this for chaining. It is an inner class, not
     * a static one, so it needs an enclosing tracker instance.
     */
    public class Config {
        private String adUnitId;
        private List<String> trackingKeys;
        private boolean enableCache;
        private boolean validateUrl;
        private boolean reportAll;
        private boolean strictMode;
        private boolean collectViews;
        boolean waitForLayout;
        private boolean perViewSession;
        private boolean postToMainThread;
        private boolean includeHash;
        protected List<String> ignoredKeys = new ArrayList<>();

        public final AbstractWebViewTracker<T>.Config setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setTrackingKeys(List<String> keys) {
            this.trackingKeys = keys;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setIncludeHash(boolean includeHash) {
            this.includeHash = includeHash;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setEnableCache(boolean enable) {
            this.enableCache = enable;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setValidateUrl(boolean validate) {
            this.validateUrl = validate;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setWaitForLayout(boolean waitForLayout) {
            this.waitForLayout = waitForLayout;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setCollectViews(boolean collectViews) {
            this.collectViews = collectViews;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setReportAll(boolean reportAll) {
            this.reportAll = reportAll;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setPerViewSession(boolean perViewSession) {
            this.perViewSession = perViewSession;
            return this;
        }

        public final AbstractWebViewTracker<T>.Config setPostToMainThread(boolean postToMainThread) {
            this.postToMainThread = postToMainThread;
            return this;
        }

        /**
         * A null argument is ignored, so this setter never leaves ignoredKeys null.
         */
        public final AbstractWebViewTracker<T>.Config setIgnoredKeys(List<String> ignoredKeys) {
            if (ignoredKeys != null) {
                this.ignoredKeys = ignoredKeys;
            }
            return this;
        }
    };

    @Override
    public final void reportImpression(JSONObject extras, Object view, Object key) {
        // Outside calls to reportImpression are routed to the base reportError and reach the
        // delegate's trackTouch. trackEvent calls super.reportImpression directly, so its events
        // still reach trackImpression.
        super.reportError(extras, (WebView) view, (T) key);
    }

    /**
     * Starts with an all-false Config holding an empty ignored list. viewProvider may be null, in
     * which case only collectViews supplies WebViews.
     */
    public AbstractWebViewTracker(WebViewProvider viewProvider) {
        this.config = new Config();
        this.viewProvider = viewProvider;
    }

    /**
     * Use this method to set the View Provider
     * @param viewProvider
     */
    final void setViewProvider(WebViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    /**
     * Use this method to set the WebView Config
     * @param config
     */
    final void setConfig(AbstractWebViewTracker<T>.Config config) {
        this.config = config;
    }

    /**
     * Convenience entry that passes fresh, empty extras.
     */
    void trackSource(T key, String rawAds) {
        trackEvent(new JSONObject(), key, rawAds);
    }

    final void trackEvent(final JSONObject extras, final T key, String rawAds) {
        // Ad unit validation only applies when an ad unit id is set
        boolean validateAdUnit = this.config.validateUrl && !TextUtils.isEmpty(this.config.adUnitId);

        // Get (or create) session for view
        WebViewTracker2 session = this.config.perViewSession ? this.sessionsByKey.get(key) : this.defaultSession;
        // The first use of a key, or of the shared slot, creates the session and attaches its
        // delegate once; later calls reuse both.
        if (session == null) {
            session = this.createSession();
            if (this.config.perViewSession) {
                this.sessionsByKey.put(key, session);
            } else {
                this.defaultSession = session;
            }
            session.setDelegate(this.createDelegate());
        }

        // Clear ongoing session and update properties
        session.release();
        // release always runs before init, so any earlier state in a reused session is discarded
        // before the new configuration and tag are applied.
        session.init(
                this.config.adUnitId,
                this.config.trackingKeys,
                validateAdUnit,
                this.config.enableCache,
                this.config.reportAll,
                this.config.strictMode);
        // This tag becomes the event id through resolveId, unless includeHash later replaces it
        // with the first WebView's hash.
        session.setTag(rawAds);

        // Without view collection, report right away
        if (!this.config.collectViews) {
            super.reportImpression(extras, null, key);
            return;
        }

        // Otherwise collect view
        List<WebView> preWebViews = new ArrayList<>();
        this.collectViews(key, preWebViews);
        // The provider is optional; without one, only the views from collectViews are merged.
        final List<WebView> dynamicViews = SdkUtils.mergeLists(preWebViews,
                this.viewProvider != null ? this.viewProvider.getWebViews(key) : new ArrayList<>());
        if (dynamicViews.isEmpty() || this.config.waitForLayout) {
            // If the list is empty or we need to wait for layout,
            // let's add on layout change listener to the view
            View rootView = this.findView(key);
            // A null root view means no listener is added, so an empty result is reported once
            // with no later close.
            if (rootView != null) {
                rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removed on the first callback, so each registration triggers reportClose
                        // at most once.
                        v.removeOnLayoutChangeListener(this);
                        reportClose(key);
                    }
                });
            }

            // Nothing to attach yet, wait for the layout events
            if (dynamicViews.isEmpty()) {
                // With nothing to attach, the impression goes out without a view, and the listener
                // above is the only follow-up.
                super.reportImpression(extras, null, key);
                return;
            }
        }

        // Attach views to the session/tracker
        if (!this.config.postToMainThread) {
            // Attaching before reporting means the id resolved for the impression already reflects
            // any hash tag.
            this.attachViews(key, dynamicViews);
            super.reportImpression(extras, dynamicViews.get(0), key);
        } else {
            // On this path both steps run later on the handler's thread, after trackEvent has
            // returned, which is why extras and dynamicViews are final.
            TaskExecutor.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    attachViews(key, dynamicViews);
                    AbstractWebViewTracker.super.reportImpression(extras, dynamicViews.get(0), key);
                }
            });
        }
    }

    /**
     * Expects a session for this key, so it must follow a trackEvent for it. It goes out through
     * reportClick, which the base forwards to trackDetach.
     */
    void reportClose(T view) {
        WebViewTracker2 session = this.config.perViewSession ? this.sessionsByKey.get(view) : this.defaultSession;
        this.reportClick(new JSONObject(), session.getWebView(), view);
    }

    private void attachViews(final T key, List<WebView> webViews) {
        WebViewTracker2 session = (this.config.perViewSession ? this.sessionsByKey.get(key) : this.defaultSession);
        session.trackAll(webViews);
        // Example: with includeHash on, a WebView whose hashCode is 255 gets the tag ff.
        if (this.config.includeHash) {
            session.setTag(Integer.toHexString(webViews.get(0).hashCode()));
        }
    }

    @Override
    protected final String resolveId(Object view) {
        // Receives the key that addCommonFields passes in, and the session's getTag supplies the
        // id.
        WebViewTracker2 session = (this.config.perViewSession ? this.sessionsByKey.get(view) : this.defaultSession);
        return session.getTag(view);
    }

    /**
     * Override this method to collect all WebViews to be tracked of an object view
     * @param view
     * @param outList
     */
    abstract void collectViews(T view, List<WebView> outList);

    /**
     * Override this method to create a new callback of interface {@link Callback}
     * @return
     */
    abstract Callback<WebView, T> createDelegate();

    /**
     * Override this method to find the object that is going to be observed
     * @param view
     * @return
     */
    abstract View findView(T view);

    /**
     * Override this method to create a new WebView session of type {@link WebViewTracker2}
     * @return
     */
    abstract WebViewTracker2 createSession();
}

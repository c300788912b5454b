/*
 * Finds views of a configured class in the current activity whenever a watched view is laid out,
 * and instruments the WebViews inside them. Construction parses a JSON config into TrackerConfig
 * and registers an attach callback with ActivityListenerRegistry. That callback hangs a layout
 * listener on each reported view, and every layout change runs trackView. trackView resolves the
 * target class and filters by activity, then on TaskExecutor gathers matching views into
 * pendingViews and hands a copy to scanViews. attachWebViews either reports a view directly or
 * wraps its WebViews in WebViewTracker2Impl helpers, whose events return through createCallback;
 * uninstallListeners undoes the registration.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class WebViewTracker extends AbstractEventTracker {
    private static char teaKey1 = '\ue4c4';
    private static char teaKey4 = '\u0362';
    private static char teaKey2 = '\u3f7b';
    private static char teaKey3 = '\u47fb';
    /**
     * Helper created for each instrumented WebView; weak keys let an entry disappear once its
     * WebView is garbage collected, so this map never keeps a view alive.
     */
    private final Map<WebView, WebViewTracker2> webViewHelpers = new WeakHashMap();
    /**
     * Marks views this tracker has already handled, so repeated layout passes do not create a
     * second helper or a second first-time report for the same view.
     */
    private final Map<View, WebViewTracker> viewOwners = new WeakHashMap();
    /**
     * Views that currently carry layoutListener, kept so uninstallListeners can detach the
     * listener from each of them later.
     */
    private final Map<View, View.OnLayoutChangeListener> attachedListeners = new WeakHashMap();
    TrackerConfig config = new TrackerConfig();
    /**
     * Scratch list refilled on every trackView task; it is cleared first and copied before
     * scanning, so a later run can reuse it without disturbing an earlier scan.
     */
    final List<View> pendingViews = new ArrayList();
    private ViewAttachCallback viewListener;
    private View.OnLayoutChangeListener layoutListener;
    private ViewFilter viewChecker;
    /**
     * Resolved lazily from config.className on the first trackView call and cached from then on;
     * applyConfig does not reset it, so a later className change has no effect once it is set.
     */
    Class targetClass;

    @Override
    protected final String describe(Object target) {
        // No description is produced for any target; emptyDescription always returns null.
        return emptyDescription();
    }

    WebViewTracker(JSONObject config, ViewFilter filter) {
        // Order matters: installListeners registers callbacks that can fire trackView, which reads
        // config, so config must already be parsed.
        applyConfig(config, filter);
        installListeners();
    }

    /**
     * Replaces the whole TrackerConfig rather than merging, so settings absent from the new JSON
     * fall back to their defaults; the filter may be null, which makes shouldSkip pass every view.
     */
    final void applyConfig(JSONObject config, ViewFilter filter) {
        this.config = new TrackerConfig(config);
        this.viewChecker = filter;
    }

    private void installListeners() {
        // Every layout change on a watched view rescans from that view; any failure is caught and
        // logged here so it cannot propagate into the view system's layout pass.
        this.layoutListener = new View.OnLayoutChangeListener() {
            private static char keyChar;
            private static long keyLong = 4893749223424016580L;
            private static int keyInt;

            @Override
            public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    WebViewTracker.this.trackView(v);
                } catch (Throwable th) {
                    Logger2.e(decrypt((char) (android.os.Process.getGidForName("") + 25914), "", "", -1 - TextUtils.indexOf("", '0', 0), "").intern(),
                            decrypt((char) (KeyEvent.getMaxKeyCode() >> 16), "", "", 8517048 - Color.rgb(0, 0, 0), "").intern(), th, false);
                }
            }

            // Turns input into a string of equal length, one char at a time. A four-slot state is
            // seeded from state and carry (both cloned, so the caller's arrays are untouched),
            // with seed XORed into slot 0 and offset added to carry slot 2. Each step sets value =
            // (mixed[i % 4] * 32718 + carry) % 65535, keeps the quotient by 65535 as the next
            // carry, and XORs the result with the input char and the three static keys. The static
            // index is shared, so the whole loop must run under CarryCipherState.lock.
            private static String decrypt(char seed, String input, String state, int offset, String carry) {
                char[] carryChars = carry != null ? carry.toCharArray() : null;
                char[] stateChars = state != null ? state.toCharArray() : null;
                char[] inputChars = input != null ? input.toCharArray() : null;
                String result;
                synchronized (CarryCipherState.lock) {
                    char[] mixed = stateChars.clone();
                    char[] carries = carryChars.clone();
                    mixed[0] = (char) (seed ^ mixed[0]);
                    carries[2] += (char) offset;
                    int length = inputChars.length;
                    char[] output = new char[length];
                    CarryCipherState.index = 0;
                    while (CarryCipherState.index < length) {
                        int carryIndex = (CarryCipherState.index + 2) % 4;
                        int mixIndex = (CarryCipherState.index + 3) % 4;
                        CarryCipherState.value = (char) ((mixed[CarryCipherState.index % 4] * 32718 + carries[carryIndex]) % 65535);
                        carries[mixIndex] = (char) ((mixed[mixIndex] * 32718 + carries[carryIndex]) / 65535);
                        mixed[mixIndex] = CarryCipherState.value;
                        int position = CarryCipherState.index;
                        char current = inputChars[CarryCipherState.index];
                        output[position] = (char) (int) (mixed[mixIndex] ^ current ^ keyLong ^ keyInt ^ keyChar);
                        CarryCipherState.index++;
                    }
                    result = new String(output);
                }
                return result;
            }
        };
        this.viewListener = new ViewAttachCallback() {
            @Override
            public final void attach(View v) {
                // The same listener instance is added to every view; storing it in
                // attachedListeners lets uninstallListeners find each view it was added to.
                v.addOnLayoutChangeListener(WebViewTracker.this.layoutListener);
                WebViewTracker.this.attachedListeners.put(v, WebViewTracker.this.layoutListener);
            }

            @Override
            public final void detach(View v) {
                v.removeOnLayoutChangeListener(WebViewTracker.this.layoutListener);
                WebViewTracker.this.attachedListeners.remove(v);
            }
        };
        // From this point the registry may call attach for views, so layoutListener must already
        // be assigned above.
        ActivityListenerRegistry.getInstance().addListener(this.viewListener);
    }

    final void uninstallListeners() {
        // Clears the event delegate first, so events that still arrive during teardown are not
        // forwarded.
        setDelegate(null);
        ActivityListenerRegistry.getInstance().removeListener(this.viewListener);
        // The key set is copied before clear(), because iterating a live WeakHashMap view while it
        // changes is not allowed; the copy also keeps strong references until each listener is
        // removed.
        Set<View> remaining = new HashSet<>(this.attachedListeners.keySet());
        this.attachedListeners.clear();
        Iterator<View> it = remaining.iterator();
        while (it.hasNext()) {
            it.next().removeOnLayoutChangeListener(this.layoutListener);
        }
    }

    private static String emptyDescription() {
        return null;
    }

    /**
     * Holds one parsed set of tracking options. The no-argument form leaves every flag false and
     * every list empty; the JSON form fills each field through its setter.
     */
    public final class TrackerConfig {
        private static char teaKey4 = '\uf8d0';
        private static char teaKey3 = '\u292b';
        private static char teaKey1 = '\u4804';
        private static char teaKey2 = '\u79ad';
        private static char[] encodedChars = {};
        private String className;
        private String packagePrefix;
        private String methodName;
        private boolean checkVisibility;
        private String classPattern;
        private boolean useWebViewOnly;
        private boolean includeChildren;
        boolean enabled;
        private boolean autoTrack;
        private boolean tracked;
        private boolean recursive;
        boolean verbose;
        /**
         * Lists start empty rather than null, so readers can call isEmpty or contains without a
         * null check; the list setters keep these defaults when JsonUtils returns null.
         */
        List<Integer> groupIds = new ArrayList();
        private List<String> excludedActivities = new ArrayList();
        List<String> viewTags = new ArrayList();
        private List<String> packages = new ArrayList();

        public TrackerConfig() {
        }

        public TrackerConfig(JSONObject config) {
            // Each option is read with optString, optBoolean or optJSONArray, so a missing key
            // yields an empty string, false or null instead of an exception; only autoTrack and
            // verbose are read with a default of true.
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            setClassName(config.optString(decrypt("",
                    (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 14).intern()));
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            setPackagePrefix(config.optString(decrypt("",
                    (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 12).intern()));
            setMethodName(config.optString(decode(new int[]{}, "", true).intern()));
            setCheckVisibility(config.optBoolean(decode(new int[]{}, "", false).intern()));
            config.optBoolean(decrypt("", 18 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern());
            setClassPattern(config.optString(decode(new int[]{}, "", false).intern()));
            setUseWebViewOnly(config.optBoolean(decrypt("", 9 - android.os.Process.getGidForName("")).intern()));
            setIncludeChildren(config.optBoolean(decrypt("", 18 - (KeyEvent.getMaxKeyCode() >> 16)).intern()));
            setEnabled(config.optBoolean(decrypt("", View.MeasureSpec.getMode(0) + 9).intern()));
            setAutoTrack(config.optBoolean(decode(new int[]{}, "", true).intern(), true));
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            setTracked(config.optBoolean(decrypt("",
                    10 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern()));
            setRecursive(config.optBoolean(decode(new int[]{}, "", true).intern()));
            setVerbose(config.optBoolean(decrypt("", (ViewConfiguration.getWindowTouchSlop() >> 8) + 24).intern(), true));
            // JsonUtils.toList turns each JSON array into a List; a missing array reaches the
            // setter as null, which leaves the existing empty list in place.
            setGroupIds(JsonUtils.toList(config.optJSONArray(decode(new int[]{}, "", true).intern())));
            setExcludedActivities(JsonUtils.toList(config.optJSONArray(decode(new int[]{}, "", true).intern())));
            setViewTags(JsonUtils.toList(config.optJSONArray(decode(new int[]{}, "", true).intern())));
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            setPackages(JsonUtils.toList(config.optJSONArray(decrypt("",
                    12 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern())));
        }

        private TrackerConfig setClassName(String className) {
            this.className = className;
            return this;
        }

        private TrackerConfig setPackagePrefix(String packagePrefix) {
            this.packagePrefix = packagePrefix;
            return this;
        }

        private TrackerConfig setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        private TrackerConfig setCheckVisibility(boolean z) {
            this.checkVisibility = z;
            return this;
        }

        private TrackerConfig setClassPattern(String classPattern) {
            this.classPattern = classPattern;
            return this;
        }

        private TrackerConfig setUseWebViewOnly(boolean z) {
            this.useWebViewOnly = z;
            return this;
        }

        private TrackerConfig setIncludeChildren(boolean z) {
            this.includeChildren = z;
            return this;
        }

        private TrackerConfig setEnabled(boolean z) {
            this.enabled = z;
            return this;
        }

        private TrackerConfig setAutoTrack(boolean z) {
            this.autoTrack = z;
            return this;
        }

        private TrackerConfig setTracked(boolean z) {
            this.tracked = z;
            return this;
        }

        private TrackerConfig setRecursive(boolean z) {
            this.recursive = z;
            return this;
        }

        private TrackerConfig setVerbose(boolean z) {
            this.verbose = z;
            return this;
        }

        private TrackerConfig setGroupIds(List<Integer> groupIds) {
            if (groupIds != null) {
                this.groupIds = groupIds;
            }
            return this;
        }

        private TrackerConfig setExcludedActivities(List<String> activities) {
            if (activities != null) {
                this.excludedActivities = activities;
            }
            return this;
        }

        private TrackerConfig setViewTags(List<String> viewTags) {
            if (viewTags != null) {
                this.viewTags = viewTags;
            }
            return this;
        }

        private TrackerConfig setPackages(List<String> packages) {
            if (packages != null) {
                this.packages = packages;
            }
            return this;
        }

        /**
         * Decodes input two chars at a time through 16 rounds that subtract key-mixed terms from
         * each half, with sum starting at 58224 and dropping by 40503 per round, then keeps the
         * first length chars. The loop reads index + 1, so input needs an even number of chars;
         * the shared static index means it must hold TeaCipherState.lock throughout.
         */
        private static String decrypt(String input, int length) {
            char[] chars = input != null ? input.toCharArray() : null;
            String result;
            synchronized (TeaCipherState.lock) {
                char[] output = new char[chars.length];
                TeaCipherState.index = 0;
                char[] block = new char[2];
                while (TeaCipherState.index < chars.length) {
                    block[0] = chars[TeaCipherState.index];
                    block[1] = chars[TeaCipherState.index + 1];
                    int sum = 58224;
                    for (int round = 0; round < 16; round++) {
                        block[1] -= block[0] + sum ^ (block[0] << 4) + teaKey1 ^ (block[0] >>> 5) + teaKey2;
                        block[0] -= block[1] + sum ^ (block[1] << 4) + teaKey3 ^ (block[1] >>> 5) + teaKey4;
                        sum -= 40503;
                    }
                    output[TeaCipherState.index] = block[0];
                    output[TeaCipherState.index + 1] = block[1];
                    TeaCipherState.index += 2;
                }
                result = new String(output, 0, length);
            }
            return result;
        }

        /**
         * spec holds four ints: start and length select a slice of encodedChars, shift is
         * subtracted from every char, and rotation moves the first rotation chars to the end.
         * Steps run in a fixed order: mask unpacking, rotation, reversal, shift. Changing that
         * order changes the output.
         */
        private static String decode(int[] spec, String mask, boolean reverse) {
            try {
                byte[] maskBytes = mask != null ? mask.getBytes("") : null;
                String result;
                synchronized (ShiftCipherState.lock) {
                    int start = spec[0];
                    int length = spec[1];
                    int shift = spec[2];
                    int rotation = spec[3];
                    char[] table = encodedChars;
                    char[] chars = new char[length];
                    System.arraycopy(table, start, chars, 0, length);
                    if (maskBytes != null) {
                        char[] unpacked = new char[length];
                        ShiftCipherState.index = 0;
                        char previous = '\0';
                        while (ShiftCipherState.index < length) {
                            // A mask byte of 1 adds one extra unit; each unpacked char is the
                            // stored char doubled, plus that bit, minus the previous unpacked
                            // char, so every position depends on all the ones before it.
                            if (maskBytes[ShiftCipherState.index] == 1) {
                                unpacked[ShiftCipherState.index] = (char) ((chars[ShiftCipherState.index] << 1) + 1 - previous);
                            } else {
                                unpacked[ShiftCipherState.index] = (char) ((chars[ShiftCipherState.index] << 1) - previous);
                            }
                            previous = unpacked[ShiftCipherState.index];
                            ShiftCipherState.index++;
                        }
                        chars = unpacked;
                    }
                    // Left rotation through a copy: with length 5, rotation 2 and chars abcde,
                    // tail is 3, copy[0..2) lands at positions 3 and 4 and copy[2..5) at positions
                    // 0 to 2, giving cdeab.
                    if (rotation > 0) {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int tail = length - rotation;
                        System.arraycopy(copy, 0, chars, tail, rotation);
                        System.arraycopy(copy, rotation, chars, 0, tail);
                    }
                    if (reverse) {
                        char[] reversed = new char[length];
                        ShiftCipherState.index = 0;
                        while (ShiftCipherState.index < length) {
                            reversed[ShiftCipherState.index] = chars[length - ShiftCipherState.index - 1];
                            ShiftCipherState.index++;
                        }
                        chars = reversed;
                    }
                    // Reads the shift from spec[2] directly; it has the same value as shift, so
                    // only positive shifts are applied.
                    if (shift > 0) {
                        ShiftCipherState.index = 0;
                        while (ShiftCipherState.index < length) {
                            chars[ShiftCipherState.index] = (char) (chars[ShiftCipherState.index] - spec[2]);
                            ShiftCipherState.index++;
                        }
                    }
                    result = new String(chars);
                }
                return result;
            } catch (Throwable thrown) {
                // Any failure, checked or not, leaves decode unchanged in type, so callers need no
                // throws clause.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Runs on every layout change of a watched view, so it must stay cheap on the calling thread:
     * only class lookup and activity checks happen here, and collection is handed to TaskExecutor.
     */
    public final void trackView(final View root) {
        try {
            if (this.targetClass == null) {
                // Class.forName throws when className names no loadable class; the catch below
                // logs that and returns, and the next layout call tries the lookup again because
                // targetClass is still null.
                this.targetClass = Class.forName(this.config.className);
            }
            final Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
            // With no activity in front nothing is collected; the activity captured here is the
            // one searched even if root belongs elsewhere.
            if (topActivity == null) {
                return;
            }
            if (!this.config.excludedActivities.isEmpty()) {
                Activity viewActivity = ViewUtils2.getActivity(root);
                // Matching is on the fully qualified class name of the activity that hosts root; a
                // root with no resolvable activity is never excluded.
                if (viewActivity != null && this.config.excludedActivities.contains(viewActivity.getClass().getName())) {
                    return;
                }
            }
            TaskExecutor.execute(new BaseTask() {
                @Override
                public final void run() {
                    // pendingViews is cleared and refilled inside the task, so overlapping runs
                    // share one list; the snapshot below is what each run actually scans.
                    WebViewTracker.this.pendingViews.clear();
                    WebViewTracker.collectViews(topActivity, root, WebViewTracker.this.targetClass, WebViewTracker.this.config.enabled, WebViewTracker.this.config.groupIds, WebViewTracker.this.config.viewTags, WebViewTracker.this.pendingViews);
                    // Root itself is tested separately because collectViews looks only at
                    // descendants when a root is given.
                    if (ViewUtils2.matchesView(root, WebViewTracker.this.targetClass, null, WebViewTracker.this.config.groupIds, WebViewTracker.this.config.viewTags)) {
                        WebViewTracker.this.pendingViews.add(root);
                    }
                    final List<View> snapshot = new ArrayList<>(WebViewTracker.this.pendingViews);
                    // When verbose is set the scan is posted as a further task instead of running
                    // inline in this one.
                    if (WebViewTracker.this.config.verbose) {
                        TaskExecutor.post(new BaseTask() {
                            @Override
                            public final void run() {
                                WebViewTracker.this.scanViews(snapshot);
                            }
                        });
                    } else {
                        WebViewTracker.this.scanViews(snapshot);
                    }
                }
            });
        } catch (Throwable th) {
            // Logs the configured class name and the exception message; the exception itself is
            // not rethrown, so layout continues normally.
            SdkLogger.e(decrypt("", 14 - TextUtils.getOffsetBefore("", 0)).intern(),
                    new StringBuilder()
                            .append(decrypt("", 20 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())
                            .append(this.config.className)
                            .append(decrypt("", (ViewConfiguration.getLongPressTimeout() >> 16) + 3).intern())
                            .append(th.getLocalizedMessage()).toString());
        }
    }

    /**
     * Processes each candidate in list order; an exception from one candidate stops the loop for
     * the remaining ones.
     */
    private void scanViews(List<View> candidates) {
        int i = 0;
        while (i < candidates.size()) {
            attachWebViews(candidates.get(i), this.config);
            i++;
        }
    }

    /**
     * A null rootView means search the whole activity; otherwise only children of rootView are
     * searched, with false passed as the third flag to collectChildViews.
     */
    static <E extends View> void collectViews(Activity activity, View rootView, Class<E> viewClass, boolean matchClass, List<Integer> groupIds, List<String> tags, List<E> output) {
        if (rootView == null) {
            ViewUtils2.collectInActivity(activity, viewClass, matchClass, groupIds, tags, output);
            return;
        }
        ViewUtils2.collectChildViews(rootView, viewClass, false, matchClass, groupIds, tags, output);
    }

    /**
     * shouldSkip returning true means the view may be processed; a false result ends the method
     * with no effect.
     */
    private void attachWebViews(View child, TrackerConfig config) {
        if (shouldSkip(child)) {
            // In this mode the view is reported as loaded instead of instrumented: the first visit
            // records ownership and reports once, while later visits report again only when
            // includeChildren is set.
            if (config.useWebViewOnly) {
                if (this.viewOwners.get(child) == null) {
                    this.viewOwners.put(child, this);
                    // Uses an empty JSON object and a null activity, since no page event supplies
                    // either here.
                    reportLoaded(new JSONObject(), child, null);
                    return;
                }
                if (config.includeChildren) {
                    reportLoaded(new JSONObject(), child, null);
                }
                return;
            }
            Class cls = WebView.class;
            List arrayList = new ArrayList();
            // Collects WebView descendants of child using the same enabled flag, group ids and
            // tags as trackView; child is then added if it is itself a WebView.
            ViewUtils2.collectChildViews(child, cls, false, config.enabled, config.groupIds, config.viewTags, arrayList);
            if (child instanceof WebView) {
                arrayList.add((WebView) child);
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                WebView webView = (WebView) it.next();
                // A WebView already owned by this tracker is left alone, so each one gets at most
                // one helper however often layout repeats.
                if (this.viewOwners.get(webView) != null) {
                    continue;
                }
                // Only WebViews whose runtime class name starts with packagePrefix are
                // instrumented; when the prefix is empty, as optString gives for a missing key,
                // every WebView passes.
                if (webView.getClass().getName().startsWith(config.packagePrefix)) {
                    WebViewTracker2Impl tracker = new WebViewTracker2Impl();
                    this.webViewHelpers.put(webView, tracker);
                    String scriptMethodName = config.methodName;
                    List patterns;
                    // An empty classPattern gives null patterns; otherwise it is split on a
                    // separator into a list passed to the helper.
                    if (TextUtils.isEmpty(config.classPattern)) {
                        patterns = null;
                    } else {
                        patterns = Arrays.asList(config.classPattern.split(decrypt("", -TextUtils.indexOf("", '0', 0)).intern()));
                    }
                    // Order matters: the helper is configured and given its delegate before track
                    // starts, so events raised by tracking reach createCallback.
                    tracker.init(scriptMethodName, patterns, config.autoTrack, config.recursive, config.checkVisibility, config.tracked);
                    tracker.setDelegate(createCallback());
                    tracker.track(webView);
                    // The tag is the WebView's hash code in hex, linking helper output to a
                    // specific view instance.
                    tracker.setTag(Integer.toHexString(webView.hashCode()));
                    this.viewOwners.put(webView, this);
                }
            }
        }
    }

    /**
     * Adapts the helper's callbacks to this tracker's report methods. Each hook casts target to
     * WebView and context to Activity, so any other type passed in throws ClassCastException. The
     * four-argument hooks also pass their detail object through unchanged.
     */
    private Callback<WebView, Activity> createCallback() {
        AdUnitRegistry.RegistryCallback registryCallback = new AdUnitRegistry.RegistryCallback() {
            @Override
            public final void onPageStarted(JSONObject eventData, Object target, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                // onPageStarted goes to reportImpression; the pairings below are fixed one to one,
                // for example onError to reportClose and onLoad to reportClick.
                WebViewTracker.this.reportImpression(eventData, webView, activity);
            }

            @Override
            public final void onPageFinished(JSONObject eventData, Object target, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                WebViewTracker.this.reportLoaded(eventData, webView, activity);
            }

            @Override
            public final void onError(JSONObject eventData, Object target, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                WebViewTracker.this.reportClose(eventData, webView, activity);
            }

            @Override
            public final void onReceivedError(JSONObject eventData, Object target, Object detail, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                WebViewTracker.this.reportCloseDetail(eventData, webView, detail, activity);
            }

            @Override
            public final void onDismiss(JSONObject eventData, Object target, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                WebViewTracker.this.reportError(eventData, webView, activity);
            }

            @Override
            public final void onEvent(JSONObject eventData, Object target, Object detail, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                WebViewTracker.this.reportErrorDetail(eventData, webView, detail, activity);
            }

            @Override
            public final void onLoad(JSONObject eventData, Object target, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                WebViewTracker.this.reportClick(eventData, webView, activity);
            }

            @Override
            public final void onShow(JSONObject eventData, Object target, Object detail, Object context) {
                WebView webView = (WebView) target;
                Activity activity = (Activity) context;
                WebViewTracker.this.reportClickDetail(eventData, webView, detail, activity);
            }
        };
        return registryCallback;
    }

    // true when there is no filter, or the view passes both the package check and the filter
    private boolean shouldSkip(View child) {
        if (this.viewChecker == null) {
            return true;
        }
        // matchesPackage runs first, so the filter is consulted only for views in an allowed
        // package.
        if (matchesPackage(child, this.config.packages) && this.viewChecker.accepts(child)) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty prefix list allows every view. Otherwise each prefix is shortened by
     * truncatePackage, empty results are ignored, and the first prefix that starts the view's
     * package name returns true; if none match, the result is false.
     */
    private static boolean matchesPackage(View child, List<String> prefixes) {
        if (prefixes != null && !prefixes.isEmpty()) {
            String className = child.getClass().getPackage().getName();
            Iterator<String> it = prefixes.iterator();
            while (it.hasNext()) {
                String truncatePackage = truncatePackage(it.next());
                if (TextUtils.isEmpty(truncatePackage)) {
                    continue;
                }
                if (className.startsWith(truncatePackage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // keeps at most the first three segments of the given name
    private static String truncatePackage(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            // For example, a name made of five segments yields a five-item list; since that
            // exceeds three, only the first three are rejoined with the separator, while names of
            // three or fewer segments are returned unchanged.
            List asList = Arrays.asList(pkg.split(decrypt("", View.resolveSize(0, 0) + 3).intern()));
            if (asList.size() > 3) {
                return TextUtils.join(decrypt("", -TextUtils.indexOf("", '0')).intern(), asList.subList(0, 3));
            }
            return pkg;
        }
        // Null for an empty or null name, which matchesPackage then skips.
        return null;
    }

    /**
     * Same pairwise 16-round decoding as TrackerConfig.decrypt, but keyed by this class's own four
     * static chars; it also shares TeaCipherState.lock and index with that copy, so the two never
     * run at the same time.
     */
    private static String decrypt(String input, int length) {
        char[] chars = input != null ? input.toCharArray() : null;
        String result;
        synchronized (TeaCipherState.lock) {
            char[] output = new char[chars.length];
            TeaCipherState.index = 0;
            char[] block = new char[2];
            while (TeaCipherState.index < chars.length) {
                block[0] = chars[TeaCipherState.index];
                block[1] = chars[TeaCipherState.index + 1];
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    block[1] -= block[0] + sum ^ (block[0] << 4) + teaKey1 ^ (block[0] >>> 5) + teaKey2;
                    block[0] -= block[1] + sum ^ (block[1] << 4) + teaKey3 ^ (block[1] >>> 5) + teaKey4;
                    sum -= 40503;
                }
                output[TeaCipherState.index] = block[0];
                output[TeaCipherState.index + 1] = block[1];
                TeaCipherState.index += 2;
            }
            result = new String(output, 0, length);
        }
        return result;
    }
}

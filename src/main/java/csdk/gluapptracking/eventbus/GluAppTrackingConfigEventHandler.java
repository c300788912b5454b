/*
 * Obtains the JSON config for app tracking over the event bus and passes it at most once to an
 * init callback, together with the runtime config. subscribe builds the handler and registers it
 * on the SDK channel, storing the bus token that later publishes and unsubscribes use, so
 * requestConfig only works after subscribe. requestConfig publishes a "configRequested" event that
 * carries the default config and can schedule a fallback on the UI thread. Whichever comes first,
 * a "reconfigure" event or the timeout, reaches initOnce, whose synchronized flag lets only the
 * first call run the callback; both paths then unsubscribe.
 */
package csdk.gluapptracking.eventbus;

import android.text.TextUtils;

import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.ConfigUtil;
import csdk.gluapptracking.util.IAction3;

import java.util.Collections;
import java.util.Map;

public class GluAppTrackingConfigEventHandler implements GluEventBus.IEventHandler {
    /**
     * Id under which this handler registers on the bus.
     */
    private static final String ID_HANDLER = "@csdk.gluAppTracking.configGetter";
    private static final String CHANNEL_SDK = "#csdk.gluAppTracking";

    private final GluEventBus mEventBus;
    private final IAction3<String, String, Map<String, Object>> mInitFn;
    private final String mDefaultConfig;
    private final Map<String, Object> mRunTimeConfig;
    /**
     * Set by the first initOnce call and never cleared, so a config that arrives after the timeout
     * fallback (or the reverse) is ignored.
     */
    private boolean mut_initialized = false;

    /**
     * Token returned by the bus; it stays null until the static subscribe assigns it.
     */
    private Object mToken;

    private GluAppTrackingConfigEventHandler(GluEventBus eventBus, IAction3<String, String,
        Map<String, Object>> initFn, String defaultConfig, Map<String, Object> runTimeConfig){
        mEventBus = eventBus;
        mInitFn = initFn;
        mDefaultConfig = defaultConfig;
        mRunTimeConfig = runTimeConfig;
    }

    public static GluAppTrackingConfigEventHandler subscribe(GluEventBus eventBus, Object token,
            IAction3<String, String, Map<String, Object>> initFn, String defaultConfig, Map<String, Object> runTimeConfig) {
        GluAppTrackingConfigEventHandler eventHandler =
            new GluAppTrackingConfigEventHandler(eventBus, initFn, defaultConfig, runTimeConfig);

        // The instance has to exist before subscribing because the bus needs it as the callback,
        // so the token is filled in afterwards.
        eventHandler.mToken = eventBus.subscribe(token, ID_HANDLER,
            Collections.singletonList(CHANNEL_SDK), eventHandler);
        return eventHandler;
    }

    public void requestConfig(long timeOutInMS){
        Map<String, Object> data = Collections.singletonMap("jsonConfig", mDefaultConfig);
        GluEventBus.Event event =
            new GluEventBus.Event("#csdk.gluAppTracking.evt", "configRequested", null, data);
        mEventBus.publish(mToken, event);

        // Fall back to the default config if no reconfigure event arrives in time
        if (timeOutInMS > 0){
            Common.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    initOnce(mDefaultConfig, "app-timeout");

                    // Now that the GluAppTracking handler gets the default config, we can unsubscribe
                    onDestroy();
                }
            }, timeOutInMS);
        }
    }

    public void onDestroy() {
        mEventBus.unsubscribe(mToken);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event evt) throws Exception {
        String channel = evt.channel;
        String action = evt.action;

        if (TextUtils.equals(channel, CHANNEL_SDK)){
            if(TextUtils.equals(action, "reconfigure")) {
                String jsonConfig = ConfigUtil.getString(evt.data, "jsonConfig");
                String source;
                // A non-empty config keeps the source the sender supplied.
                if (!TextUtils.isEmpty(jsonConfig)) {
                    source = ConfigUtil.getString(evt.data, "source");
                } else {
                    // In case of an empty config we fall back to the default and mark it accordingly
                    jsonConfig = mDefaultConfig;
                    source = "app";
                }

                initOnce(jsonConfig, source);

                // Now that the GluAppTracking handler gets the requested config, we can unsubscribe
                eventBus.unsubscribe(token);
            }
        }
    }

    private void initOnce(String jsonConfig, String source) {
        boolean shouldInit;
        synchronized (this) {
            // The flag is read and set under one lock, so when the timeout and a reconfigure race,
            // only one caller sees false; the callback itself runs outside the lock.
            shouldInit = !mut_initialized;
            mut_initialized = true;
        }

        if (shouldInit) {
            mInitFn.apply(jsonConfig, source, mRunTimeConfig);
        }
    }
}

/*
 * Waits for the app's marketing configuration on the event bus and runs an init callback exactly
 * once with whichever configuration arrives first. subscribe registers the handler on the SDK
 * channel. requestConfig publishes a "configRequested" event carrying the default config and can
 * arm a UI-thread timeout. A "reconfigure" event from the bus or the timeout then calls initOnce,
 * and initOnce lets only the first of them through.
 */
package csdk.glumarketing.eventbus;

import android.text.TextUtils;

import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.ConfigUtil;
import csdk.glumarketing.util.IAction2;

import java.util.Collections;
import java.util.Map;

public class ConfigGetterEventHandler implements GluEventBus.IEventHandler {
    private static final String CHANNEL_SDK = "#csdk.gluMarketing";
    private static final String CHANNEL_SDK_EVT = CHANNEL_SDK + ".evt";
    private static final String ID_HANDLER = "@csdk.gluMarketing.configGetter";

    private final GluEventBus mEventBus;
    private Object mToken;
    private final IAction2<String, String> mInitFn;
    private final String mDefaultConfig;
    private boolean mut_initialized;

    private ConfigGetterEventHandler(GluEventBus eventBus, final IAction2<String, String> initFn, String defaultConfig) {
        mEventBus = eventBus;
        mInitFn = initFn;
        mDefaultConfig = defaultConfig;
    }

    public static ConfigGetterEventHandler subscribe(GluEventBus eventBus, Object token, final IAction2<String, String> initFn, String defaultConfig) {
        ConfigGetterEventHandler inst = new ConfigGetterEventHandler(eventBus, initFn, defaultConfig);
        // The token returned by the bus is kept so requestConfig can publish and onDestroy can
        // unsubscribe; on the disconnected bus it is null.
        inst.mToken = eventBus.subscribe(token, ID_HANDLER, Collections.singletonList(CHANNEL_SDK), inst);
        return inst;
    }

    /**
     * Call after subscribe, since it publishes with the stored token.
     */
    public void requestConfig(final long timeoutMS) {
        Map<String, Object> data = Collections.singletonMap("jsonConfig", mDefaultConfig);
        final GluEventBus.Event evt = new GluEventBus.Event(CHANNEL_SDK_EVT, "configRequested", null, data);
        mEventBus.publish(mToken, evt);

        // With a timeout of zero or less no fallback is scheduled, so init then depends on a
        // "reconfigure" event arriving.
        if(timeoutMS > 0){
            Common.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a "reconfigure" already ran init, this call does nothing, but the handler
                    // is still unsubscribed.
                    initOnce(mDefaultConfig, "app-timeout");
                    onDestroy();
                }
            }, timeoutMS);
        }
    }

    public void onDestroy() {
        mEventBus.unsubscribe(mToken);
    }

    @Override
    public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event evt) throws Exception {
        if (TextUtils.equals(evt.channel, CHANNEL_SDK)) {
            if (TextUtils.equals(evt.action, "reconfigure")) {
                String jsonConfig = ConfigUtil.getString(evt.data, "jsonConfig");
                String configSource;
                // An empty or absent jsonConfig falls back to the default config, with source
                // "app".
                if (!TextUtils.isEmpty(jsonConfig)) {
                    configSource = ConfigUtil.getString(evt.data, "source");
                } else {
                    jsonConfig = mDefaultConfig;
                    configSource = "app";
                }
                initOnce(jsonConfig, configSource);
                // Unsubscribes with the token the bus passed in, after the first reconfigure.
                eventBus.unsubscribe(token);
            }
        }
    }

    /**
     * The flag is read and set under the lock, so when the timeout and a reconfigure race, only
     * one of them calls mInitFn; the callback itself runs outside the lock.
     */
    private void initOnce(String jsonConfig, String configSource) {
        boolean firstTime;
        synchronized (this) {
            firstTime = !mut_initialized;
            mut_initialized = true;
        }
        if (firstTime) {
            mInitFn.apply(jsonConfig, configSource);
        }
    }
}

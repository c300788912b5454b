/*
 * Fetches the ads SDK's JSON configuration over the event bus and passes a configuration to an
 * init callback at most once. subscribe builds the handler and registers it on the "#csdk.gluAds"
 * channel. That sets the token that requestConfig and onDestroy rely on, so subscribe must come
 * first. requestConfig publishes "configRequested" and can schedule a timeout. A "reconfigure"
 * event or that timeout then reaches initOnce, whose locked flag lets only the first caller run
 * mInitFn, and each path then unsubscribes.
 */
package csdk.gluads.eventbus;

import android.text.TextUtils;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.IAction2;

import java.util.Collections;
import java.util.Map;

public class ConfigGetterEventHandler implements GluEventBus.IEventHandler {
    private static final String CHANNEL_SDK = "#csdk.gluAds";

    private static final String ID_HANDLER = "@csdk.gluAds.configGetter";

    private final GluEventBus mEventBus;

    private final IAction2<String, String> mInitFn;
    private final String mDefaultConfig;

    /**
     * Subscription token from eventBus.subscribe; it is null until subscribe assigns it.
     */
    private Object mToken;

    /**
     * Guarded by this object's monitor; it is set by the first initOnce call and never cleared.
     */
    private boolean mut_initialized;

    private ConfigGetterEventHandler(
            GluEventBus eventBus,
            IAction2<String, String> initFn,
            String defaultConfig) {
        mEventBus = eventBus;
        mInitFn = initFn;
        mDefaultConfig = defaultConfig;
    }

    public static ConfigGetterEventHandler subscribe(
            GluEventBus eventBus,
            Object bindToken,
            IAction2<String, String> initFn,
            String defaultConfig) {

        ConfigGetterEventHandler configGetter = new ConfigGetterEventHandler(
                eventBus,
                initFn,
                defaultConfig);

        configGetter.mToken = eventBus.subscribe(
                bindToken,
                ID_HANDLER,
                Collections.singletonList("#csdk.gluAds"),
                configGetter);

        return configGetter;
    }

    public void requestConfig(final long timeoutMS) {
        Map<String, Object> eventData = Collections.singletonMap(
                "jsonConfig",
                mDefaultConfig);
        GluEventBus.Event event = new GluEventBus.Event(
                CHANNEL_SDK + ".evt",
                "configRequested",
                null,
                eventData);

        mEventBus.publish(mToken, event);

        // With zero or a negative timeout no fallback is scheduled, so init waits for a
        // reconfigure event.
        if (timeoutMS > 0) {
            Common.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a reconfigure event already won, this call does nothing; otherwise the
                    // default config is used with source "app-timeout".
                    initOnce(mDefaultConfig, "app-timeout");
                    ConfigGetterEventHandler.this.onDestroy();
                }
            }, timeoutMS);
        }
    }

    public void onDestroy() {
        mEventBus.unsubscribe(mToken);
    }

    @Override
    public void handleEvent(
            GluEventBus eventBus,
            Object token,
            String subId,
            GluEventBus.Event event) throws Exception {
        if (TextUtils.equals(event.channel, CHANNEL_SDK) && TextUtils.equals(event.action, "reconfigure")) {
            String jsonConfig = ConfigUtil.getString(event.data, "jsonConfig");
            String source;

            // A missing or empty jsonConfig falls back to the default config with source "app".
            if (!TextUtils.isEmpty(jsonConfig)) {
                source = ConfigUtil.getString(event.data, "source");
            } else {
                jsonConfig = mDefaultConfig;
                source = "app";
            }

            initOnce(jsonConfig, source);
            eventBus.unsubscribe(token);
        }
    }

    private void initOnce(String jsonConfig, String source) {
        boolean initialized;

        // The flag is read and set under the lock, but mInitFn runs outside it. If the timeout and
        // a reconfigure event race, the second caller sees true and skips.
        synchronized (this) {
            initialized = mut_initialized;
            mut_initialized = true;
        }

        if (!initialized) {
            mInitFn.apply(jsonConfig, source);
        }
    }
}

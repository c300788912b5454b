package com.nordanix.plugins.gluanalytics.eventbus;

import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.util.Common;
import com.nordanix.plugins.gluanalytics.util.ConfigUtil;
import com.nordanix.plugins.gluanalytics.util.IAction2;

import java.util.Collections;
import java.util.Map;

/**
 * Analytics config getter.
 * <p/>
 * It listens for the reconfigure event and invokes provided init callback. It also allows requesting a config with timeout which will invoke
 * init callback with default config in case no event arrives to provide a reconfiguration in desired time span.
 * <p/>
 * Note that it uses given event bus for all event-related callbacks/etc. Note that it auto-unsubscribes on first received event
 */
public class ConfigGetterEventHandler implements GluEventBus.IEventHandler {

	// Event bus coordinates
	private static final String ID_HANDLER = "@csdk.gluAnalytics.configGetter";
	/**
	 * The ".evt" suffix on this channel is the channel used for outgoing requests; incoming
	 * reconfigure events are matched on the bare channel.
	 */
	private static final String CHANNEL_SDK = "#csdk.gluAnalytics";

	// Event bus
	private final GluEventBus mEventBus;
	// Token used to subscribe/unsubscribe
	private Object mToken;

	// Whether initialization is already done or not (might happen if requestConfig is invoked and times out and then right after a callback is received)
	private boolean mut_initialized;

	// App-provided init function invoked when config is ready
	private final IAction2<String, String> mInitFn;

	// App-provided default config used when no config is received
	private final String mDefaultConfig;

	/**
	 * Instantiates a new instance and subscribes to event bus using token
	 * NOTE: should invoke {@link #onDestroy()} ASAP to unsubscribe
	 *
	 * @param eventBus The event bus to use
	 * @param token The token to use when subscribing to event
	 */
	public static ConfigGetterEventHandler subscribe(GluEventBus eventBus, Object token, IAction2<String, String> initFn, String defaultConfig) {
		// The token is replaced by the one returned from the bus and is later used both to publish
		// and to unsubscribe.
		final ConfigGetterEventHandler r = new ConfigGetterEventHandler(eventBus, initFn, defaultConfig);
		// subscribe
		r.mToken = eventBus.subscribe(token, ID_HANDLER, Collections.singletonList(CHANNEL_SDK), r);
		return r;
	}

	private ConfigGetterEventHandler(GluEventBus eventBus, IAction2<String, String> initFn, String defaultConfig) {
		this.mEventBus = eventBus;
		this.mInitFn = initFn;
		this.mDefaultConfig = defaultConfig;
	}

	/**
	 * Requests a config and, should one not be received within timeframe, falls back to given default config
	 */
	public void requestConfig(final long timeoutMS) {

		// ask to reconfigure
		mEventBus.publish(
				mToken,
				new GluEventBus.Event(
						CHANNEL_SDK + ".evt",
						"configRequested",
						null,
						Collections.singletonMap("jsonConfig", mDefaultConfig))
		);

		// A timeout of zero or less disables the fallback, so only a reconfigure event will ever
		// trigger init.
		if (timeoutMS > 0) {
			// schedule timeout for given time
			Common.runOnUIThreadDelayed(new Runnable() {
				@Override
				public void run() {
					// Fires even if a config already arrived; initOnce then does nothing, so the
					// fallback cannot initialize twice.
					initOnce(mDefaultConfig, "app-timeout");
					// Unsubscribes so no event arriving after the timeout is handled.
					onDestroy();
				}
			}, timeoutMS);
		}
	}

	/**
	 * Should invoke whenever config getter event is not needed anymore
	 */
	public void onDestroy() {
		mEventBus.unsubscribe(mToken);
	}

	@Override
	public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event event) throws Exception {
		// NOTE: ALWAYS REMEMBER TO VALIDATE YOUR INPUT!

		String jsonConfig;
		final String source;

		// All other channels or actions are ignored and keep the subscription alive.
		if (TextUtils.equals(event.channel, CHANNEL_SDK) && TextUtils.equals(event.action, "reconfigure")) {

			// config with which analytics shall be initialized
			jsonConfig = ConfigUtil.getString(event.data, "jsonConfig");
			// An empty or missing config falls back to the default, with source recorded as "app".
			if (TextUtils.isEmpty(jsonConfig)) {
				// missing or invalid config, initialize with app-supplied
				source = "app";
				jsonConfig = mDefaultConfig;
			}
			else {
				// The source may be null if the event carries none.
				source = ConfigUtil.getString(event.data, "source");
			}

			// init once
			initOnce(jsonConfig, source);

			// unsubscribe once config had come
			eventBus.unsubscribe(token);
		}
	}

	private void initOnce(String jsonConfig, String source) {
		// initialize if needed
		final boolean init;
		// The flag is tested and set under the lock, but the callback runs outside it; this way
		// the UI-thread timeout and the event thread cannot both pass.
		synchronized (this) {
			init = !mut_initialized;
			mut_initialized = true;
		}
		// Only the first caller, from the event or the timeout, invokes the init function.
		if (init) {
			// actually initialize only first time
			mInitFn.apply(jsonConfig, source);
		}
	}

}

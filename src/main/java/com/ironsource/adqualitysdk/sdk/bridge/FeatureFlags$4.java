/*
 * Runs the SDK's initialization as a task. It reads the ISAdQualityConfig, stores a chain of
 * collaborators in FeatureFlags through its static setters, and then starts the SDK. Order matters
 * because later objects are built from earlier ones: the context and prefs store come before
 * ConfigManager.init, the event manager before the ad verifier, and the ad verifier before the
 * consent manager and segment builder. Init success and failure reach FeatureFlags through
 * callbacks, and a throwable anywhere in the sequence skips the remaining steps and is reported as
 * EXCEPTION_ON_INIT.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

import org.json.JSONObject;

final class FeatureFlags$4 extends BaseTask {

	// Key for the string decoder
	private static long decodeKey = -6141021314118821752L;
	private ISAdQualityConfig config;
	private String initKey;
	private Application application;
	private Activity activity;
	final FeatureFlags featureFlags;

	FeatureFlags$4(FeatureFlags flags, ISAdQualityConfig config, String initKey, Application application, Activity activity) {

		this.featureFlags = flags;
		this.config = config;
		this.initKey = initKey;
		this.application = application;
		this.activity = activity;

	}

	@Override
	public final void execute() {
		try {
			// segUId starts as the configured user id and is replaced below by the event manager's
			// id when the config has none.
			String segUId = this.config.getUserId();
			FeatureFlags.setLogLevel(this.featureFlags, this.config.getLogLevel());
			Logger2.logInfo2(decode("", TextUtils.lastIndexOf("", '0') + 1).intern(), decode("", ImageFormat.getBitsPerPixel(0) + 1).intern() + this.initKey);
			HandlerHolder.getInstance(this.application.getApplicationContext()).start();
			FeatureFlags.setTestMode(this.featureFlags, this.config.isTestMode());
			if (this.config.isTestMode()) {
				Logger2.logInfo(decode("", View.combineMeasuredStates(0, 0)).intern(), decode("", TextUtils.getTrimmedLength("")).intern());
			}
			try {
				// Class.forName also runs the class's static initializer, and any failure,
				// including a linkage error, is swallowed so init goes on.
				Class.forName(decode("", AndroidCharacter.getMirror('0') - 48).intern());
			} catch (Throwable ignored) {
				// The class is optional
			}
			// An activity, when given, is bound instead of the application, never both.
			if (this.activity != null) {
				JsonFieldCollector.bindActivity(this.activity);
			} else {
				JsonFieldCollector.bindApplication(this.application);
			}
			// This consent manager is the one passed to EventManager and reset below; a new one
			// built from the ad verifier replaces it in FeatureFlags later.
			FeatureFlags.getConsentManager(this.featureFlags).setKey(this.initKey);
			FeatureFlags.getConsentManager(this.featureFlags).setSource(this.config.getInitializationSource());
			FeatureFlags.getConsentManager(this.featureFlags).setCoppa(this.config.getCoppa());
			FeatureFlags.getConsentManager(this.featureFlags).setDeviceIdType(this.config.getDeviceIdType());
			Context context = this.application.getApplicationContext();
			FeatureFlags.setAppContext(this.featureFlags, context);
			FeatureFlags.setReportManager(this.featureFlags, new ReportManager(context));
			// The prefs store reads the config manager's config data, so it must be created after
			// FeatureFlags holds that config manager.
			FeatureFlags.setPrefsStore(this.featureFlags, new PrefsStore(context, FeatureFlags.getConfigManager(this.featureFlags).getConfigData(), new String(new char[0])));
			ConfigManager.getInstance().init(context, FeatureFlags.getAppKey(this.featureFlags), FeatureFlags.getConfigManager(this.featureFlags), new ConfigManager.InitCallback() {

				// Control-flow counters
				private static int flowState;
				private static int flowStep = 1;
				// Subkeys for the string decoder
				private static int[] decodeKeys = {};
				private FeatureFlags$4 owner;

				{
					this.owner = FeatureFlags$4.this;
				}

				@Override
				public final void onTimeout() {

					// Both parities report CONFIG_LOAD_TIMEOUT; only the decoded message argument
					// differs.
					int step = flowStep + 31;
					flowState = step % 128;
					FeatureFlags flags;
					ISAdQualityInitError error;
					String message;
					if (step % 2 == 0) {
						flags = this.owner.featureFlags;
						error = ISAdQualityInitError.CONFIG_LOAD_TIMEOUT;
						message = decode(new int[]{}, TextUtils.indexOf("", '0') + 36);
					} else {
						flags = this.owner.featureFlags;
						error = ISAdQualityInitError.CONFIG_LOAD_TIMEOUT;
						message = decode(new int[]{}, 56 / TextUtils.indexOf("", '^'));
					}
					FeatureFlags.onInitError(flags, error, message.intern());
					int next = flowStep + 25;
					flowState = next % 128;
					int parity = next % 2;
				}

				@Override
				public final void onNoNetwork() {

					int step = flowState + 49;
					flowStep = step % 128;
					int parity = step % 2;
					// Reports NO_NETWORK_CONNECTION to FeatureFlags through the same onInitError
					// path as a timeout.
					FeatureFlags.onInitError(this.owner.featureFlags, ISAdQualityInitError.NO_NETWORK_CONNECTION, decode(new int[]{}, 21 - (KeyEvent.getMaxKeyCode() >> 16)).intern());
					int next = flowStep + 13;
					flowState = next % 128;
					int nextParity = next % 2;
				}

				// Decodes an obfuscated string constant with a 16-round Feistel cipher
				private static String decode(int[] data, int length) {
					String result;
					synchronized (BlockCipher.lock) {
						char[] block = new char[4];
						char[] out = new char[data.length << 1];
						// Working on a clone keeps the static decodeKeys array unchanged by
						// reverseKeys between calls.
						int[] keys = (int[]) decodeKeys.clone();
						BlockCipher.index = 0;
						// Each pair of ints forms one 64-bit block, so data must have an even
						// length.
						while (BlockCipher.index < data.length) {
							block[0] = (char) (data[BlockCipher.index] >> 16);
							block[1] = (char) data[BlockCipher.index];
							block[2] = (char) (data[BlockCipher.index + 1] >> 16);
							block[3] = (char) data[BlockCipher.index + 1];
							BlockCipher.left = (block[0] << 16) + block[1];
							BlockCipher.right = (block[2] << 16) + block[3];
							BlockCipher.reverseKeys(keys);
							for (int round = 0; round < 16; round++) {
								BlockCipher.right = BlockCipher.feistel(BlockCipher.left ^= keys[round]) ^ BlockCipher.right;
								int swap = BlockCipher.left;
								BlockCipher.left = BlockCipher.right;
								BlockCipher.right = swap;
							}
							// Undoes the swap from the last round, then whitens the halves with
							// keys 16 and 17.
							int swap = BlockCipher.left;
							BlockCipher.left = BlockCipher.right;
							BlockCipher.right = swap;
							BlockCipher.right = swap ^ keys[16];
							BlockCipher.left ^= keys[17];
							int leftCopy = BlockCipher.left;
							int rightCopy = BlockCipher.right;
							block[0] = (char) (BlockCipher.left >>> 16);
							block[1] = (char) BlockCipher.left;
							block[2] = (char) (BlockCipher.right >>> 16);
							block[3] = (char) BlockCipher.right;
							BlockCipher.reverseKeys(keys);
							// Each int yields two chars, so the block for ints i and i+1 fills
							// out[2i] to out[2i+3].
							out[BlockCipher.index << 1] = block[0];
							out[(BlockCipher.index << 1) + 1] = block[1];
							out[(BlockCipher.index << 1) + 2] = block[2];
							out[(BlockCipher.index << 1) + 3] = block[3];
							BlockCipher.index += 2;
						}
						// length trims the result, so trailing chars of the last block are
						// dropped.
						result = new String(out, 0, length);
					}
					return result;
				}
			}, FeatureFlags.getHandlerHolder(this.featureFlags));
			// The task queue takes its settings from the config manager after ConfigManager.init
			// has been called with it.
			FeatureFlags.setTaskQueue(this.featureFlags, new TaskQueue(context, FeatureFlags.getAppKey(this.featureFlags), FeatureFlags.getConfigManager(this.featureFlags).getSettings()));
			String systemInfo = SystemInfoCollector.collect(context);
			ConfigManager.getInstance().addListener(new FeatureFlags$4$5(this, systemInfo));
			ConfigManager.getInstance().addListener(FeatureFlags.getConfigObserver(this.featureFlags));
			FeatureFlags.initGlobals(this.featureFlags, context);
			FeatureFlags.setEventManager(this.featureFlags, new EventManager(context, FeatureFlags.getConsentManager(this.featureFlags), FeatureFlags.getConfigManager(this.featureFlags), this.activity != null, systemInfo, new FeatureFlags$4$4(this)));
			// Without a configured user id, the consent manager is reset and the event manager's
			// id is used for startSdk.
			if (!this.config.isUserIdSet()) {
				FeatureFlags.getConsentManager(this.featureFlags).reset();
				segUId = FeatureFlags.getEventManager(this.featureFlags).getUserId();
			}
			if (this.featureFlags.isImpressionTracking()) {
				// With impression tracking on, every received event is also passed to Tracker
				// along with the app context.
				FeatureFlags.getEventManager(this.featureFlags).setListener(new EventReceiver() {

					private FeatureFlags$4 owner;

					{
						this.owner = FeatureFlags$4.this;
					}

					@Override
					public void onEventReceived(JSONObject event) {
						Tracker.track(FeatureFlags.getAppContext(this.owner.featureFlags), StringDecoder.strConst38, event);
					}
				});
			}
			FeatureFlags.getEventManager(this.featureFlags).setReadyCallback(new PrefsStore.Callback() {

				private FeatureFlags$4 owner;

				{
					this.owner = FeatureFlags$4.this;
				}

				@Override
				public final void onReady() {

					FeatureFlags.onPrefsReady(this.owner.featureFlags);
				}
			});
			AdUnitRegistry registry = new AdUnitRegistry();
			// The verifier's init listener forwards to onInitSuccess and onInitError, so success
			// is reported there and not by this task directly.
			FeatureFlags.setAdVerifier(this.featureFlags, new AdVerifier(FeatureFlags.getConfigObserver(this.featureFlags), FeatureFlags.getEventManager(this.featureFlags), systemInfo, registry, new ISAdQualityInitListener() {

				private FeatureFlags$4 owner;

				{
					this.owner = FeatureFlags$4.this;
				}

				@Override
				public final void adQualitySdkInitSuccess() {

					FeatureFlags.onInitSuccess(this.owner.featureFlags);
				}

				@Override
				public final void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {

					FeatureFlags.onInitError(this.owner.featureFlags, error, message);
				}
			}));
			FeatureFlags.getAdVerifier(this.featureFlags).setAdListener(new ISAdQualityAdListener() {

				private FeatureFlags$4 owner;

				{
					this.owner = FeatureFlags$4.this;
				}

				@Override
				public final void adDisplayed(String adUnitId, ISAdQualityAdType type) {

					// The app's listener is looked up on every callback, so one set after init
					// still receives events; while none is set, they are dropped.
					if (FeatureFlags.getAdListener(this.owner.featureFlags) != null) {
						FeatureFlags.getAdListener(this.owner.featureFlags).adDisplayed(adUnitId, type);
					}
				}

				@Override
				public final void adClosed(String adUnitId, ISAdQualityAdType type) {

					if (FeatureFlags.getAdListener(this.owner.featureFlags) != null) {
						FeatureFlags.getAdListener(this.owner.featureFlags).adClosed(adUnitId, type);
					}
				}
			});
			// The ad verifier must exist first, since the new consent manager is built from it.
			FeatureFlags.setConsentManager(this.featureFlags, new ConsentManager(FeatureFlags.getAdVerifier(this.featureFlags)));
			FeatureFlags.setSegmentBuilder(this.featureFlags, new SegmentJsonBuilder(FeatureFlags.getEventManager(this.featureFlags)));
			Logger2.logError(decode("", ViewConfiguration.getMaximumFlingVelocity() >> 16).intern(), decode("", TextUtils.indexOf("", '0') + 1).intern() + FeatureFlags.getConfigManager(this.featureFlags).getTag());
			FeatureFlags flags = this.featureFlags;
			// startSdk gets the activity when one was given and otherwise the application context;
			// bindContext always gets the application context.
			Context startContext = this.activity == null ? context : this.activity;
			FeatureFlags.startSdk(flags, startContext, segUId);
			FeatureFlags.bindContext(this.featureFlags, context);
			FeatureFlags.refreshSegments(this.featureFlags);
			FeatureFlags.startTimers(this.featureFlags);
		} catch (Throwable throwable) {
			String error = decode("", android.os.Process.myPid() >> 22).intern();
			long uptimeMillis = SystemClock.uptimeMillis();
			// The same decoded message goes to the error report and to onInitError; steps that ran
			// before the failure stay applied.
			ErrorReporter2.reportError(decode("", (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1).intern(), error, throwable, true, false, true);
			FeatureFlags.onInitError(this.featureFlags, ISAdQualityInitError.EXCEPTION_ON_INIT, error);
		}
	}

	// Decodes an obfuscated string constant
	private static String decode(String s, int key) {
		char[] chars = (char[]) (s != null ? s.toCharArray() : s);
		String result;
		synchronized (KeyedXorDecoder.lock) {
			char[] decoded = KeyedXorDecoder.prepare(decodeKey, chars, key);
			// The first four chars of the prepared array act as a repeating key, and the loop
			// decodes only the chars after them.
			KeyedXorDecoder.index = 4;
			while (KeyedXorDecoder.index < decoded.length) {
				KeyedXorDecoder.offset = KeyedXorDecoder.index - 4;
				decoded[KeyedXorDecoder.index] = (char) (int) (decoded[KeyedXorDecoder.index] ^ decoded[KeyedXorDecoder.index % 4] ^ KeyedXorDecoder.offset * decodeKey);
				KeyedXorDecoder.index++;
			}
			// The four key chars are dropped, so the result has four fewer chars than the prepared
			// array.
			result = new String(decoded, 4, decoded.length - 4);
		}
		return result;
	}
}

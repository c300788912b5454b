package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class AdQualityFunctions extends ArgumentReader {

    // Counters updated on each call; their parity selects the branch taken.
    private static int counter = 0;

    private static int branchState = 1;

    private static char cipherSeed = '\uc490';

    private static long cipherKey = 0;

    private static int cipherMask = 0;

    /**
     * Sends a result with the given name and data through the bridge context.
     *
     * @param bridgeContext the {@link BridgeContext} object.
     * @param jsonArray     The call arguments.
     * @return Always returns null.
     */
    public static Object sendCallback(BridgeContext bridgeContext, List<Object> jsonArray) {
        String key;
        JSONObject value;

        branchState = (counter + 83) % 128;
        if ((branchState % 2 == 0 ? '^' : 27) != '^') {
            key = getArgument(jsonArray, 0, String.class);
            value = getArgument(jsonArray, 1, JSONObject.class);
        } else {
            key = getArgument(jsonArray, 0, String.class);
            value = getArgument(jsonArray, 1, JSONObject.class);
        }
        bridgeContext.sendResult(key, value);
        return null;
    }

    /**
     * Registers a handler on the bridge context that invokes the given function with the
     * received name and data.
     *
     * @param callFrame   the {@link BridgeContext} object.
     * @param jsonArray   The call arguments; the first one is the function to invoke.
     * @param callRequest the {@link CallRequest} object.
     * @return Always returns null.
     */
    public final Object addCallback(final BridgeContext callFrame, final List<Object> jsonArray, final CallRequest callRequest) {
        branchState = (counter + 105) % 128;
        int i = branchState % 2;
        final Function function = getArgument(jsonArray, 0, Function.class);
        if (function != null) {
            callFrame.post(new ResultHandler() {
                @Override
                public JSONObject onResult(String name, JSONObject data) {
                    return (JSONObject) function.invoke(callRequest,
                            callFrame, Arrays.asList(new Object[]{name, data})).getValue();
                }
            });
        }
        counter = (branchState + 117) % 128;
        if ((counter % 2 != 0 ? '@' : '?') == '@') {
            ((AdQualityFunctions) null).superHashCode();
        }
        return null;
    }

    /**
     * Retrieves the ad instance associated with the given bridge context.
     *
     * @param bridgeContext the {@link BridgeContext} object.
     * @return The ad instance associated with the bridge context.
     */
    public static Object getAdSession(BridgeContext bridgeContext) {
        int i = 0;
        branchState = (counter + 49) % 128;
        if (!(branchState % 2 != 0)) {
            i = 1;
        }
        AdInstance adInstance = bridgeContext.getAdInstance();
        if (i != 0) {
            int length = ((Object[]) null).length;
        }
        return adInstance;
    }

    /**
     * Get the context object associated with the given bridge context.
     *
     * @param bridgeContext The {@link BridgeContext} to extract the context from.
     * @return The context object associated with the bridge context.
     */
    public static Object getContext(BridgeContext bridgeContext) {
        counter = (branchState + 33) % 128;
        boolean odd = counter % 2 != 0;
        Context context = bridgeContext.getContext();
        if (odd) {
            int length = ((Object[]) null).length;
        }
        branchState = (counter + 31) % 128;
        if ((branchState % 2 != 0 ? 'Z' : 'a') != 'a') {
            return context;
        }
        int length = ((Object[]) null).length;
        return context;
    }

    /**
     * Retrieves the current timestamp.
     *
     * @return The current timestamp.
     */
    public static long getTimestamp() {
        branchState = (counter + 51) % 128;
        long timestamp = SdkUtils.getCalendarTimeMillis();
        counter = (branchState + 21) % 128;
        return timestamp;
    }

    /**
     * Builds a JSON object from the current touch measurement.
     *
     * @return The measurement as a JSONObject.
     */
    public static JSONObject getDeviceInfo() {
        counter = (branchState + 109) % 128;
        Measurement t = getStorage();
        JSONObject eventObject = JsonUtils.buildEventObject(t.getWidth(), t.getHeight(), t.getStartTime(), t.getEndTime());
        counter = (branchState + 11) % 128;
        if ((counter % 2 != 0 ? 'H' : 'P') != 'H') {
            return eventObject;
        }
        int i = 80 / 0;
        return eventObject;
    }

    /**
     * Retrieves the start time of the current touch measurement.
     *
     * @return The start time.
     */
    public static long getSessionId() {
        counter = (branchState + 3) % 128;
        long startTime;
        if (counter % 2 == 0) {
            startTime = getStorage().getStartTime();
        } else {
            startTime = getStorage().getStartTime();
            ((AdQualityFunctions) null).superHashCode();
        }
        branchState = (counter + 47) % 128;
        return startTime;
    }

    /**
     * Retrieves the current activity.
     *
     * @return The current activity.
     */
    public static Activity getCurrentActivity() {
        counter = (branchState + 1) % 128;
        boolean z = false;
        if (!(counter % 2 == 0)) {
            z = true;
        }
        Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
        if (z) {
            int length = ((Object[]) null).length;
        }
        return currentActivity;
    }

    /**
     * Creates a new EventPayload.
     *
     * @return A new EventPayload.
     */
    public static EventPayload createCollector() {
        EventPayload eventPayload = new EventPayload();
        branchState = (counter + 27) % 128;
        if ((branchState % 2 == 0 ? 'U' : 18) != 18) {
            int i = 66 / 0;
            return eventPayload;
        }
        return eventPayload;
    }

    /**
     * Creates a new Tracker instance.
     *
     * @return A new Tracker instance.
     */
    public static Tracker createTracker() {
        Tracker tracker = new Tracker();
        int i = 0;
        branchState = (counter + 31) % 128;
        if ((branchState % 2 == 0 ? '#' : 'a') != '#') {
            i = 1;
        }
        if (i != 0) {
            return tracker;
        }
        int i2 = 15 / 0;
        return tracker;
    }

    /**
     * Creates a new SessionInfo instance.
     *
     * @return A new SessionInfo instance.
     */
    public static SessionInfo createSender() {
        SessionInfo sessionInfo = new SessionInfo();
        counter = (branchState + 77) % 128;
        return sessionInfo;
    }

    /**
     * Creates a new Reporter instance.
     *
     * @return A new Reporter instance.
     */
    public static Reporter createReporter() {
        Reporter reporter = new Reporter();
        counter = (branchState + 23) % 128;
        if (counter % 2 != 0) {
            int i = 37 / 0;
        }
        return reporter;
    }

    /**
     * Retrieves the app key of the ad instance associated with the given bridge context.
     *
     * @param bridgeContext The bridge context.
     * @return The app key.
     */
    public static String getAppKey(BridgeContext bridgeContext) {
        branchState = (counter + 89) % 128;
        String appKey = bridgeContext.getAdInstance().getAppKey();
        branchState = (counter + 49) % 128;
        return appKey;
    }

    /**
     * Retrieves the ad ID of the ad instance associated with the given bridge context.
     *
     * @param bridgeContext The bridge context.
     * @return The ad ID.
     */
    public static String getAdId(BridgeContext bridgeContext) {
        counter = (branchState + 93) % 128;
        boolean odd = counter % 2 != 0;
        String adId = bridgeContext.getAdInstance().getAdId();
        if (odd) {
            int i = 41 / 0;
        }
        counter = (branchState + 45) % 128;
        if ((counter % 2 == 0 ? '-' : 22) == '-') {
            return adId;
        }
        int length = ((Object[]) null).length;
        return adId;
    }

    /**
     * Returns the SDK version.
     *
     * @return The SDK version.
     */
    public static String getSdkVersion() {
        branchState = (counter + 93) % 128;
        String sdkVersion = IronSourceAdQuality.getSDKVersion();
        branchState = (counter + 59) % 128;
        return sdkVersion;
    }

    /**
     * Retrieves the adQualityConfig.
     *
     * @return The adQualityConfig.
     */
    public static JSONObject getAdQualityConfig() {
        branchState = (counter + 17) % 128;
        JSONObject config;
        if (branchState % 2 != 0) {
            config = ConfigManager.getInstance().getConfig();
        } else {
            config = ConfigManager.getInstance().getConfig();
            int i = 93 / 0;
        }
        return config;
    }

    /**
     * Passes an event name and its arguments to the ad verifier, if one is available.
     *
     * @param args The event name followed by its arguments.
     * @return Always returns null.
     */
    public final Object dispatchEvent(List<Object> args) {
        String eventName = getArgument(args, 0, String.class);
        List<Object> argumentList = getArgumentList(args, 1);
        AdVerifier adVerifier = FeatureFlags.getInstance().getAdVerifier();
        if (adVerifier != null) {
            adVerifier.onEvent(eventName, argumentList);
            branchState = (counter + 67) % 128;
        }
        counter = (branchState + 69) % 128;
        if (counter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return null;
    }

    /**
     * Retrieves the request parameters from the given bridge context.
     *
     * @param bridgeContext The bridge context.
     * @return the request parameters from the given bridge context.
     */
    public static JSONObject getRequestParams(BridgeContext bridgeContext) {
        boolean z;
        counter = (branchState + 61) % 128;
        if (!(counter % 2 != 0)) {
            z = false;
        } else {
            z = true;
        }
        JSONObject requestParams = bridgeContext.getRequestParams();
        if (z) {
            ((AdQualityFunctions) null).superHashCode();
        }
        branchState = (counter + 81) % 128;
        if (branchState % 2 != 0) {
            return requestParams;
        }
        ((AdQualityFunctions) null).superHashCode();
        return requestParams;
    }

    /**
     * Method returns the device ID associated with the provided bridge context.
     *
     * @param bridgeContext The bridge context.
     * @return The device ID as a String.
     */
    public static String getDeviceId(BridgeContext bridgeContext) {
        counter = (branchState + 23) % 128;
        boolean odd = counter % 2 != 0;
        String deviceId = bridgeContext.getAdInstance().getDeviceId();
        if (odd) {
            int length = ((Object[]) null).length;
        }
        return deviceId;
    }

    /**
     * Logs the first argument as a message.
     *
     * @param args The arguments; the first one is the message.
     * @return Always returns null.
     */
    public static Object logEvent(List<Object> args) {
        branchState = (counter + 3) % 128;
        Logger.logInfo(decodeString("\0\0\0\0", Color.alpha(0),
                "",
                (char) View.combineMeasuredStates(0, 0), "").intern(),
                getArgument(args, 0, String.class));
        branchState = (counter + 125) % 128;
        if (branchState % 2 == 0) {
            int i = 87 / 0;
        }
        return null;
    }

    public static boolean isAdQualityEnabled() {
        boolean isEnabled;
        branchState = (counter + 73) % 128;
        if (!(branchState % 2 == 0)) {
            isEnabled = ConfigManager.getInstance().isEnabled();
        } else {
            isEnabled = ConfigManager.getInstance().isEnabled();
            int length = ((Object[]) null).length;
        }
        return isEnabled;
    }

    /**
     * Retrieves the ad type name from the provided arguments and returns it as a lowercase string.
     *
     * @param args The list of arguments.
     * @return The ad type name as a lowercase string.
     */
    public static String getAdTypeName(List<Object> args) {
        counter = (branchState + 93) % 128;
        Integer argument = getArgument(args, 0, Integer.class);
        ISAdQualityAdType fromInt = ISAdQualityAdType.fromInt(argument.intValue());
        String str = fromInt.name().toLowerCase(Locale.ROOT);
        return str;
    }

    /**
     * Retrieves the application ID associated with the provided bridge context.
     *
     * @param bridgeContext The bridge context containing the application ID.
     * @return The application ID as a String.
     */
    public static String getAppId(BridgeContext bridgeContext) {
        boolean z;
        branchState = (counter + 115) % 128;
        if (branchState % 2 == 0) {
            z = true;
        } else {
            z = false;
        }
        String appId = bridgeContext.getAdInstance().getAppId();
        if (z) {
            int i = 75 / 0;
        }
        return appId;
    }

    /**
     * Returns the locale from the session info of the given bridge context.
     *
     * @param bridgeContext The bridge context to retrieve the locale from.
     * @return The locale information as a String.
     */
    public static String getLocale(BridgeContext bridgeContext) {
        branchState = (counter + 45) % 128;
        String locale = bridgeContext.getSessionInfo().getLocale();
        counter = (branchState + 37) % 128;
        return locale;
    }

    /**
     * Returns whether test mode is enabled in the configuration.
     *
     * @return true if test mode is enabled
     */
    public static boolean isTestMode() {
        boolean isTestMode;
        branchState = (counter + 7) % 128;
        if (branchState % 2 != 0) {
            isTestMode = ConfigManager.getInstance().isTestMode();
        } else {
            isTestMode = ConfigManager.getInstance().isTestMode();
            ((AdQualityFunctions) null).superHashCode();
        }
        return isTestMode;
    }

    public static double getSampleRate() {
        counter = (branchState + 85) % 128;
        double sampleRate = ConfigManager.getInstance().getSampleRate();
        counter = (branchState + 91) % 128;
        return sampleRate;
    }

    private static Measurement getStorage() {
        branchState = (counter + 53) % 128;
        boolean z = true;
        if (branchState % 2 != 0) {
            z = false;
        }
        Measurement touchInfo = TouchOverlayManager.getInstance().getTouchInfo();
        if (z) {
            ((AdQualityFunctions) null).superHashCode();
        }
        return touchInfo;
    }

    // Decodes an obfuscated string from the given state, key and data characters.
    private static String decodeString(String state, int offset, String data, char seed, String key) {
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        String result;
        synchronized (CipherState2.lock) {
            char[] keyCopy = keyChars.clone();
            char[] stateCopy = stateChars.clone();
            keyCopy[0] = (char) (seed ^ keyCopy[0]);
            stateCopy[2] += (char) offset;
            int length = dataChars.length;
            char[] decoded = new char[length];
            CipherState2.index = 0;
            while (CipherState2.index < length) {
                int next = (CipherState2.index + 2) % 4;
                int last = (CipherState2.index + 3) % 4;
                CipherState2.current = (char) ((keyCopy[CipherState2.index % 4] * 32718 + stateCopy[next]) % 65535);
                stateCopy[last] = (char) ((keyCopy[last] * 32718 + stateCopy[next]) / 65535);
                keyCopy[last] = CipherState2.current;
                int position = CipherState2.index;
                char dataChar = dataChars[CipherState2.index];
                decoded[position] = (char) (int) (keyCopy[last] ^ dataChar ^ cipherKey ^ cipherMask ^ cipherSeed);
                CipherState2.index++;
            }
            result = new String(decoded);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

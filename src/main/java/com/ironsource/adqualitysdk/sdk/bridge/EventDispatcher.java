/*
 * Queues event payloads onto a background handler thread and adds timing, session, source and
 * sequence fields to the device-info JSON built by the parent class. sendEvent and sendEvents only
 * post tasks to the handler, so the build work runs off the caller's thread in post order.
 * buildDeviceInfo takes its two time readings under the instance lock before calling the parent,
 * then replaces them when the parent reports an offline timestamp. JSON keys and log text come
 * from two static table-based string builders, each guarded by its own lock because they keep
 * their loop state in shared static fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventDispatcher extends DeviceInfoBuilder {

    /**
     * opIndex and opIndexNext are shared by every instance and are rewritten modulo 128 by several
     * methods, so they always stay in 0..127.
     */
    static int opIndex = 1;
    static int opIndexNext;
    private static char[] decodeTable = {};
    private static long decodeKey = 263130868494075632L;
    private static boolean useBytesFlag = true;
    private static boolean useArrayFlag = true;
    private static int decodeOffset = 235;
    private static char[] decodeChars = {};
    private int sourceId;
    int sequence;
    int index;
    private String sessionId;
    private Handler handler;

    /**
     * Each constructed instance starts its own HandlerThread, and its handler is the only queue
     * that the two send methods post to.
     */
    EventDispatcher(Context context, DeviceIdState deviceIdState, int sourceId, String sessionId) {
        super(context, deviceIdState);

        this.sourceId = sourceId;
        sequence = 0;
        index = 1;
        this.sessionId = sessionId;

        // The thread name is built by decodeLookupString from a slice of decodeTable.
        HandlerThread handlerThread = new HandlerThread(decodeLookupString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16), (ViewConfiguration.getTouchSlop() >> 8) + 23, View.getDefaultSize(0, 0)).intern());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    // Returns the current sequence number; while none is set, 0 or 1 depending on the counter parity
    private int getSequence() {
        int next = (opIndex + 89) % 128;
        opIndexNext = next;
        int current = sequence;
        // While sequence is 0 the result comes from counter parity. For example, with opIndex 1,
        // next is 90, then 179, which is odd, so the result is 1 and opIndex becomes 51.
        if (current == 0) {
            next += 89;
            opIndex = next % 128;
            int parity = next % 2 == 0 ? 0 : 1;
            int following = opIndex + 95;
            opIndexNext = following % 128;
            if (following % 2 == 0) {
                return parity;
            }
            int zero = 48 / 0;
            return parity;
        }
        // Once a sequence is set, it is returned unchanged and only the counters move.
        next += 61;
        opIndex = next % 128;
        if (next % 2 == 0) {
            ((EventDispatcher) null).superHashCode();
        }
        return current;
    }

    /**
     * Unlike sendEvents this is synchronized, but it still only enqueues a SendEventTask and
     * returns, and the listener is handed to the task.
     */
    public final synchronized void sendEvent(String messageType, JSONObject data, JSONObject
            metaData, boolean touchInfo, EventListener eventListener) {
        handler.post(new SendEventTask(this, messageType, data, metaData, touchInfo, eventListener));
        opIndex = (opIndexNext + 43) % 128;
    }

    /**
     * Both send methods post to the same handler, so batch and single-event tasks run one at a
     * time in the order they were posted.
     */
    public final void sendEvents(JSONArray events, boolean touchInfo, EventListener eventListener) {
        handler.post(new SendEventsTask(this, touchInfo, events, eventListener));
        opIndex = (opIndexNext + 79) % 128;
    }

    @Override
    public final JSONObject buildDeviceInfo(JSONObject deviceInfo, boolean sharedStorage, boolean
            touchInfo, final boolean sendMetaData) throws JSONException {
        long clientTimeOffline;
        long timeOffline;
        // Both readings are taken together under the lock so they form a matching pair, captured
        // before the parent's possibly slow build.
        synchronized (this) {
            clientTimeOffline = Dispatcher.getCalendarTimeMillis();
            timeOffline = Dispatcher.getElapsedRealtime();
        }

        JSONObject jsonObject = super.buildDeviceInfo(deviceInfo, sharedStorage, touchInfo,
                sendMetaData);

        try {
            // optLong yields 0 when the parent wrote no offline timestamp, which skips the
            // adjustment. The key is removed either way, so the raw value is never sent under that
            // key.
            long deviceOfflineTime = jsonObject.optLong(StringDecoder.strConst6);
            jsonObject.remove(StringDecoder.strConst6);
            if (deviceOfflineTime != 0L) {
                // This moves the elapsed reading back by the gap between now and the offline
                // timestamp. For example, with a clock of 10,000, an offline value of 4,000 and
                // elapsed 500, the result is 500 - 6,000 = -5,500.
                long adjustedTime = timeOffline - (clientTimeOffline - deviceOfflineTime);

                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // The unadjusted pair is kept under its own two keys before the locals are
                // overwritten.
                jsonObject.put(decodeLookupString((char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 54226),
                        3 - TextUtils.getCapsMode("", 0, 0), 23 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern(), clientTimeOffline);
                jsonObject.put(decodeLookupString((char) (60397 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                        TextUtils.indexOf("", '0', 0) + 4, (ViewConfiguration.getLongPressTimeout() >> 16) + 26).intern(), timeOffline);

                // After this swap, the two puts below write the offline timestamp and the adjusted
                // elapsed time instead of the captured ones.
                clientTimeOffline = deviceOfflineTime;
                timeOffline = adjustedTime;
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            // These two fields are written on every successful build, with either the captured or
            // the adjusted values.
            jsonObject.put(decodeLookupString((char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                    -16777213 - Color.rgb(0, 0, 0), (ViewConfiguration.getWindowTouchSlop() >> 8) + 29).intern(), clientTimeOffline);
            jsonObject.put(decodeLookupString((char) (android.os.Process.myPid() >> 22),
                    2 - (ViewConfiguration.getFadingEdgeLength() >> 16), 31 - TextUtils.lastIndexOf("", '0', 0, 0)).intern(), timeOffline);

            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            jsonObject.put(decodeStringAlt(128 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1), null,
                    null, "").intern(), sessionId);
            jsonObject.put(decodeLookupString((char) (Color.blue(0) + 52947), (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3,
                    34 - TextUtils.getCapsMode("", 0, 0)).intern(), sourceId);

            float complexToFloat = TypedValue.complexToFloat(0);
            // getSequence also advances the shared counters, so each build changes them.
            jsonObject.put(decodeLookupString((char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                    (ViewConfiguration.getKeyRepeatDelay() >> 16) + 3, 36 - TextUtils.indexOf("", '0', 0, 0)).intern(), getSequence());

            // The flag is only added when enabled; otherwise the key is absent rather than false.
            if (ConfigManager.getInstance().isEnabled()) {
                jsonObject.put(decodeStringAlt(126 - TextUtils.indexOf("", '0'), null, null, "").intern(), true);
            }

            // Touch data is added only on request, and addDeviceInfo locks this instance again,
            // which Java's reentrant monitors allow.
            if (touchInfo) {
                addDeviceInfo(jsonObject);
            }
        } catch (JSONException e) {
            // On a JSONException the object is still returned, with whatever fields were put
            // before the failure.
            Logger2.logError2(decodeLookupString((char) TextUtils.indexOf("", "", 0, 0), View.MeasureSpec.getSize(0) + 23,
                    -1 - TextUtils.indexOf("", '0')).intern(),
                    decodeStringAlt(View.getDefaultSize(0, 0) + 127, null, null, "").intern(), e);
        }

        return jsonObject;
    }

    /**
     * Reads the current touch measurement, turns its width, height, start and end into a nested
     * object, and stores it under one key. A failed put logs and returns before the counter
     * update.
     */
    private synchronized void addDeviceInfo(final JSONObject jsonObject) {
        opIndexNext = (opIndex + 77) % 128;
        final Measurement touchInfo = TouchOverlayManager.getInstance().getTouchInfo();
        final JSONObject touchObject = JsonUtils.buildEventObject(touchInfo.getWidth(),
                touchInfo.getHeight(), touchInfo.getStartTime(), touchInfo.getEndTime());
        try {
            jsonObject.put(decodeLookupString((char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 54215), 9 - Color.red(0),
                    40 - ExpandableListView.getPackedPositionType(0L)).intern(), touchObject);
        } catch (JSONException e) {
            char key = (char) (ViewConfiguration.getTapTimeout() >> 16);
            float minVolume = AudioTrack.getMinVolume();
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);

            Logger2.logError2(decodeLookupString(key, 23 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                    complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1).intern(),
                    decodeStringAlt(Color.green(0) + 127, null, null, "").intern(), e);
            return;
        }
        opIndex = (opIndexNext + 23) % 128;
    }

    // XORs a slice of the lookup table with the key and the position
    private static java.lang.String decodeLookupString(char key, int length, int offset) {

        java.lang.String result;
        // Each output char is table[offset + i] XOR key XOR i * decodeKey, cut to 16 bits. The
        // lock is needed because the loop counter is a shared static field. offset + length must
        // stay within decodeTable or the loop throws ArrayIndexOutOfBoundsException.
        synchronized (DecodeLookupGuard.lock) {
            char[] decoded = new char[length];
            DecodeLookupGuard.counter = 0;
            while (DecodeLookupGuard.counter < length) {
                decoded[DecodeLookupGuard.counter] = (char) (decodeTable[(DecodeLookupGuard.counter + offset)] ^ (key & 0xffff) ^ (DecodeLookupGuard.counter * decodeKey));
                DecodeLookupGuard.counter++;
            }
            result = new java.lang.String(decoded);
        }
        return result;
    }

    // Maps the given values backwards through the character table
    private static java.lang.String decodeStringAlt(int shift, java.lang.String chars, int[] codes, java.lang.String bytes) {
        try {

        byte[] byteValues = (byte[]) ((bytes != null) ? bytes.getBytes("") : bytes);
        char[] charValues = (char[]) ((chars != null) ? chars.toCharArray() : chars);
        char[] decoded;

            synchronized(DecodeStringAltGuard.lock) {
                char[] lookupTable = decodeChars;
                int offset = decodeOffset;
                // useArrayFlag selects the byte path, useBytesFlag the char path, and otherwise
                // codes is used. Each path reads its input from the last element backwards, so the
                // output comes out reversed. Only the byte path adds shift to the index, and every
                // path subtracts offset from the table value.
                if (useArrayFlag) {
                DecodeStringAltGuard.size = byteValues.length;
                decoded = new char[DecodeStringAltGuard.size];
                DecodeStringAltGuard.index = 0;

                while (DecodeStringAltGuard.index < DecodeStringAltGuard.size) {
                    decoded[DecodeStringAltGuard.index] = ((char)(lookupTable[(byteValues[DecodeStringAltGuard.size - 1 - DecodeStringAltGuard.index] + shift)] - offset));
                    DecodeStringAltGuard.index++;
                }

                    { return new java.lang.String(decoded); }
                } else if (useBytesFlag) {
                DecodeStringAltGuard.size = charValues.length;
                decoded = new char[DecodeStringAltGuard.size];
                DecodeStringAltGuard.index = 0;

                while (DecodeStringAltGuard.index < DecodeStringAltGuard.size) {
                    decoded[DecodeStringAltGuard.index] = ((char)(lookupTable[(charValues[DecodeStringAltGuard.size - 1 - DecodeStringAltGuard.index] - shift)] - offset));
                    DecodeStringAltGuard.index++;
                }

                    { return new java.lang.String(decoded); }
                } else {
                DecodeStringAltGuard.size = codes.length;
                decoded = new char[DecodeStringAltGuard.size];
                DecodeStringAltGuard.index = 0;

                while (DecodeStringAltGuard.index < DecodeStringAltGuard.size) {
                    decoded[DecodeStringAltGuard.index] = ((char)(lookupTable[(codes[DecodeStringAltGuard.size - 1 - DecodeStringAltGuard.index] - shift)] - offset));
                    DecodeStringAltGuard.index++;
                }

                    { return new java.lang.String(decoded); }
                }
            }
        } catch (Throwable ex) {
            // Any throwable, including checked ones, is rethrown as-is without wrapping or a
            // throws clause.
            throw sneakyThrow(ex);
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked exception passes the compiler undeclared.
     * The RuntimeException return type only lets callers write throw.
     */
    private static<T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Callback that receives a JSONObject.
     */
    public interface EventListener {
        void onEventGenerated(JSONObject data);
    }

    private int superHashCode() {
        return super.hashCode();
    }

}

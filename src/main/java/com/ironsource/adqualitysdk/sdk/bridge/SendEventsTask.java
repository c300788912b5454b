/*
 * Runs on the dispatcher's handler thread: builds a device-info object for a batch of events and
 * hands it to the Scheduler. execute asks the dispatcher for device info without touch or metadata
 * fields, attaches the events array under a built key, and schedules a SendEventsCallback with
 * this task and the payload. The listener field is package-visible so that callback can reach it.
 * Keys and log text come from decodeStringTail.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SendEventsTask extends BaseTask {

    private static int decodeIndexA;
    private static int decodeIndexB = 1;
    private static int decodeShift = 44;
    final EventDispatcher.EventListener listener;
    private EventDispatcher dispatcher;
    private JSONArray events;
    /**
     * Passed to buildDeviceInfo as its sharedStorage argument.
     */
    private boolean includeIds;

    SendEventsTask(EventDispatcher dispatcher, boolean includeIds, JSONArray events, EventDispatcher.EventListener listener) {
        this.dispatcher = dispatcher;
        this.includeIds = includeIds;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public final void execute() throws Exception {
        decodeIndexB = (decodeIndexA + 5) % 128;
        // With a null base and touchInfo false, no touch object is added to this payload.
        JSONObject data = dispatcher.buildDeviceInfo(null, includeIds, false, false);
        try {
            int rotation = 1 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            float maxVolume = AudioTrack.getMaxVolume();
            data.put(decodeStringTail("", rotation, 7 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                    true, (ViewConfiguration.getTouchSlop() >> 8) + 154).intern(), events);
        } catch (JSONException e) {
            // The put failed, so the failure is logged and data goes on without the events array.
            int tagRotation = 7 - (ViewConfiguration.getPressedStateDuration() >> 16);
            float minVolume = AudioTrack.getMinVolume();
            java.lang.String tag = decodeStringTail("", tagRotation,
                    (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 23, true,
                    TextUtils.lastIndexOf("", '0', 0, 0) + 148).intern();
            int messageRotation = 7 - (byte) KeyEvent.getModifierMetaStateMask();
            int messageLength = 23 - TextUtils.indexOf("", '0', 0, 0);
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            java.lang.String message = decodeStringTail("", messageRotation, messageLength, false,
                    (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 141).intern();
            Logger2.logError2(tag, message, e);

        }

        // The callback is scheduled whether or not the events were attached.
        Scheduler.schedule(new SendEventsCallback(this, data));

        decodeIndexB = (decodeIndexA + 13) % 128;
    }

    // Shifts each character, rotates the result left and optionally reverses it
    private static java.lang.String decodeStringTail(java.lang.String source, int rotation, int length, boolean reverse, int shift) {
        char[] sourceChars = (char[]) ((source != null) ? source.toCharArray() : source);
        java.lang.String result;
        // Each char becomes source[i] + shift - decodeShift. The result is rotated left by
        // rotation and then reversed if asked. For example, "abcde" rotated by 2 gives "cdeab",
        // and reversing gives "baedc". source must hold at least length chars and rotation must
        // not exceed length, or the array access or arraycopy throws.
        synchronized (DecodeStringTailGuard.lock) {
            char[] decoded = new char[length];
            DecodeStringTailGuard.index = 0;
            while (DecodeStringTailGuard.index < length) {
                DecodeStringTailGuard.value = sourceChars[DecodeStringTailGuard.index];
                decoded[DecodeStringTailGuard.index] = ((char) (DecodeStringTailGuard.value + shift));
                decoded[DecodeStringTailGuard.index] = ((char) (decoded[DecodeStringTailGuard.index] - decodeShift));
                DecodeStringTailGuard.index++;
            }

            if (rotation > 0) {
                DecodeStringTailGuard.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                // The first rotation chars move to the tail and the rest shift to the front.
                System.arraycopy(copy, 0, decoded, length - DecodeStringTailGuard.rotation, DecodeStringTailGuard.rotation);
                System.arraycopy(copy, DecodeStringTailGuard.rotation, decoded, 0, length - DecodeStringTailGuard.rotation);
            }

            if (reverse) {
                char[] reversed = new char[length];
                DecodeStringTailGuard.index = 0;
                while (DecodeStringTailGuard.index < length) {
                    reversed[DecodeStringTailGuard.index] = decoded[length - DecodeStringTailGuard.index - 1];
                    DecodeStringTailGuard.index++;
                }
                decoded = reversed;
            }

            result = new java.lang.String(decoded);
        }


        return result;
    }
}

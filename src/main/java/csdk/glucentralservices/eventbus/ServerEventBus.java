/*
 * Bridges a native event bus through JNI: callers subscribe, unsubscribe and publish using tokens
 * that are boxed native long handles. The native side calls back the static handleEvent with the
 * EventHandlerData registered at subscription. Event data crosses the boundary as JSON text,
 * written with CollectionUtil.toJSON on publish and parsed with CollectionUtil.parseJSON on
 * delivery. Failures on either path are sent back to the bus through publishError instead of being
 * thrown. One shared instance is built when the class is initialized.
 */
package csdk.glucentralservices.eventbus;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;

public class ServerEventBus implements IServerEventBus {
    @Override
    public Object globalToken() {
        return mGlobalToken;
    }

    @Override
    public Object subscribe(Object token, String eventRegex, Collection<String> senders, IServerEventHandler handler) {
        final String[] sendersArray;
        // A null senders collection is passed on to native code as a null array.
        if(senders != null) {
            sendersArray = new String[senders.size()];
            senders.toArray(sendersArray);
        }
        else {
            sendersArray = null;
        }

        // The handler and this bus travel with the subscription and come back as hData on each
        // delivery.
        final EventHandlerData hData = new EventHandlerData(this, handler);
        return tokenFromNativeToken(subscribe(mEventBus, nativeTokenFromToken(token), mMIDHandleEvent, eventRegex, sendersArray, hData));
    }

    @Override
    public void unsubscribe(Object token) {
        unsubscribe(mEventBus, nativeTokenFromToken(token));
    }

    @Override
    public void publish(Object token, Map<String, Object> evt) {
        String channel = null;
        String action = null;
        String sender = null;
        String jsonData = null;
        // Each of channel, action and sender must be a String and data a Map, otherwise the cast
        // throws and the event is reported as an error instead of being published.
        try {
            if(evt != null) {
                channel = (String)evt.get("channel");
                action = (String)evt.get("action");
                sender = (String)evt.get("sender");
                final Map<String,Object> data = (Map<String,Object>)evt.get("data");
                jsonData = data != null ? CollectionUtil.toJSON(data) : null;
            }
        }
        catch(Exception e) {
            // jsonData is still null here whenever toJSON failed, since it is only assigned after
            // serializing succeeds.
            publishError(mEventBus, nativeTokenFromToken(token), /*token*/null, e, channel, action, sender, jsonData);
            return;
        }

        publish(mEventBus, nativeTokenFromToken(token), channel, action, sender, jsonData);

    }

    public static IServerEventBus getShared() {
        return SHARED;
    }

    private ServerEventBus(long eventBus) {
        mEventBus = eventBus;
        // The native method id for handleEvent is looked up once and reused for every
        // subscription.
        mMIDHandleEvent = getMIDHandleEvent();
        mGlobalToken = tokenFromNativeToken(globalToken(eventBus));
    }

    private final long mEventBus;
    private final long mMIDHandleEvent;
    private final Object mGlobalToken;

    private static ServerEventBus createShared() {
        try {
            System.loadLibrary("glucentralservices");
        }
        catch(UnsatisfiedLinkError e) {
            //Ignore
        }
        return new ServerEventBus(shared());
    }

    /**
     * Result codes returned to native code from handleEvent.
     */
    private static final int RES_OK             = 0;
    private static final int RES_BAD_JSON_DATA  = 2;
    private static final int RES_ERROR          = 3;

    /**
     * Catches what doHandleEvent lets through, such as a RuntimeException from parsing, and
     * reports it with the error type "critical" and the exception message.
     */
    private static int handleEvent(long eventBus, long token, String id, String channel, String action, String sender, String jsonData, EventHandlerData hData) {
        try {
            return doHandleEvent(eventBus, token, id, channel, action, sender, jsonData, hData);
        }
        catch (Exception e) {
            publishError(eventBus, token, id, "critical", e.getMessage(), channel, action, sender, jsonData);
            return RES_ERROR;
        }
    }

    private static int doHandleEvent(long eventBus, long token, String id, String channel, String action, String sender, String jsonData, EventHandlerData hData) throws Exception {
        Map<String,Object> data = null;
        // Null or empty jsonData leaves data null rather than failing.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                data = CollectionUtil.parseJSON(jsonData);
            }
            catch (JSONException e) {
                // Malformed JSON is signalled only by this return code; no error is published for
                // it.
                return RES_BAD_JSON_DATA;
            }
        }
        final ServerEvent evt = new ServerEvent(channel, action, sender, data);
        try {
            hData.handler.handleEvent(hData.eventBus, tokenFromNativeToken(token), id, evt);
            return RES_OK;
        }
        catch (Exception e) {
            // Handler failures are published with the exception class name and message plus the
            // original event fields.
            publishError(eventBus, token, id, e, channel, action, sender, jsonData);
            return RES_ERROR;
        }
    }

    /**
     * Tokens are the native long boxed as Long; nativeTokenFromToken maps null to 0 and throws
     * ClassCastException for any token that is not a Long.
     */
    private static Object tokenFromNativeToken(long nativeToken) {
        return nativeToken;
    }
    private static long   nativeTokenFromToken(Object token)    { return token != null ? (Long)token  : 0L; }

    private static void publishError(long eventBus, long token, String id, Throwable error, String origChannel, String origAction, String origSender, String origJSONData) {
        publishError(eventBus, token, id, error.getClass().getName(), error.getMessage(), origChannel, origAction, origSender, origJSONData);
    }

    /*EventBus*/
    private static native long globalToken(long eventBus);
    private static native long shared();
    private static native long subscribe(long eventBus, long token, long midHandleEvent, String event, String[] senders, EventHandlerData hData);
    private static native void unsubscribe(long eventBus, long token);
    private static native void publish(long eventBus, long token, String channel, String action, String sender, String jsonData);
    private static native void publishError(long eventBus, long token, String customToken, String error, String errorMessage,
                                            String origChannel, String origAction, String origSender, String origJSONData);

    /*Util*/
    private static native long getMIDHandleEvent();

    /**
     * Built during class initialization, so the library load and the native shared() call run on
     * first use of the class.
     */
    private static final ServerEventBus SHARED = createShared();
}

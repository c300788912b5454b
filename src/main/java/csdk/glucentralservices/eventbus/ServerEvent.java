package csdk.glucentralservices.eventbus;

import java.util.HashMap;
import java.util.Map;

/**
 * An event as the native bus delivers it: the keys "channel", "action", "sender" and "data".
 */
public class ServerEvent extends HashMap<String, Object> {
    /**
     * Unlike GluEventBus.Event, this map stays writable, and null arguments are stored as null
     * values.
     */
    public ServerEvent(String channel, String action, String sender, Map<String, Object> data) {
        put("channel", channel);
        put("action", action);
        put("sender", sender);
        put("data", data);
    }
}

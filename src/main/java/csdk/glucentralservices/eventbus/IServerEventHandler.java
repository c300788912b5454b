/*
 * Callback run for each event delivered to one subscription.
 */
package csdk.glucentralservices.eventbus;

import java.util.Map;

public interface IServerEventHandler {
    void handleEvent(IServerEventBus eventBus, Object token, String id, Map<String, Object> evt) throws Exception;
}

/*
 * Token-keyed publish/subscribe bus; callers keep the token that subscribe returns and pass it to
 * publish and unsubscribe.
 */
package csdk.glucentralservices.eventbus;

import java.util.Collection;
import java.util.Map;

public interface IServerEventBus {
    Object globalToken();

    Object subscribe(Object token, String id, Collection<String> channels, IServerEventHandler handler);

    void unsubscribe(Object token);

    void publish(Object token, Map<String, Object> evt);
}

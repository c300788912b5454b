package csdk.glucentralservices.eventbus;

/**
 * What the native bus keeps for each subscription and hands back to ServerEventBus.handleEvent.
 */
public class EventHandlerData {
    public final IServerEventBus eventBus;
    public final IServerEventHandler handler;

    /**
     * Both fields are final, so a subscription's bus and handler stay paired for its whole life.
     */
    public EventHandlerData(IServerEventBus eventBus, IServerEventHandler handler) {
        this.eventBus = eventBus;
        this.handler = handler;
    }
}

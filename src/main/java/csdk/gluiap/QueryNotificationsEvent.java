package csdk.gluiap;

import java.util.List;

/**
 * A null list means the query failed (see error); an empty list means there is nothing.
 */
public class QueryNotificationsEvent {
    public final List<Notification> notifications;
    public final Throwable error;

    /**
     * Both are stored as given; nothing here requires exactly one of notifications and error.
     */
    public QueryNotificationsEvent(List<Notification> notifications, Throwable error) {
        this.notifications = notifications;
        this.error = error;
    }
}

/*
 * Callback for the result of a notification-count query.
 */
package csdk.glucustomersupport;

public interface IGluCustomerSupportListener {
  void onQueryNotificationCount(NotificationCountEvent evt);
}

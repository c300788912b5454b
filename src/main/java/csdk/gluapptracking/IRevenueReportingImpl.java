package csdk.gluapptracking;

import csdk.gluapptracking.eventbus.GluEventBus;
import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;

import java.util.Map;

/**
 * Reports store purchases once their receipts are priced and validated; it also handles the
 * validation answers that arrive on the bus.
 */
public interface IRevenueReportingImpl extends GluEventBus.IEventHandler {
    void init(IAppTrackingInternalCallback callback);
    void onResume();
    void setUserID(String userID);
    void trackRevenue(String productId, String purchaseToken, Map<String, Object> extras);
    void handleIAPEvents(GluEventBus eventBus);
    void destroy();
}

/*
 * Component started by init, given a callback into app tracking.
 */
package csdk.gluapptracking.impl;

import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;

public interface IGluAppTrackingInternal {

	void init(IAppTrackingInternalCallback callback);

}

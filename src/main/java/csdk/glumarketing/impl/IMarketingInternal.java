/*
 * Declares the init hook that MarketingHandler calls on handlers implementing it.
 */
package csdk.glumarketing.impl;

import csdk.glumarketing.eventbus.IMarketingInternalCallback;

public interface IMarketingInternal {

	void init(IMarketingInternalCallback marketingCallback);

}

// Stand-in for the Amazon Appstore IAP FulfillmentResult.
package com.amazon.device.iap.model;

/**
 * Only FULFILLED here; the SDK also has UNAVAILABLE.
 */
public enum FulfillmentResult {
    FULFILLED
}

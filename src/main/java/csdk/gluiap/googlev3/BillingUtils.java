/*
 * Turns a Play Billing result into a readable name with a fixed prefix, for log lines and for the
 * text of store errors.
 */
package csdk.gluiap.googlev3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class BillingUtils {

    /**
     * For example OK gives "BILLING_RESPONSE_RESULT_OK"; a code not listed gives
     * "BILLING_RESPONSE_RESULT_Unknown".
     */
    public static String getBillingResult(BillingResult billingResult) {
        // Every case assigns it, including default, so it is always set before the return.
        String result;

        // Only the response code is read; the result's debug message never appears in the name.
        switch (billingResult.getResponseCode()) {
        case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: result = "SERVICE_TIMEOUT"; break;
        case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: result = "FEATURE_NOT_SUPPORTED"; break;
        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: result = "SERVICE_DISCONNECTED"; break;
        case BillingClient.BillingResponseCode.OK: result = "OK"; break;
        case BillingClient.BillingResponseCode.USER_CANCELED: result = "USER_CANCELED"; break;
        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: result = "SERVICE_UNAVAILABLE"; break;
        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: result = "BILLING_UNAVAILABLE"; break;
        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: result = "ITEM_UNAVAILABLE"; break;
        case BillingClient.BillingResponseCode.DEVELOPER_ERROR: result = "DEVELOPER_ERROR"; break;
        case BillingClient.BillingResponseCode.ERROR: result = "ERROR"; break;
        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: result = "ITEM_ALREADY_OWNED"; break;
        case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: result = "ITEM_NOT_OWNED"; break;
        // Any code without its own case above lands here.
        default: result = "Unknown"; break;
        }

        // The prefix is added once here rather than in each case; for example USER_CANCELED gives
        // BILLING_RESPONSE_RESULT_USER_CANCELED.
        return "BILLING_RESPONSE_RESULT_" + result;
    }
}

/*
 * Listens for Braze push broadcasts. Received and deleted notifications are only logged. For an
 * opened notification, its extras are saved as JSON in the Braze preferences file, and the
 * intent's extras are broadcast again locally under BRAZE_NOTIFICATION_OPENED_ACTION. Unknown
 * actions are logged and ignored.
 */
package csdk.glumarketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braze.support.BrazeLogger;

import csdk.glumarketing.impl.BrazeUtil;
import csdk.glumarketing.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GluMarketingBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BrazeLogger.getBrazeLogTag(GluMarketingBroadcastReceiver.class);

    /**
     * A nested Bundle becomes a JSON string, not an object: {a=1, b={c=2}} gives
     * {"a":1,"b":"{\"c\":2}"}. A null bundle, or any JSONException, gives "{}", which drops every
     * key added so far.
     */
    private static String bundleAsJsonString(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                Object valueObj = bundle.get(key);
                if (valueObj instanceof Bundle) {
                    valueObj = bundleAsJsonString((Bundle)valueObj);
                }
                json.put(key, valueObj);
            } catch (JSONException jsonException) {
                return "{}";
            }
        }
        return json.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The actions that Braze broadcasts to the app's package.
        String pushReceivedAction = "com.braze.push.intent.NOTIFICATION_RECEIVED";
        String pushOpenedAction = "com.braze.push.intent.NOTIFICATION_OPENED";
        String pushDeleteAction = "com.braze.push.intent.NOTIFICATION_DELETED";
        String intentAction = intent.getAction();
        if (pushReceivedAction.equals(intentAction)) {
            Log.d(TAG, "Received push notification.");
        } else if (pushOpenedAction.equals(intentAction)) {
            Log.d(TAG, "Received push notification opened intent.");
            // Mode 0 is MODE_PRIVATE, so only this app can read the stored notification.
            SharedPreferences sPref = context.getSharedPreferences(Consts.BRAZE_DATA_STORAGE, 0);
            // The cached value replaces the earlier one under the same key, so only the latest
            // opened notification is kept.
            SharedPreferencesUtil.cacheValue(sPref, Consts.BRAZE_NOTIFICATION_KEY, bundleAsJsonString(BrazeUtil.getNotificationExtras(intent)));
            // putExtras(intent) copies the original intent's extras but not its action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Consts.BRAZE_NOTIFICATION_OPENED_ACTION).putExtras(intent));
        }else if (pushDeleteAction.equals(intentAction)) {
            Log.d(TAG, "Received push notification deleted intent.");
        } else {
            // A null action is logged as "null".
            Log.d(TAG, String.format("Ignoring intent with unsupported action %s", intentAction));
        }
    }
}

/*
 * Acts as a pass-through entry point for links. It broadcasts the launching intent in-process,
 * then starts the app's launcher activity with the same action and data and closes itself.
 */
package csdk.glumarketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.safedk.android.utils.Logger;

public class DynamicLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Send dynamic link
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(Consts.DYNAMIC_LINK_NOTIFICATION_NEW_INTENT).putExtra(Intent.EXTRA_INTENT, this.getIntent()));

        // Redirect to main activity.
        Intent intent = new Intent(this, getMainActivityClass());
        // Only the action and data URI go on to the launcher activity; extras reach listeners only
        // through the broadcast sent above.
        if (getIntent() != null) {
            intent.setAction(getIntent().getAction());
            intent.setData(getIntent().getData());
        }
        safeStartActivity(this, intent);
        // Finishing right away means the redirect runs once and this screen is never left showing.
        finish();
    }

    private Class<?> getMainActivityClass() {
        try {
            // The launcher class comes from the package manager's launch intent; any failure, such
            // as no launch intent, is caught and gives null.
            return Class.forName(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());
        } catch (Exception e) {
            return null;
        }
    }

    // Logs the call and starts the activity, skipping a null intent.
    public static void safeStartActivity(DynamicLinkActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcsdk/glumarketing/DynamicLinkActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

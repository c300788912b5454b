/*
 * Deep-link entry activity that stores the incoming intent in a static field and starts the app's
 * launcher activity with the same action and data. It then finishes itself at once. The launcher
 * class is resolved at runtime from the package manager.
 */
package csdk.gluapptracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.safedk.android.utils.Logger;

public class DeepLinkActivity extends Activity {
  public static Intent mDeepLinkIntent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Kept in a static so other code can read the original intent after this activity finishes.
    // Each new deep link overwrites it.
    mDeepLinkIntent = getIntent();
    Intent intentToStartMainApp = new Intent(this, getMainActivityClass());
    if(getIntent()!=null)
    {
      intentToStartMainApp.setAction(getIntent().getAction());
      intentToStartMainApp.setData(getIntent().getData());
    }
    safedk_DeepLinkActivity_startActivity_6840a020c53bd5217e772ffdd54d1952(this, intentToStartMainApp);
    finish();
  }
  /**
   * Looks up this package's launch intent and loads its component class by name. Any exception,
   * including one from a missing launch intent, yields null.
   */
  private Class<?> getMainActivityClass()
  {
    Class<?> mainActivityClass = null;
    try
    {
      String packageName = getPackageName();
      Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

      String fullName = launchIntent.getComponent().getClassName();
      mainActivityClass = Class.forName(fullName);
    }
    catch(Exception e){}
    return mainActivityClass;
  }

  /**
   * Logs a debug line, then starts the given intent unless it is null.
   */
  public static void safedk_DeepLinkActivity_startActivity_6840a020c53bd5217e772ffdd54d1952(DeepLinkActivity deepLinkActivity, Intent intentToStartMainApp) {
    Logger.d("SafeDK-Special|SafeDK: Call> Lcsdk/gluapptracking/DeepLinkActivity;->startActivity(Landroid/content/Intent;)V");
    if (intentToStartMainApp == null) return;
    deepLinkActivity.startActivity(intentToStartMainApp);
  }
}

/*
 * Asks Firebase Cloud Messaging for the device's push token asynchronously and logs the outcome
 * under the tag "onPushToken"; the token is not stored or returned to the caller.
 */
package csdk.glumarketing;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushTokenService {
    /**
     * Returns at once; the result arrives later on the task's completion listener.
     */
    public static void queryPushToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                onPushToken(null, task.getException());
                                return;
                            }

                            onPushToken(task.getResult(), null);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while starting the request take the same error path as a failed
            // task.
            onPushToken(null, e);
        }
    }

    private static void onPushToken(String token, Exception error) {
        if (null != token) {
            Log.d("onPushToken", "token="+token);
        } else {
            Log.d("onPushToken", "error="+error.getMessage());
        }
    }

   /**
    * Returns an empty string without reading anything that queryPushToken obtains.
    */
   public static String getPushToken() {
        return "";
    }
}

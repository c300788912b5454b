/*
 * Receives intents; gets the manager so it can unsubscribe from inside.
 */
package csdk.gluads.util.broadcastmanager;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface ISubscriber {

    void onReceive(@NonNull IBroadcastManger broadcastManger, @NonNull Intent intent);
}

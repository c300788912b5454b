/*
 * Lets code receive an activity result through a callback without owning an activity. A caller
 * registers a starter and callback under an id in a static concurrent map, then launches this
 * activity with that id as the "id" string extra. onCreate removes the entry and hands this
 * activity to the starter. The callback is then invoked at most once: from onActivityResult, from
 * onDestroy with request code 1001, or through onError if the starter throws.
 */
package csdk.gluiap.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OnActivityResultHelperActivity extends Activity {

    public interface ActivityForResultStarter {
        void start(Activity a);
    }

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onError(Throwable t);
    }

    private static final YLogger sLog = YLoggerFactory.getLogger(OnActivityResultHelperActivity.class);
    /**
     * Entries are removed only by the matching onCreate, so a non-empty map at registration means
     * earlier entries were never claimed.
     */
    private static final Map<String, StarterData> sCallbacks = new ConcurrentHashMap<>();
    /**
     * Non-null only while a result is still owed to the callback for this instance.
     */
    private Callback mCallback;

    public static void register(String id, ActivityForResultStarter starter, Callback callback) {
        Common.require(id != null, "id can't be null");
        Common.require(starter != null, "starter can't be null");
        Common.require(callback != null, "callback can't be null");

        int cnt = sCallbacks.size();
        if (cnt > 0)
            sLog.w("INVALID.STATE", "m", "Callbacks possibly got stuck", "callbackCount", cnt);

        // Registering an id that is already present replaces the earlier starter and callback.
        sCallbacks.put(id, new StarterData(starter, callback));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String registrationId = null;
        Intent me = getIntent();
        if (me != null) {
            registrationId = me.getStringExtra("id");
        }

        StarterData startData = null;
        if (registrationId != null) {
            // The entry is consumed rather than read, so a recreated instance finds nothing and
            // finishes without starting again.
            startData = sCallbacks.remove(registrationId);
        }

        if (startData != null) {
            mCallback = startData.callback;
            try {
                startData.starter.start(this);
            }
            catch (Exception ex) {
                // Clearing mCallback keeps onDestroy from also reporting request code 1001 after
                // onError.
                mCallback = null;
                startData.callback.onError(ex);
                finish();
            }
        }
        else {
            // No id or no matching entry means nothing to launch or report, so the activity closes
            // at once.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Callback cb = mCallback;
        mCallback = null;
        // Request code 1001 reports that the activity was destroyed before a result arrived
        if (cb != null)
            cb.onActivityResult(1001, 0, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback cb = mCallback;
        // Cleared before the call so the onDestroy that follows finish does not also report 1001.
        mCallback = null;
        if (cb != null)
            cb.onActivityResult(requestCode, resultCode, data);
        else
            sLog.w("INVALID.STATE", "m", "Callback is null - ignoring");

        finish();
    }

    private static class StarterData {

        public final ActivityForResultStarter starter;
        public final Callback callback;

        public StarterData(ActivityForResultStarter starter, Callback callback) {
            this.starter = starter;
            this.callback = callback;
        }
    }

}

package csdk.glucentralservices.util;

import android.os.Handler;
import android.os.Looper;

public class Common {

	/**
	 * Bound to the main looper when the class loads, so runnables posted from any thread run on
	 * the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()); 
	
	public static void require(boolean cond, String msg){
		if (!cond) {
			// A null message still throws, just without a message.
			throw (msg != null) ? new IllegalArgumentException(msg) : new IllegalArgumentException();
		}
	}

    public static void runOnUIThread(Runnable r){
        require(r != null, "runnable == null");
        // post returns false when the main looper is quitting. This raises an exception rather
        // than dropping the runnable silently.
        if (!mainHandler.post(r)){
            throw new IllegalStateException("Failed to post runnable");
        }
    }
}

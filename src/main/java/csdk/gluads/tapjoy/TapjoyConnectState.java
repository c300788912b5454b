/*
 * Holds whether a Tapjoy connect is in progress and pushes every set call to one listener; a new
 * listener gets the current state at once, so it never misses it.
 */
package csdk.gluads.tapjoy;

public class TapjoyConnectState {
    public interface Listener { void onConnectStateChange(boolean isConnecting); }

    private boolean mIsConnecting = false;
    private Listener mListener = null;

    public void set(boolean isConnecting) {
        mIsConnecting = isConnecting;

        Listener listener = mListener;

        if (listener != null) {
            listener.onConnectStateChange(isConnecting);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
        if (listener != null) {
            listener.onConnectStateChange(mIsConnecting);
        }
    }
}

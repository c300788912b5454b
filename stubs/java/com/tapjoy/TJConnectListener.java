// Stand-in for Tapjoy's connect listener (an ad service).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}

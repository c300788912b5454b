package csdk.gluads;

import csdk.gluads.tapjoy.TapjoyConnectState;

/**
 * State shared between the SDK set-up and the managers built after it.
 */
public class CustomSettings {
    /**
     * Null until set; readers must check before use.
     */
    public TapjoyConnectState tapjoyConnectState;
}

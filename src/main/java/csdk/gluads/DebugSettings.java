package csdk.gluads;

/**
 * Debug flags read from the config at set-up.
 */
public class DebugSettings {
    /**
     * False by default, so toasts stay off unless the config enables them.
     */
    public boolean isToastEnabled;
}

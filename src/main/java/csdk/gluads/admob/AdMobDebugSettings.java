/*
 * Serializable holder for the toast flag, copied once from a DebugSettings when constructed.
 */
package csdk.gluads.admob;

import csdk.gluads.DebugSettings;

import java.io.Serializable;

public class AdMobDebugSettings implements Serializable {
    public boolean isToastEnabled;
    public AdMobDebugSettings(DebugSettings debugSettings) {
        this.isToastEnabled = debugSettings.isToastEnabled;
    }
}

/*
 * Mutable pair holding a placement's source label and its name.
 */
package csdk.gluads.util;

public class PlacementInfo {
    public String mSource;
    public String mName;

    public PlacementInfo(String source, String name) {
        mSource = source;
        mName = name;
    }
}

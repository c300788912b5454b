/*
 * Shared log calls: the SDK name and version go to YLogger.i under SDK.VERSION as pairs n and v,
 * and an SDK's settings go under CONFIG.SDK.<sdk>.
 */
package csdk.gluiap.util.log;

public class YLoggers {

    public static void sdkVersion(YLogger log, String name, String version) {
        log.i("SDK.VERSION", "n", name, "v", version);
    }

    public static void sdkConfiguration(YLogger log, String sdk, Object...plist) {
        log.i("CONFIG.SDK." + sdk, plist);
    }
}

package csdk.gluads;

import java.util.concurrent.Future;

/**
 * The start-up results of the ad SDKs, one future each; a failed future means the SDK is disabled.
 */
public class KillSwitch {
    /**
     * get() throws ExecutionException when the SDK is disabled; a normal return means it started.
     */
    public Future<?> appLovinEnabled;
    public Future<?> ironSourceEnabled;
    public Future<?> tapjoyEnabled;
}

// Stand-in for the Helpshift SDK's context: whether the SDK is installed in this process.
package com.helpshift.core;

public class HSContext {
    private static volatile boolean sInstalled;

    public static void onInstall() {
        sInstalled = true;
    }

    public static boolean verifyInstall() {
        return sInstalled;
    }
}

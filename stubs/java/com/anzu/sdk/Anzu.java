// Stand-in for the Java side of Anzu's in-game ad SDK (an ad service, reached by reflection): it
// keeps the context that its native side works in.
package com.anzu.sdk;

import android.content.Context;

public class Anzu {
    private static Context sContext;

    public static void SetContext(Context context) {
        sContext = context;
    }
}

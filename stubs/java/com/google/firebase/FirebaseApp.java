// Stand-in for Firebase's app: the default app exists once initializeApp has made it; before
// that getInstance throws, as Firebase does.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return sDefault;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (sDefault != null) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        // Options are dropped; Firebase keeps them for getOptions.
        sDefault = new FirebaseApp();
        return sDefault;
    }

    public String getName() {
        return "[DEFAULT]";
    }
}

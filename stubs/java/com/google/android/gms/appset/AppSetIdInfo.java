// Stand-in for Play services' app-set id result.
package com.google.android.gms.appset;

public class AppSetIdInfo {
    private final String mId;

    public AppSetIdInfo(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}

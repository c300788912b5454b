// Stand-in for the Unity engine's player activity (the engine is a host, not rebuilt here):
// it only makes itself the activity that UnityPlayer.currentActivity names.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

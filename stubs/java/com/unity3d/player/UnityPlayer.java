// Stand-in for the Unity engine's player: the activity that hosts the game, and the messages that
// the game's scripts would receive, printed one line each.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only prints, unlike Unity, which delivers the message to the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}

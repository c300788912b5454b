// Stand-in for Firebase Messaging's Unity player activity: the Unity player activity as it is.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Firebase's version also forwards new message intents; this adds nothing.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}

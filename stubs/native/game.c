/*
 * Stand-in for the game's native C++ side (a host, not rebuilt here): the JNI functions that the
 * plugins' native callbacks and bridges call. Each prints one line with its arguments, so that a
 * run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

/*
 * Customer support (csdk.glucustomersupport.NativeBridge): the game hands the plugin the activity
 * that Unity shows, and hears the unread message count and the bridge's end.
 */
JNIEXPORT jobject JNICALL Java_csdk_glucustomersupport_NativeBridge_getCurrentActivity(JNIEnv *env, jclass cls, jlong nativeData) {
    printf("native customer support %lld: getCurrentActivity\n", (long long) nativeData);
    fflush(stdout);
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    jfieldID field = (*env)->GetStaticFieldID(env, player, "currentActivity", "Landroid/app/Activity;");
    return (*env)->GetStaticObjectField(env, player, field);
}

JNIEXPORT void JNICALL Java_csdk_glucustomersupport_NativeBridge_onQueryNotificationCount(JNIEnv *env, jclass cls, jlong nativeData, jlong count, jstring errMsg) {
    const char *err = errMsg != NULL ? (*env)->GetStringUTFChars(env, errMsg, NULL) : NULL;
    printf("native customer support %lld: onQueryNotificationCount count=%lld error=%s\n", (long long) nativeData, (long long) count, err != NULL ? err : "none");
    fflush(stdout);
    if (err != NULL) {
        (*env)->ReleaseStringUTFChars(env, errMsg, err);
    }
}

JNIEXPORT void JNICALL Java_csdk_glucustomersupport_NativeBridge_destroy(JNIEnv *env, jclass cls, jlong nativeData) {
    printf("native customer support %lld: destroy\n", (long long) nativeData);
    fflush(stdout);
}

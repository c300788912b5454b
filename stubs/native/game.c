/*
 * Stand-in for the game's native C++ side (a host, not rebuilt here): the JNI functions that the
 * plugins' native callbacks and bridges call. Each prints one line with its arguments, so that a
 * run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

/* Attribution plugin (csdk.gluapptracking): NativeAppTrackingListener's natives. */

static void print_string_field(JNIEnv *env, jobject obj, jclass cls, const char *name)
{
    jfieldID field = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    jstring value = (jstring) (*env)->GetObjectField(env, obj, field);
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    printf(" %s=%s", name, chars ? chars : "null");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL
Java_csdk_gluapptracking_NativeAppTrackingListener_onDeepLinkEvent(JNIEnv *env, jclass clazz, jlong nativeData, jobject event)
{
    jclass cls = (*env)->GetObjectClass(env, event);
    printf("native AppTrackingListener %lld onDeepLinkEvent:", (long long) nativeData);
    print_string_field(env, event, cls, "deepLink");
    print_string_field(env, event, cls, "passThrough");
    printf(" isDeferred=%s\n", (*env)->GetBooleanField(env, event, (*env)->GetFieldID(env, cls, "isDeferred", "Z")) ? "true" : "false");
    fflush(stdout);
}

JNIEXPORT void JNICALL
Java_csdk_gluapptracking_NativeAppTrackingListener_destroy(JNIEnv *env, jclass clazz, jlong nativeData)
{
    printf("native AppTrackingListener %lld destroy\n", (long long) nativeData);
    fflush(stdout);
}

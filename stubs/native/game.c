/*
 * Stand-in for the game's native C++ side (a host, not rebuilt here): the JNI functions that the
 * plugins' native callbacks and bridges call. Each prints one line with its arguments, so that a
 * run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

/* Marketing plugin (csdk.glumarketing): NativeMarketingListener's callbacks to the game. */

static void marketing_print_uri(JNIEnv *env, jobject event, const char *field)
{
    jclass cls = (*env)->GetObjectClass(env, event);
    jobject uri = (*env)->GetObjectField(env, event, (*env)->GetFieldID(env, cls, field, "Landroid/net/Uri;"));
    if (uri == NULL) {
        printf(" %s=null", field);
        return;
    }
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jstring text = (jstring)(*env)->CallObjectMethod(env, uri,
            (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    printf(" %s=%s", field, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_csdk_glumarketing_NativeMarketingListener_destroy(JNIEnv *env, jclass cls, jlong handle)
{
    printf("game: marketing listener %lld destroyed\n", (long long)handle);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_glumarketing_NativeMarketingListener_onDynamicLinkEvent(JNIEnv *env, jclass cls,
        jlong handle, jobject event)
{
    printf("game: marketing listener %lld onDynamicLinkEvent", (long long)handle);
    marketing_print_uri(env, event, "launchLink");
    marketing_print_uri(env, event, "deepLink");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_glumarketing_NativeMarketingListener_onInAppMessageShow(JNIEnv *env, jclass cls,
        jlong handle, jstring message, jobjectArray keys, jobjectArray values)
{
    const char *chars = message != NULL ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    printf("game: marketing listener %lld onInAppMessageShow message=%s", (long long)handle, chars != NULL ? chars : "null");
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, message, chars);
    }
    jsize count = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < count; i++) {
        jstring key = (jstring)(*env)->GetObjectArrayElement(env, keys, i);
        jstring value = (jstring)(*env)->GetObjectArrayElement(env, values, i);
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        const char *v = value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
        printf(" %s=%s", k, v != NULL ? v : "null");
        (*env)->ReleaseStringUTFChars(env, key, k);
        if (v != NULL) {
            (*env)->ReleaseStringUTFChars(env, value, v);
        }
    }
    printf("\n");
    fflush(stdout);
}

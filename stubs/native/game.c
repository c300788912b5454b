/*
 * Stand-in for the game's native C++ side (a host, not rebuilt here): the JNI functions that the
 * plugins' native callbacks and bridges call. Each prints one line with its arguments, so that a
 * run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

/* ---- The ads plugin (csdk.gluads.GluAdsNativeBridge): the game's side of the bridge and of its
 * native ads (Anzu, BidStack). A native ad load is answered loaded and a show started, through the
 * listener that setListener hands over, as the engine's ad integration would. ---- */

static jobject ads_listener;

static const char *ads_chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void ads_release(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Prints "GluAdsNativeBridge.<name> <nativeData> <text>" for a call with one string argument. */
static void ads_print(JNIEnv *env, const char *name, jlong nativeData, jstring text) {
    const char *c = ads_chars(env, text);
    printf("GluAdsNativeBridge.%s %lld%s%s\n", name, (long long) nativeData, c ? " " : "", c ? c : "");
    fflush(stdout);
    ads_release(env, text, c);
}

static void ads_send_event(JNIEnv *env, jstring placement, const char *status) {
    if (!ads_listener) return;
    jclass eventClass = (*env)->FindClass(env, "csdk/gluads/PlacementEvent");
    jmethodID ctor = (*env)->GetMethodID(env, eventClass, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;Ljava/util/Map;)V");
    jobject event = (*env)->NewObject(env, eventClass, ctor, (*env)->NewStringUTF(env, "nativeAd"), placement,
            (*env)->NewStringUTF(env, status), NULL, NULL);
    jclass listenerClass = (*env)->GetObjectClass(env, ads_listener);
    jmethodID onPlacementEvent = (*env)->GetMethodID(env, listenerClass, "onPlacementEvent", "(Lcsdk/gluads/PlacementEvent;)V");
    (*env)->CallVoidMethod(env, ads_listener, onPlacementEvent, event);
}

JNIEXPORT jobject JNICALL Java_csdk_gluads_GluAdsNativeBridge_getCurrentActivity(JNIEnv *env, jclass cls, jlong nativeData) {
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    jfieldID field = (*env)->GetStaticFieldID(env, player, "currentActivity", "Landroid/app/Activity;");
    return (*env)->GetStaticObjectField(env, player, field);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_destroy(JNIEnv *env, jclass cls, jlong nativeData) {
    ads_print(env, "destroy", nativeData, NULL);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_onCustomActionReceived(JNIEnv *env, jclass cls, jlong nativeData, jstring action) {
    ads_print(env, "onCustomActionReceived", nativeData, action);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_onPlacementEvent(JNIEnv *env, jclass cls, jlong nativeData,
        jstring type, jstring placement, jstring status, jstring error, jobject extra, jlong textureInfo) {
    const char *t = ads_chars(env, type), *p = ads_chars(env, placement), *s = ads_chars(env, status), *e = ads_chars(env, error);
    printf("GluAdsNativeBridge.onPlacementEvent %lld %s %s %s error=%s textureInfo=%lld\n", (long long) nativeData,
            t ? t : "null", p ? p : "null", s ? s : "null", e ? e : "null", (long long) textureInfo);
    fflush(stdout);
    ads_release(env, type, t); ads_release(env, placement, p); ads_release(env, status, s); ads_release(env, error, e);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_onRewardReceived(JNIEnv *env, jclass cls, jlong nativeData,
        jstring identifier, jstring type, jstring item, jint amount, jstring placement) {
    const char *t = ads_chars(env, type), *i = ads_chars(env, item), *p = ads_chars(env, placement);
    printf("GluAdsNativeBridge.onRewardReceived %lld %s %s %s %d\n", (long long) nativeData,
            t ? t : "null", p ? p : "null", i ? i : "null", (int) amount);
    fflush(stdout);
    ads_release(env, type, t); ads_release(env, item, i); ads_release(env, placement, p);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_disableCallTracking(JNIEnv *env, jclass cls) {
    printf("GluAdsNativeBridge.disableCallTracking\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_setListener(JNIEnv *env, jclass cls, jlong nativeData, jobject listener) {
    if (ads_listener) (*env)->DeleteGlobalRef(env, ads_listener);
    ads_listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
    ads_print(env, "setListener", nativeData, NULL);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_loadNativeAd(JNIEnv *env, jclass cls, jlong nativeData, jstring placement, jstring mode) {
    ads_print(env, "loadNativeAd", nativeData, placement);
    ads_send_event(env, placement, "loadFinished");
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_showNativeAd(JNIEnv *env, jclass cls, jlong nativeData, jstring placement, jstring mode) {
    ads_print(env, "showNativeAd", nativeData, placement);
    ads_send_event(env, placement, "showStarted");
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_discardNativeAd(JNIEnv *env, jclass cls, jlong nativeData, jstring placement) {
    ads_print(env, "discardNativeAd", nativeData, placement);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_initNativeAdImpl(JNIEnv *env, jclass cls, jlong nativeData, jboolean predownload, jstring channel) {
    ads_print(env, "initNativeAdImpl", nativeData, channel);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_initNativeAdImplBidStack(JNIEnv *env, jclass cls, jlong nativeData,
        jboolean autoLoad, jint retries, jint expireInSec, jboolean autoShow, jboolean overlay, jint offsetX, jint offsetY) {
    printf("GluAdsNativeBridge.initNativeAdImplBidStack %lld %d %d %d %d %d %d %d\n", (long long) nativeData,
            autoLoad, (int) retries, (int) expireInSec, autoShow, overlay, (int) offsetX, (int) offsetY);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_insertNativeAdMappingBidStack(JNIEnv *env, jclass cls, jlong nativeData, jstring unitId, jstring placementId) {
    ads_print(env, "insertNativeAdMappingBidStack", nativeData, placementId);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_initBidStackSDK(JNIEnv *env, jclass cls, jstring appId, jlong nativeData, jint tmax, jboolean test) {
    ads_print(env, "initBidStackSDK", nativeData, appId);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_destroyBidStackSDK(JNIEnv *env, jclass cls, jlong nativeData) {
    ads_print(env, "destroyBidStackSDK", nativeData, NULL);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_setPrivacyStatesBidStack(JNIEnv *env, jclass cls, jlong nativeData,
        jboolean a, jboolean b, jboolean c, jboolean d, jboolean e) {
    printf("GluAdsNativeBridge.setPrivacyStatesBidStack %lld %d %d %d %d %d\n", (long long) nativeData, a, b, c, d, e);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_initAnzuSDK(JNIEnv *env, jclass cls, jstring appId, jstring appKey,
        jboolean a, jboolean b, jboolean c, jboolean d, jboolean e, jboolean f) {
    const char *i = ads_chars(env, appId);
    printf("GluAdsNativeBridge.initAnzuSDK %s %d %d %d %d %d %d\n", i ? i : "null", a, b, c, d, e, f);
    fflush(stdout);
    ads_release(env, appId, i);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_destroyAnzuSDK(JNIEnv *env, jclass cls) {
    printf("GluAdsNativeBridge.destroyAnzuSDK\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_resumeAnzu(JNIEnv *env, jclass cls, jlong nativeData) {
    ads_print(env, "resumeAnzu", nativeData, NULL);
}

JNIEXPORT void JNICALL Java_csdk_gluads_GluAdsNativeBridge_pauseAnzu(JNIEnv *env, jclass cls, jlong nativeData) {
    ads_print(env, "pauseAnzu", nativeData, NULL);
}

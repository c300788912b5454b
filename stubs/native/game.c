/*
 * Stand-in for the game's native C++ side (a host, not rebuilt here): the JNI functions that the
 * plugins' native callbacks and bridges call. Each prints one line with its arguments, so that a
 * run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

/* ---- Central services: csdk.glucentralservices.util.AndroidPlatform's native callbacks ---- */
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

/*
 * printLine prints one line and also keeps it, so that a test can read what the game received:
 * com.nordanix.disneygame.GameNative.takePrinted (test sources) returns the lines kept since its
 * last call.
 */
static pthread_mutex_t printedLock = PTHREAD_MUTEX_INITIALIZER;
static char *printed;
static size_t printedLen;

static void printLine(const char *format, ...) {
    va_list args;
    va_start(args, format);
    int len = vsnprintf(NULL, 0, format, args);
    va_end(args);
    char *line = malloc(len + 2);
    va_start(args, format);
    vsnprintf(line, len + 1, format, args);
    va_end(args);
    line[len] = '\n';
    line[len + 1] = 0;
    pthread_mutex_lock(&printedLock);
    printf("%s", line);
    fflush(stdout);
    printed = realloc(printed, printedLen + len + 1);
    memcpy(printed + printedLen, line, len + 1);
    printedLen += len + 1;
    pthread_mutex_unlock(&printedLock);
    free(line);
}

JNIEXPORT jbyteArray JNICALL Java_com_nordanix_disneygame_GameNative_takePrinted(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&printedLock);
    jbyteArray lines = (*env)->NewByteArray(env, (jsize)printedLen);
    (*env)->SetByteArrayRegion(env, lines, 0, (jsize)printedLen, (const jbyte *)printed);
    printedLen = 0;
    pthread_mutex_unlock(&printedLock);
    return lines;
}

/* A Java string's UTF-8 chars, or "null"; release with releaseText. */
static const char *text(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void releaseText(JNIEnv *env, jstring s, const char *chars) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onApplicationEvent(JNIEnv *env, jobject platform, jstring event) {
    const char *e = text(env, event);
    printLine("AndroidPlatform.onApplicationEvent %s", e);
    releaseText(env, event, e);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onHTTPResponse(JNIEnv *env, jobject platform, jlong id, jint code, jbyteArray body, jobject headers) {
    jsize bodyLen = body ? (*env)->GetArrayLength(env, body) : 0;
    jbyte *bodyBytes = body ? (*env)->GetByteArrayElements(env, body, NULL) : NULL;
    jstring headerText = NULL;
    if (headers) {
        jmethodID toString = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, headers), "toString", "()Ljava/lang/String;");
        headerText = (jstring)(*env)->CallObjectMethod(env, headers, toString);
    }
    const char *h = text(env, headerText);
    printLine("AndroidPlatform.onHTTPResponse id=%lld code=%d body=%.*s headers=%s", (long long)id, (int)code,
              (int)(body ? bodyLen : 4), body ? (const char *)bodyBytes : "null", h);
    releaseText(env, headerText, h);
    if (bodyBytes) (*env)->ReleaseByteArrayElements(env, body, bodyBytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onDownloadResponse(JNIEnv *env, jobject platform, jlong id, jint code, jstring path) {
    const char *p = text(env, path);
    printLine("AndroidPlatform.onDownloadResponse id=%lld code=%d path=%s", (long long)id, (int)code, p);
    releaseText(env, path, p);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onTimerEvent(JNIEnv *env, jobject platform, jlong id) {
    printLine("AndroidPlatform.onTimerEvent id=%lld", (long long)id);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onShowConsentComplete(JNIEnv *env, jobject platform, jlong callback, jstring result) {
    const char *r = text(env, result);
    printLine("AndroidPlatform.onShowConsentComplete callback=%lld result=%s", (long long)callback, r);
    releaseText(env, result, r);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onConsentEvent(JNIEnv *env, jobject platform, jlong eventCallback, jstring event) {
    const char *e = text(env, event);
    printLine("AndroidPlatform.onConsentEvent callback=%lld event=%s", (long long)eventCallback, e);
    releaseText(env, event, e);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_deleteConsentCallbacks(JNIEnv *env, jobject platform, jlong callback, jlong eventCallback) {
    printLine("AndroidPlatform.deleteConsentCallbacks callback=%lld eventCallback=%lld", (long long)callback, (long long)eventCallback);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onShowCMPConsentFormComplete(JNIEnv *env, jobject platform, jlong callback,
        jboolean privacyOptionsRequired, jstring purposeConsents, jstring purposeLegitInt, jstring vendorConsents, jstring addtlConsent, jstring error) {
    const char *pc = text(env, purposeConsents), *pl = text(env, purposeLegitInt), *vc = text(env, vendorConsents);
    const char *ac = text(env, addtlConsent), *e = text(env, error);
    printLine("AndroidPlatform.onShowCMPConsentFormComplete callback=%lld privacyOptionsRequired=%d purposeConsents=%s purposeLegitInt=%s vendorConsents=%s addtlConsent=%s error=%s",
              (long long)callback, (int)privacyOptionsRequired, pc, pl, vc, ac, e);
    releaseText(env, purposeConsents, pc);
    releaseText(env, purposeLegitInt, pl);
    releaseText(env, vendorConsents, vc);
    releaseText(env, addtlConsent, ac);
    releaseText(env, error, e);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onShowWebViewComplete(JNIEnv *env, jobject platform, jlong callback, jstring result, jstring error) {
    const char *r = text(env, result), *e = text(env, error);
    printLine("AndroidPlatform.onShowWebViewComplete callback=%lld result=%s error=%s", (long long)callback, r, e);
    releaseText(env, result, r);
    releaseText(env, error, e);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_util_AndroidPlatform_onRequestCMPConsentInfoComplete(JNIEnv *env, jobject platform, jlong callback, jboolean result) {
    printLine("AndroidPlatform.onRequestCMPConsentInfoComplete callback=%lld result=%d", (long long)callback, (int)result);
}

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

/* The purchases plugin (csdk.gluiap.GluIAPNativeBridge): the game's handle is the bridge's long. */

static void iap_print_value(JNIEnv *env, const char *label, jobject value)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID value_of = (*env)->GetStaticMethodID(env, string_class, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring)(*env)->CallStaticObjectMethod(env, string_class, value_of, value);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    printf(" %s=%s", label, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

/* Prints an event's list (whole, or its size) and its error. */
static void iap_print_event(JNIEnv *env, const char *name, jlong handle, jobject event, const char *list_field, int whole_list)
{
    jclass event_class = (*env)->GetObjectClass(env, event);
    jobject list = (*env)->GetObjectField(env, event, (*env)->GetFieldID(env, event_class, list_field, "Ljava/util/List;"));
    jobject error = (*env)->GetObjectField(env, event, (*env)->GetFieldID(env, event_class, "error", "Ljava/lang/Throwable;"));
    printf("GluIAPNativeBridge.%s handle=%lld", name, (long long)handle);
    if (list != NULL && !whole_list) {
        jmethodID size = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "size", "()I");
        printf(" %s=%d", list_field, (int)(*env)->CallIntMethod(env, list, size));
    } else {
        iap_print_value(env, list_field, list);
    }
    iap_print_value(env, "error", error);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_gluiap_GluIAPNativeBridge_destroy(JNIEnv *env, jclass cls, jlong handle)
{
    printf("GluIAPNativeBridge.destroy handle=%lld\n", (long long)handle);
    fflush(stdout);
}

/* The game's activity is the one the Unity player runs in. */
JNIEXPORT jobject JNICALL Java_csdk_gluiap_GluIAPNativeBridge_getCurrentActivity(JNIEnv *env, jclass cls, jlong handle)
{
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    jfieldID field = (*env)->GetStaticFieldID(env, player, "currentActivity", "Landroid/app/Activity;");
    printf("GluIAPNativeBridge.getCurrentActivity handle=%lld\n", (long long)handle);
    fflush(stdout);
    return (*env)->GetStaticObjectField(env, player, field);
}

JNIEXPORT void JNICALL Java_csdk_gluiap_GluIAPNativeBridge_onQueryEvent(JNIEnv *env, jclass cls, jlong handle, jint success,
        jobjectArray products, jobjectArray currency_codes, jobjectArray currency_symbols, jobjectArray local_prices,
        jobjectArray price_values, jfloatArray price_micros, jstring error)
{
    printf("GluIAPNativeBridge.onQueryEvent handle=%lld success=%d products=%d", (long long)handle, (int)success,
           products != NULL ? (int)(*env)->GetArrayLength(env, products) : 0);
    iap_print_value(env, "error", error);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_csdk_gluiap_GluIAPNativeBridge_onQueryEvent2(JNIEnv *env, jclass cls, jlong handle, jobject event)
{
    iap_print_event(env, "onQueryEvent2", handle, event, "products", 1);
}

JNIEXPORT void JNICALL Java_csdk_gluiap_GluIAPNativeBridge_onQuerySubscriptionsEvent(JNIEnv *env, jclass cls, jlong handle, jobject event)
{
    iap_print_event(env, "onQuerySubscriptionsEvent", handle, event, "subscriptions", 0);
}

JNIEXPORT void JNICALL Java_csdk_gluiap_GluIAPNativeBridge_onQuerySubscriptionAwardsEvent(JNIEnv *env, jclass cls, jlong handle, jobject event)
{
    iap_print_event(env, "onQuerySubscriptionAwardsEvent", handle, event, "awards", 0);
}

JNIEXPORT void JNICALL Java_csdk_gluiap_GluIAPNativeBridge_onQueryNotificationsEvent(JNIEnv *env, jclass cls, jlong handle, jobject event)
{
    iap_print_event(env, "onQueryNotificationsEvent", handle, event, "notifications", 0);
}

JNIEXPORT void JNICALL Java_csdk_gluiap_GluIAPNativeBridge_onPurchaseEvent(JNIEnv *env, jclass cls, jlong handle, jstring product_id,
        jstring transaction_state, jstring transaction_id, jstring receipt, jstring validation_request_body, jstring error,
        jobject extra)
{
    printf("GluIAPNativeBridge.onPurchaseEvent handle=%lld", (long long)handle);
    iap_print_value(env, "productId", product_id);
    iap_print_value(env, "transactionState", transaction_state);
    iap_print_value(env, "transactionId", transaction_id);
    iap_print_value(env, "receipt", receipt);
    iap_print_value(env, "validationRequestBody", validation_request_body);
    iap_print_value(env, "error", error);
    iap_print_value(env, "extra", extra);
    printf("\n");
    fflush(stdout);
}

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

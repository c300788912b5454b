/*
 * Stand-in for the game's native C++ side (a host, not rebuilt here): the JNI functions that the
 * plugins' native callbacks and bridges call. Each prints one line with its arguments, so that a
 * run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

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

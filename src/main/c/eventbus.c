/*
 * glucentralservices: the process-wide event bus behind csdk.glucentralservices.eventbus.ServerEventBus.
 *
 * A subscription keeps the subscriber's id, its channel list and a global reference to its
 * EventHandlerData; publish delivers an event to every subscriber of its channel through
 * ServerEventBus.handleEvent. Tokens are longs: the global token is 1, subscriptions get 2, 3, ...
 * An error is delivered to the subscriber that owns the token it names, on its "#me" channel, as
 * action "error" from sender "@eb", with the error's name, message and the original event.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GLOBAL_TOKEN 1
#define ME_CHANNEL "#me"
#define ERROR_ACTION "error"

typedef struct Subscriber {
    jlong token;
    char *id;
    char **channels;
    int channelCount;
    jobject hData;
    struct Subscriber *next;
} Subscriber;

typedef struct {
    pthread_mutex_t lock;
    jlong nextToken;
    Subscriber *subscribers;
    jclass busClass;
    jmethodID handleEvent;
} Bus;

static Bus sharedBus = { PTHREAD_MUTEX_INITIALIZER, GLOBAL_TOKEN + 1, NULL, NULL, NULL };

/* One matching subscriber, copied out of the lock so a handler may subscribe, unsubscribe or publish. */
typedef struct {
    jlong token;
    jstring id;
    jobject hData;
} Delivery;

static char *copyString(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int hasChannel(const Subscriber *sub, const char *channel) {
    for (int i = 0; i < sub->channelCount; i++) {
        if (strcmp(sub->channels[i], channel) == 0) return 1;
    }
    return 0;
}

/* Calls handleEvent for each subscriber that match() accepts; returns how many were reached. */
static int deliver(JNIEnv *env, Bus *bus, int (*match)(const Subscriber *, const void *), const void *arg,
                   jstring channel, jstring action, jstring sender, jstring jsonData) {
    pthread_mutex_lock(&bus->lock);
    int count = 0;
    for (Subscriber *s = bus->subscribers; s != NULL; s = s->next) {
        if (match(s, arg)) count++;
    }
    Delivery *deliveries = calloc(count ? count : 1, sizeof(Delivery));
    int n = 0;
    for (Subscriber *s = bus->subscribers; s != NULL; s = s->next) {
        if (match(s, arg)) {
            deliveries[n].token = s->token;
            deliveries[n].id = s->id ? (*env)->NewStringUTF(env, s->id) : NULL;
            deliveries[n].hData = (*env)->NewLocalRef(env, s->hData);
            n++;
        }
    }
    pthread_mutex_unlock(&bus->lock);

    for (int i = 0; i < n; i++) {
        (*env)->CallStaticIntMethod(env, bus->busClass, bus->handleEvent, (jlong)(intptr_t)bus, deliveries[i].token,
                                    deliveries[i].id, channel, action, sender, jsonData, deliveries[i].hData);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, deliveries[i].id);
        (*env)->DeleteLocalRef(env, deliveries[i].hData);
    }
    free(deliveries);
    return n;
}

static int matchChannel(const Subscriber *sub, const void *channel) {
    return channel != NULL && hasChannel(sub, (const char *)channel);
}

static int matchToken(const Subscriber *sub, const void *token) {
    return sub->token == *(const jlong *)token;
}

/* Appends s to buf as a JSON string, or null. */
static void appendJSONString(char **buf, size_t *len, size_t *cap, const char *s) {
    size_t need = s ? strlen(s) * 6 + 3 : 5;
    if (*len + need + 1 > *cap) {
        *cap = (*len + need + 1) * 2;
        *buf = realloc(*buf, *cap);
    }
    if (s == NULL) {
        *len += sprintf(*buf + *len, "null");
        return;
    }
    (*buf)[(*len)++] = '"';
    for (const unsigned char *p = (const unsigned char *)s; *p; p++) {
        if (*p == '"' || *p == '\\') {
            (*buf)[(*len)++] = '\\';
            (*buf)[(*len)++] = *p;
        } else if (*p < 0x20) {
            *len += sprintf(*buf + *len, "\\u%04x", *p);
        } else {
            (*buf)[(*len)++] = *p;
        }
    }
    (*buf)[(*len)++] = '"';
    (*buf)[*len] = 0;
}

static void appendRaw(char **buf, size_t *len, size_t *cap, const char *s) {
    size_t need = strlen(s);
    if (*len + need + 1 > *cap) {
        *cap = (*len + need + 1) * 2;
        *buf = realloc(*buf, *cap);
    }
    memcpy(*buf + *len, s, need + 1);
    *len += need;
}

JNIEXPORT jlong JNICALL Java_csdk_glucentralservices_eventbus_ServerEventBus_shared(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)&sharedBus;
}

JNIEXPORT jlong JNICALL Java_csdk_glucentralservices_eventbus_ServerEventBus_globalToken(JNIEnv *env, jclass cls, jlong bus) {
    return GLOBAL_TOKEN;
}

JNIEXPORT jlong JNICALL Java_csdk_glucentralservices_eventbus_ServerEventBus_getMIDHandleEvent(JNIEnv *env, jclass cls) {
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "handleEvent",
        "(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Lcsdk/glucentralservices/eventbus/EventHandlerData;)I");
    pthread_mutex_lock(&sharedBus.lock);
    if (sharedBus.busClass == NULL) {
        sharedBus.busClass = (*env)->NewGlobalRef(env, cls);
        sharedBus.handleEvent = mid;
    }
    pthread_mutex_unlock(&sharedBus.lock);
    return (jlong)(intptr_t)mid;
}

JNIEXPORT jlong JNICALL Java_csdk_glucentralservices_eventbus_ServerEventBus_subscribe(JNIEnv *env, jclass cls, jlong busHandle,
        jlong token, jlong midHandleEvent, jstring id, jobjectArray channels, jobject hData) {
    Bus *bus = (Bus *)(intptr_t)busHandle;
    Subscriber *sub = calloc(1, sizeof(Subscriber));
    sub->id = copyString(env, id);
    sub->channelCount = channels ? (*env)->GetArrayLength(env, channels) : 0;
    sub->channels = calloc(sub->channelCount ? sub->channelCount : 1, sizeof(char *));
    for (int i = 0; i < sub->channelCount; i++) {
        jstring channel = (jstring)(*env)->GetObjectArrayElement(env, channels, i);
        sub->channels[i] = channel ? copyString(env, channel) : strdup("");
        (*env)->DeleteLocalRef(env, channel);
    }
    sub->hData = (*env)->NewGlobalRef(env, hData);

    pthread_mutex_lock(&bus->lock);
    sub->token = bus->nextToken++;
    sub->next = bus->subscribers;
    bus->subscribers = sub;
    pthread_mutex_unlock(&bus->lock);
    return sub->token;
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_eventbus_ServerEventBus_unsubscribe(JNIEnv *env, jclass cls, jlong busHandle, jlong token) {
    Bus *bus = (Bus *)(intptr_t)busHandle;
    Subscriber *found = NULL;
    pthread_mutex_lock(&bus->lock);
    for (Subscriber **p = &bus->subscribers; *p != NULL; p = &(*p)->next) {
        if ((*p)->token == token) {
            found = *p;
            *p = found->next;
            break;
        }
    }
    pthread_mutex_unlock(&bus->lock);
    if (found == NULL) return;
    (*env)->DeleteGlobalRef(env, found->hData);
    for (int i = 0; i < found->channelCount; i++) free(found->channels[i]);
    free(found->channels);
    free(found->id);
    free(found);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_eventbus_ServerEventBus_publish(JNIEnv *env, jclass cls, jlong busHandle, jlong token,
        jstring channel, jstring action, jstring sender, jstring jsonData) {
    char *channelName = copyString(env, channel);
    deliver(env, (Bus *)(intptr_t)busHandle, matchChannel, channelName, channel, action, sender, jsonData);
    free(channelName);
}

JNIEXPORT void JNICALL Java_csdk_glucentralservices_eventbus_ServerEventBus_publishError(JNIEnv *env, jclass cls, jlong busHandle,
        jlong token, jstring customToken, jstring error, jstring errorMessage,
        jstring origChannel, jstring origAction, jstring origSender, jstring origJSONData) {
    jstring fields[] = { customToken, error, errorMessage, origChannel, origAction, origSender, origJSONData };
    const char *names[] = { "id", "error", "errorMessage", "channel", "action", "sender", "data" };
    char *values[7];
    size_t len = 0, cap = 256;
    char *json = malloc(cap);
    json[0] = 0;
    appendRaw(&json, &len, &cap, "{");
    for (int i = 0; i < 7; i++) {
        values[i] = copyString(env, fields[i]);
        if (i > 0) appendRaw(&json, &len, &cap, ",");
        appendJSONString(&json, &len, &cap, names[i]);
        appendRaw(&json, &len, &cap, ":");
        appendJSONString(&json, &len, &cap, values[i]);
    }
    appendRaw(&json, &len, &cap, "}");

    /* An error met while handling an error event is only printed, so that it cannot loop. */
    int fromError = values[3] && values[4] && strcmp(values[3], ME_CHANNEL) == 0 && strcmp(values[4], ERROR_ACTION) == 0;
    if (!fromError) {
        jstring channel = (*env)->NewStringUTF(env, ME_CHANNEL);
        jstring action = (*env)->NewStringUTF(env, ERROR_ACTION);
        jstring sender = (*env)->NewStringUTF(env, "@eb");
        jstring data = (*env)->NewStringUTF(env, json);
        deliver(env, (Bus *)(intptr_t)busHandle, matchToken, &token, channel, action, sender, data);
    }
    for (int i = 0; i < 7; i++) free(values[i]);
    free(json);
}

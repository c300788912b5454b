// Stand-in for the Helpshift customer-support SDK (a support service, not rebuilt here): it keeps
// the install, the logged-in user and the support messages that pushes bring and that no
// conversation screen has shown yet, prints each screen it would open, and reports its events to
// the listener that the app registers.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.helpshift.core.HSContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Helpshift {
    private static HelpshiftEventsListener sListener;
    private static String sLanguage = Locale.getDefault().getLanguage();
    private static String sUserId;
    private static int sUnreadCount;
    private static final List<String> sBreadCrumbs = new ArrayList<>();

    public static void install(Application application, String appId, String domain, Map<String, Object> config) {
        if (application == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(domain)) {
            throw new IllegalArgumentException("Helpshift install needs the application, an app id and a domain");
        }
        HSContext.onInstall();
        System.out.println("Helpshift installed " + appId + " at " + domain + " " + describe(config));
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        sListener = listener;
    }

    public static void onAppForeground() {
        System.out.println("Helpshift app in foreground");
    }

    public static void onAppBackground() {
        System.out.println("Helpshift app in background");
    }

    /** A different user has none of the previous user's messages. */
    public static void login(Map<String, String> user) {
        String userId = user.get("userId");
        if (!TextUtils.equals(userId, sUserId)) {
            sUnreadCount = 0;
        }
        sUserId = userId;
        System.out.println("Helpshift login " + describe(user));
    }

    public static void logout() {
        sUserId = null;
        sUnreadCount = 0;
        System.out.println("Helpshift logout");
    }

    public static void requestUnreadMessageCount(boolean fromServer) {
        // fromServer is ignored: the count held in memory goes to the listener at once, where
        // Helpshift may fetch it from its server.
        sendEvent("receivedUnreadMessageCount", Collections.singletonMap("count", (Object) sUnreadCount));
    }

    public static void registerPushToken(String token) {
        System.out.println("Helpshift push token " + token);
    }

    /** A push from Helpshift brings one new message for the user. */
    public static void handlePush(Map<String, String> data) {
        sUnreadCount++;
        System.out.println("Helpshift push for " + sUserId + ": " + data.get("alert"));
    }

    /** The conversation screen shows the user's messages, so none is unread any more. */
    public static void showConversation(Activity activity, Map<String, Object> config) {
        sUnreadCount = 0;
        open("conversation", config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        open("FAQs", config);
    }

    public static void showSingleFAQ(Activity activity, String faqId, Map<String, Object> config) {
        open("FAQ " + faqId, config);
    }

    public static void showFAQSection(Activity activity, String sectionId, Map<String, Object> config) {
        open("FAQ section " + sectionId, config);
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        // Breadcrumbs are only kept here; Helpshift sends them along with a new issue.
        sBreadCrumbs.add(breadCrumb);
    }

    public static void clearBreadCrumbs() {
        sBreadCrumbs.clear();
    }

    private static void open(String screen, Map<String, Object> config) {
        System.out.println("Helpshift shows " + screen + " (" + sLanguage + ") to " + sUserId + " " + describe(config));
        sendEvent("helpshiftSessionStarted", Collections.<String, Object>emptyMap());
    }

    private static void sendEvent(String eventName, Map<String, Object> data) {
        if (sListener != null) {
            sListener.onEventOccurred(eventName, data);
        }
    }

    private static String describe(Map<String, ?> map) {
        Map<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            sorted.put(entry.getKey(), value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
        }
        return sorted.toString();
    }
}

/*
 * Exposes view queries to the bridge by turning positional arguments into calls on ViewUtils2;
 * createWebView passes an activity and WebView.class to ViewUtils2.findFirstInActivity.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class ViewBridge extends ArgumentReader {
    public static boolean isViewLoaded(List<Object> list) {
        return ViewUtils2.isVisibleOnScreen(ViewBridge.getArgument(list, 0, View.class));
    }

    public static WebView createWebView(List<Object> list) {
        int n;
        Activity activity = ViewBridge.getArgument(list, 0, Activity.class);
        List<String> list2 = new ArrayList<>();
        String string = null;
        // Optional arguments fill in order: [activity] uses n = -1, a null string and an empty
        // list, while [activity, 2] sets only n to 2; the string at index 2 and the list at index
        // 3 are read only when present.
        if (list.size() > 1) {
            n = ViewBridge.getArgument(list, 1, Integer.class);
            if (list.size() > 2) {
                string = ViewBridge.getArgument(list, 2, String.class);
                list2 = list.size() > 3 ? ViewBridge.getArgument(list, 3, List.class) : list2;
            }
        } else {
            n = -1;
        }
        return ViewUtils2.findFirstInActivity(activity, WebView.class, n, list2, string);
    }

    public static <E extends View> E findViewOfClass(List<Object> list) {
        // Takes [root view, class, boolean] and returns the match typed as the requested class
        // through an unchecked cast.
        return ViewUtils2.findFirstView(ViewBridge.getArgument(list, 0, View.class), (Class<E>) ViewBridge.getArgument(list, 1, Class.class), ViewBridge.getArgument(list, 2, Boolean.class));
    }

    public static View getRootView(List<Object> list) {
        // Reads the activity at index 0 and returns ViewUtils2.getContentView for it.
        return ViewUtils2.getContentView(ViewBridge.getArgument(list, 0, Activity.class));
    }
}

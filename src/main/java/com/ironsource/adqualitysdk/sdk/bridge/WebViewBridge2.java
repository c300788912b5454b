/*
 * Adapter for Callback that casts each untyped webView argument to WebView and the trailing
 * argument to Activity, then forwards the call to a typed hook method. Every hook is empty, so a
 * subclass overrides only the events it needs. An argument of the wrong type throws
 * ClassCastException at the cast, while null passes through unchanged.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

public class WebViewBridge2 implements Callback {

    @Override
    public void onPageStarted(JSONObject referrerLink, Object webView, Object extras) {
        handlePageStarted(referrerLink, (WebView) webView, (Activity) extras);
    }

    /**
     * Empty default hook; override it to react to page starts.
     */
    public void handlePageStarted(JSONObject referrerLink, WebView webView, Activity extras) {
    }

    @Override
    public void onPageFinished(JSONObject referrerLink, Object webView, Object extras) {
        handlePageFinished(referrerLink, (WebView) webView, (Activity) extras);
    }

    public void handlePageFinished(JSONObject referrerLink, WebView webView, Activity extras) {
    }

    @Override
    public void onError(JSONObject referrerLink, Object webView, Object extras) {
        handleError(referrerLink, (WebView) webView, (Activity) extras);
    }

    public void handleError(JSONObject referrerLink, WebView webView, Activity extras) {
    }

    @Override
    public void onReceivedError(JSONObject referrerLink, Object webView, Object extras, Object errorInfo) {
        // Here the third argument stays an Object and the fourth is cast to Activity.
        handleEvent(referrerLink, (WebView) webView, extras, (Activity) errorInfo);
    }

    public void handleEvent(JSONObject referrerLink, WebView webView, Object extras, Activity errorInfo) {
    }

    @Override
    public void onLoad(JSONObject referrerLink, Object webView, Object extras) {
        handleLoad(referrerLink, (WebView) webView, (Activity) extras);
    }

    public void handleLoad(JSONObject referrerLink, WebView webView, Activity extras) {
    }

    /**
     * Reached from onDismiss below.
     */
    public void handleDismiss(JSONObject referrerLink, WebView webView, Activity extras) {
    }

    @Override
    public void onEvent(JSONObject referrerLink, Object webView, Object extras, Object errorInfo) {
        // onEvent forwards to handlePageStartedWithData, not to a hook named after the event.
        handlePageStartedWithData(referrerLink, (WebView) webView, extras, (Activity) errorInfo);
    }

    public void handlePageStartedWithData(JSONObject referrerLink, WebView webView, Object extras, Activity errorInfo) {
    }

    @Override
    public void onDismiss(JSONObject referrerLink, Object webView, Object extras) {
        handleDismiss(referrerLink, (WebView) webView, (Activity) extras);
    }

    @Override
    public void onShow(JSONObject referrerLink, Object webView, Object extras, Object errorInfo) {
        // onShow forwards to handlePageFinishedWithData, with the fourth argument cast to
        // Activity.
        handlePageFinishedWithData(referrerLink, (WebView) webView, extras, (Activity) errorInfo);
    }

    public void handlePageFinishedWithData(JSONObject referrerLink, WebView webView, Object extras, Activity errorInfo) {
    }
}

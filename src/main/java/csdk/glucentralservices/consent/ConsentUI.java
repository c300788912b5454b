package csdk.glucentralservices.consent;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;

import csdk.glucentralservices.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentUI implements Application.ActivityLifecycleCallbacks {

    private final Activity mActivity;
    private final WebView mWebView;
    private Dialog mDialog;
    /**
     * Never holds null: showConsent and onConsentStatusEventReceived put
     * NullConsentListener.INSTANCE in place of a missing or spent listener, so get() needs no null
     * check.
     */
    private AtomicReference<IConsentListener> mListener;
    /**
     * Set by load before the page is read and copied by updateDialogContent; while still null, the
     * page only receives app_name, app_icon and plat.
     */
    private JSONObject mConfig;

    public ConsentUI(final Activity activity) {
        mActivity = activity;
        // The callbacks fire for every activity of the application, which is why each handler
        // compares against mActivity; they are unregistered in onActivityDestroyed.
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);

        mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mListener = new AtomicReference<>(NullConsentListener.INSTANCE);

        mWebView = new WebView(activity);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mDialog.setContentView(mWebView);
        // The back key cannot close the dialog, so it closes only through a dismiss action or the
        // destruction of mActivity.
        mDialog.setCancelable(false);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(
                new WebViewClient() {
                    boolean isInternalRedirect;

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        handleUrl(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        if (isConsentFormUrl(url)) {
                            handleUrl(url);

                            return true;
                        }

                        return false;
                    }

                    // Older-API overload with the same logic as the WebResourceRequest version.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (isConsentFormUrl(url)) {
                            handleUrl(url);

                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (!isInternalRedirect) {
                            updateDialogContent(view);
                        }

                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Forwards to the older overload so both API levels share one error path;
                        // that one is called for the main frame only.
                        if (!request.isForMainFrame()) {
                            return;
                        }
                        // Hands the code, description and URL to the overload below so both paths
                        // apply the same filtering.
                        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        if (isConsentFormUrl(failingUrl)) {
                            // Our internal failure, already handled.
                            return;
                        }

                        System.out.println("WebViewClient::onReceivedError: " + failingUrl);

                        // Report only failures of non-http URLs, ignoring chrome-extension ones.
                        if (failingUrl.startsWith("http") || failingUrl.startsWith("chrome-extension")) {
                            return;
                        }

                        // A matching failure ends the session with a null status and the WebView's
                        // description as the error message.
                        onConsentStatusEventReceived(null, new Exception(description));
                    }

                    private boolean isConsentFormUrl(String url) {
                        return !TextUtils.isEmpty(url) && url.startsWith("consent://");
                    }

                    private void handleUrl(String url) {
                        if (!isConsentFormUrl(url)) {
                            return;
                        }

                        // The flag is set before dispatch, and the dismiss branch clears it again
                        // right away.
                        isInternalRedirect = true;

                        Uri uri = Uri.parse(url);
                        String action = uri.getQueryParameter("action");
                        String status = uri.getQueryParameter("status");
                        String destination = uri.getQueryParameter("url");

                        switch (action != null ? action : "") {
                            case "dismiss" :
                                isInternalRedirect = false;
                                handleDismiss(status);
                                break;
                            case "load_complete" :
                                handleLoadComplete(status);
                                break;
                            case "browser" :
                                handleOpenBrowser(destination);
                                break;
                            case "event" : 
                                // Events do not end the session, so a form may send any number of
                                // them before it is dismissed.
                                handleEvent(status);
                        }
                    }
                });
    }

    public void showConsent(final String configurationJSON, final IConsentListener listener) {
        // Replaces any earlier listener, so an unfinished previous showConsent call will never get
        // its result.
        mListener.set(listener != null ? listener : NullConsentListener.INSTANCE);

        // The dialog is shown before the configuration is parsed, so invalid JSON in load throws
        // out of showConsent while the empty dialog is already on screen.
        doShowConsent();
        load(configurationJSON);
    }

    private static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Rasterizes the launcher icon at its intrinsic size into an ARGB bitmap and returns it as a
     * PNG data URI that the page can use directly as an image source.
     */
    private static String getAppIconURIString(Context context) {
        Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        return "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Builds a javascript: URL that calls the named page function and, if that call throws,
     * navigates to a dismiss URL whose status starts with "Error: ". handleDismiss then reports
     * that status as an exception.
     */
    private static String createJavascriptCommandAndDismissOnError(String command, String args) {
        JSONObject object = new JSONObject();

        try {
            JSONObject param = new JSONObject();
            // The arguments go in as a JSON string under "info", not as a nested object, so the
            // page receives them encoded twice and must parse info itself.
            param.put("info", args);
            object.put("args", param);
        } catch (JSONException e) {
            throw Common.propagate(e);
        }

        // For command setUpConsentDialog and args {"plat":"android"}, this gives
        // setUpConsentDialog({"args":{"info":"{\"plat\":\"android\"}"}}).
        String fullCommand = String.format("%s(%s)", command, object.toString());

        return "javascript:try{" + fullCommand + "}catch(e){window.location.href=\"consent://consent/?action=dismiss&status=Error%3A+\" + encodeURIComponent(e);}";
    }

    private void load(final String configurationJSON) {
        // Parse the configuration json into an object.
        try {
            // Malformed JSON is turned by Common.propagate into the exception thrown here, and
            // that exception reaches the caller of showConsent.
            mConfig = new JSONObject(configurationJSON);
        } catch (JSONException e) {
            throw Common.propagate(e);
        }

        // Without consent_form_url, the form bundled as an app asset is used.
        final String url = mConfig.optString("consent_form_url", "file:///android_asset/consentform.html");

        // The form is read on a worker thread, since the UI thread may not read from the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                readForm(url);
            }
        }).start();
    }

    private void readForm(String url) {
        try {
            InputStream inputStream = url.startsWith("file:///android_asset")
                    ? mActivity.getAssets().open("consentform.html")
                    : new URL(url).openStream();

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies the stream in 1 KB chunks until read returns -1 at the end.
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }

            final String htmlContent = result.toString("UTF-8");

            // The WebView may only be used on the UI thread, so loading is posted there from this
            // worker thread.
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Once this content finishes loading, onPageFinished fires and injects the
                    // configuration through updateDialogContent.
                    mWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);
                }
            });
        } catch (final Exception e) {
            // Any failure while opening or reading the form, such as a bad URL or a missing asset,
            // is reported on the UI thread as a session error with a null status.
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onConsentStatusEventReceived(null, e);
                }
            });
        }
    }

    private void doShowConsent() {
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Before Jelly Bean only FLAG_FULLSCREEN is available; later versions hide the status and
        // navigation bars with immersive sticky system UI flags instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Non-focusable only while show() runs; the flag is cleared at the end of this method.
            mDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            mDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // dealing with camera hole for FullScreen
                WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                mDialog.getWindow().setAttributes(layoutParams);
            }
        }

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
            }
        });

        mDialog.show();

        // If show() did not leave the dialog showing, the session ends at once with an error.
        if (!mDialog.isShowing()) {
            onConsentStatusEventReceived(null, new Exception("Consent form could not be displayed."));
        }

        // Make the dialog focusable again once it is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Delivers one final result and then swaps in the null listener, so any later status for the
     * same session is dropped. For example, a load_complete error followed by a dismiss reaches
     * the caller only once.
     */
    private void onConsentStatusEventReceived(String status, Throwable error) {
        mListener.get().onConsentStatusReceived(status, error);
        mListener.set(NullConsentListener.INSTANCE);
    }

    private void updateDialogContent(WebView webView) {
        JSONObject object = new JSONObject();

        try {
            if (mConfig != null) {
                // Every configuration key is copied, so the page receives the whole configuration,
                // consent_form_url included.
                for (Iterator<String> iter = mConfig.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    Object val = mConfig.get(key);
                    object.put(key, val);
                }
            }

            String app_name = object.optString("app_name");
            String app_icon = object.optString("app_icon");

            // Defaults are filled in only when the configuration leaves app_name or app_icon
            // missing or empty.
            if (TextUtils.isEmpty(app_name)) {
                object.put("app_name", getApplicationName(mActivity));
            }
            if (TextUtils.isEmpty(app_icon)) {
                object.put("app_icon", getAppIconURIString(mActivity));
            }

            // plat is always overwritten with "android", whatever the configuration says.
            object.put("plat", "android");
        } catch (JSONException e) {
            throw Common.propagate(e);
        }

        webView.loadUrl(createJavascriptCommandAndDismissOnError("setUpConsentDialog", object.toString()));
    }

    private void handleLoadComplete(String status) {
        // A status without "Error" does nothing. An empty status reports "No information", and a
        // status containing "Error" becomes the exception message; neither case dismisses the
        // dialog.
        if (TextUtils.isEmpty(status) || status.contains("Error")) {
            onConsentStatusEventReceived(null, TextUtils.isEmpty(status) ? new Exception("No information") : new Exception(status));
        }
    }

    private void handleOpenBrowser(String url) {
        // An empty destination ends the session with an error instead of launching an intent.
        if (TextUtils.isEmpty(url)) {
            onConsentStatusEventReceived(null, new Exception("No valid URL for browser navigation."));
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(mActivity, intent);
        } catch (ActivityNotFoundException e) {
            // Without a browser to handle the URL, the session ends with an error, but the dialog
            // stays open.
            onConsentStatusEventReceived(null, new Exception("No Activity found to handle browser intent."));
        }
    }

    private void handleDismiss(String status) {
        // The dialog closes before the result is reported, so the listener runs with the form
        // already hidden.
        mDialog.dismiss();

        // Empty or null status ends the session as an error. A status containing "Error"
        // (case-sensitive) is also an error. Anything else, such as "Accepted", is passed through
        // as the result.
        if (TextUtils.isEmpty(status)) {
            onConsentStatusEventReceived(null, new Exception("No information provided."));
        } else if (status.contains("Error")) {
            onConsentStatusEventReceived(null, new Exception(status));
        } else {
            onConsentStatusEventReceived(status, null);
        }
    }

    private void handleEvent(String eventData) {
        // Forwarded without resetting the listener; after the final status, events go to the null
        // listener.
        mListener.get().onConsentEventReceived(eventData);
    }

    /* ----------------------------------------
    ActivityLifecycleCallbacks Interface
     ----------------------------------------*/
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        // Immersive flags can be lost while the activity is in the background, so they are
        // reapplied on resume, and only for mActivity while a dialog is still held.
        if (activity == mActivity && mDialog != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unregisters first so no later callbacks reach this instance; the dialog is dismissed and
        // released only if it is showing at that moment.
        if (activity == mActivity) {
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    /**
     * Logs a fixed debug line, returns without doing anything for a null intent, and otherwise
     * calls startActivity; ActivityNotFoundException passes through to the catch in
     * handleOpenBrowser.
     */
    public static  void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;

        activity.startActivity(intent);
    }
}

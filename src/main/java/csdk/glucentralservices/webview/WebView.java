/*
 * Shows a full-screen, translucent dialog holding an Android WebView and reports one status or
 * error to a listener. show builds the dialog and WebView, then load parses the JSON configuration
 * into mConfig. load opens an http URL directly; an asset or other URL is read into a string and
 * loaded as HTML. The client callbacks read mConfig for a script to run after each page finishes,
 * a URL prefix that dismisses the dialog, and a filter for load errors to ignore. onStatusReceived
 * delivers to the listener and then swaps in the no-op listener, so later events are dropped until
 * show is called again.
 */
package csdk.glucentralservices.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class WebView {
    private static final String GLU_STATUS_DISMISS = "gluact:dismiss";
    private static final String SCRIPT_KEY = "script";
    private static final String SCHEME_KEY = "scheme";
    private static final String LARGE_FILE_KEY = "largeFileFilter";

    private final Activity mActivity;
    private android.webkit.WebView mWebView;
    private Dialog mDialog;
    /**
     * Holds the caller's listener until the first status or error is reported, then the shared
     * no-op listener.
     */
    private AtomicReference<IWebViewListener> mListener;
    /**
     * Set by load; the WebViewClient callbacks and runScript read it.
     */
    private JSONObject mConfig;

    public WebView(final Activity activity) {
        mActivity = activity;
        mListener = new AtomicReference<>(NullWebViewListener.INSTANCE);
    }

    /**
     * A null listener is replaced by the no-op one. showDialog must run first because load uses
     * the mWebView it creates.
     */
    public void show(String url, String configuration, IWebViewListener listener) {
        mListener.set(listener != null
                         ? listener
                         : NullWebViewListener.INSTANCE);
        showDialog();
        load(url, configuration);
    }

    private void load(String url, String configuration) {
        try {
            // Parsed before the URL check, so invalid JSON throws and is reported through the
            // catch below.
            mConfig = new JSONObject(configuration);

            if (TextUtils.isEmpty(url)) {
                onLoaded(new Exception("url is not set"));
                return;
            }

            // The "http" prefix matches both http and https URLs.
            if (url.startsWith("http")) {
                mWebView.loadUrl(url);
            }
            else {
                InputStream stream = null;
                String file;
                try {
                    if (url.startsWith("file:///android_asset")) {
                        String filename = url.substring(url.lastIndexOf("/") + 1);
                        stream = mActivity.getAssets().open(filename);
                    }
                    else {
                        stream = new URL(url).openStream();
                    }

                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Copies the stream in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    for (int length; (length = stream.read(buffer)) != -1; ) {
                        buf.write(buffer, 0, length);
                    }
                    file = buf.toString("UTF-8");
                }
                finally {
                    if (stream != null) {
                        stream.close();
                    }
                }

                // The HTML text is loaded as data with an empty base URL and no history URL.
                mWebView.loadDataWithBaseURL(
                        "",
                        file,
                        "text/html",
                        "UTF-8",
                        null
                );
            }
        }
        catch (Exception error) {
            // Any failure, including an I/O or JSON error, is reported to the listener as an
            // error.
            onLoaded(error);
        }
    }

    private void showDialog() {
        createWebView();
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(mWebView);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Below API 16 only the fullscreen flag is set. Otherwise the window stays non-focusable
        // while the system bars are hidden, and the flag is cleared after show so the dialog can
        // take input.
        if(Build.VERSION.SDK_INT < 16)
        {
            mDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            mDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Hide the system bars.
            mDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
        // Transparent window background; together with the WebView's transparent background, the
        // page shows over the activity.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });
        // Cancelling, for example with the back button, reports the dismiss status with no error.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onStatusReceived(GLU_STATUS_DISMISS, null);
            }
        });
        mDialog.show();
        // If the dialog failed to appear, an error is reported and the listener is replaced, so
        // later page events reach no one.
        if (!mDialog.isShowing()) {
            onLoaded(new Exception("Dialog of WebView could not be displayed."));
        }
        if(Build.VERSION.SDK_INT >= 16)
        {
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        mWebView = new android.webkit.WebView(mActivity);
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient());
    }

    /**
     * Closes the dialog before reporting, with status set to the URL that matched the scheme.
     */
    private void onDismissed(String status) {
        mDialog.dismiss();
        onStatusReceived(status, null);
    }

    /**
     * A null error means a page finished loading, so the configured script runs; no status is
     * reported in that case.
     */
    private void onLoaded(Throwable error) {
        if (error == null) {
            runScript();
        }
        else {
            onStatusReceived(null, error);
        }
    }

    /**
     * One-shot delivery: after the first report the listener is swapped for the no-op instance.
     */
    private void onStatusReceived(String status, Throwable error) {
        mListener.get().onStatusReceived(status, error);
        mListener.set(NullWebViewListener.INSTANCE);
    }

    private void runScript() {
        String script = mConfig.optString(SCRIPT_KEY, "");
        if (script == null || script.length() == 0) {
            return;
        }

        // For example, the script "init()" becomes "setTimeout(function(){init();}, 1);", which
        // defers it out of the current call.
        script = String.format("setTimeout(function(){%s;}, 1);", script);
        // evaluateJavascript needs API 19; older versions run the script through a "javascript:"
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null);
        }
        else {
            mWebView.loadUrl("javascript:" + script);
        }
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * The API 24 request-based overload delegates to the string overload, so both share the
         * scheme check.
         */
        @TargetApi(android.os.Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // With scheme "gluact:", a link to "gluact:dismiss" dismisses and reports that URL.
            // Returning true keeps the WebView from navigating; false lets it load the URL
            // normally.
            String scheme = mConfig.optString(SCHEME_KEY, "");
            if (scheme.length() > 0 && url.startsWith(scheme)) {
                onDismissed(url);
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            // Runs on every finished page, including later navigations, so the script can run more
            // than once per show.
            super.onPageFinished(view, url);
            onLoaded(null);
        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
            // On API 23 and later, errors for subresources are ignored; only main-frame failures
            // go on to the shared handler.
            if (!request.isForMainFrame()) {
                return;
            }
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            String filter = mConfig.optString(LARGE_FILE_KEY, "");
            if (filter != null && filter.length() != 0 && failingUrl.contains(filter)) {
                return;
            }

            System.out.println("WebViewClient::onReceivedError: " + failingUrl);
            // The description becomes the error message, and the listener is replaced afterwards.
            onLoaded(new Exception(description));
        }
    }
}

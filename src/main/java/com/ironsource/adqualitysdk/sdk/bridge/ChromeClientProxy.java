/*
 * Wraps a WebChromeClient so that each callback it overrides reaches two clients: first the client
 * field, then the delegate field, or WebChromeClient's own default when the delegate is null. Each
 * override calls client inside a try that catches any Throwable. It reports the failure through
 * ErrorReporter with a tag and message built by decode, so a failing client never stops the
 * delegate from running. Only the delegate's or super's result goes back to WebView; anything
 * client returns is discarded. dispatch hands out the two wrapped clients by name. decode rebuilds
 * those names and the report texts from a static character table loaded once when the class
 * initializes.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Instances hold no state other than the two wrapped clients; the static fields below are shared
 * by every instance and by every thread that calls into them.
 */
public class ChromeClientProxy extends WebChromeClient implements AdUnitRegistry.RegistryCallback, Invokable {
    /**
     * Shared step value, starting at 1. Every update stores a sum of non-negative values modulo
     * 128, so it stays in 0..127, and many methods branch on the parity of the sum before storing
     * it.
     */
    private static int counter = 1;
    /**
     * Partner step value to counter, starting at the default 0. It is also only ever assigned a
     * sum modulo 128, so it shares the 0..127 range.
     */
    private static int index;
    /**
     * Filled once by the static initializer and only read afterwards; decode reads entries offset
     * through offset+length-1, so every decode call must stay inside its 1051 entries.
     */
    private static char[] encodedChars;
    /**
     * Multiplied by each character's position in decode; at position 0 the product is 0, so it has
     * no effect on the first character of any decoded string.
     */
    private static long xorKey;
    /**
     * Receives each callback after client and supplies the value WebView gets back; when it is
     * null, the WebChromeClient superclass default runs in its place.
     */
    private WebChromeClient delegate;
    /**
     * Receives each callback first; its return values are ignored, and anything it throws is
     * caught and reported instead of propagating to WebView.
     */
    private WebChromeClient client;

    // Loads the encoded string table read by decode()
    static {
        // getBytes with a charset name declares the checked UnsupportedEncodingException, and a
        // static initializer may not let a checked exception escape, which is why the whole load
        // sits in a try.
        try {
            char[] cs = new char[1051];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 1051);
            encodedChars = cs;
            xorKey = -4898888240971547159L;
        } catch (Throwable undeclared) {
            // rethrow always throws, so the outer throw never executes; it only makes the
            // initializer compile while letting any Throwable, checked or not, escape and fail
            // class initialization.
            throw rethrow(undeclared);
        }
    }

    /**
     * Neither argument is checked. A null delegate makes every callback fall back to
     * WebChromeClient's default, and a null client makes each client call throw a
     * NullPointerException that the surrounding catch reports.
     */
    public ChromeClientProxy(WebChromeClient delegate, WebChromeClient client) {
        this.delegate = delegate;
        this.client = client;
    }

    /**
     * Returns the delegate field as stored, after advancing the shared step values; dispatch calls
     * it for the name whose hash is 1442029578.
     */
    private WebChromeClient getDelegate() {
        int i = counter + 13;
        int i1 = index = i % 128;
        int i2 = i % 2;
        WebChromeClient webChromeClient = this.delegate;
        int i3 = i1 + 69;
        counter = i3 % 128;
        int i4 = i3 % 2;
        return webChromeClient;
    }

    /**
     * Returns the client field typed as Object, which is all dispatch needs; it also advances the
     * step values, writing counter and then index.
     */
    private Object getClient() {
        int i = index + 47;
        int i1 = counter = i % 128;
        int i2 = i % 2;
        WebChromeClient webChromeClient = this.client;
        int i3 = i1 + 11;
        index = i3 % 128;
        int i4 = i3 % 2;
        return webChromeClient;
    }

    /**
     * Passes the same progress value, unchanged and unchecked, to client and then to the delegate
     * or the superclass.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        int i1 = counter + 45;
        index = i1 % 128;
        int i2 = i1 % 2;
        int i3 = 0;
        try {
            if (i2 != 0) {
                this.client.onProgressChanged(view, newProgress);
                int length = ((Object[]) null).length;
            } else {
                this.client.onProgressChanged(view, newProgress);
            }
        } catch (Throwable e) {
            // Tag and message are each decoded from the shared table and interned, so repeated
            // failures pass the same canonical String instances; false is the last argument to
            // every report in this class.
            ErrorReporter.reportError(decode(24 - (ViewConfiguration.getEdgeSlop() >> 16), (char) (16889 - AndroidCharacter.getMirror('0')),
                    TextUtils.getTrimmedLength("")).intern(),
                    decode(38 - KeyEvent.getDeadChar(0, 0), (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                    24 - (android.os.Process.myPid() >> 22)).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // The delegate is read once into a local, so the null test and the call below act on the
        // same object; a present delegate returns before super could run.
        if ((webChromeClient != null ? 1 : 0) != 1) {
            super.onProgressChanged(view, newProgress);
            return;
        }
        int i4 = counter + 45;
        index = i4 % 128;
        if ((i4 % 2 == 0 ? 1 : i3) != 0) {
            webChromeClient.onProgressChanged(view, newProgress);
        } else {
            webChromeClient.onProgressChanged(view, newProgress);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * The title is forwarded as given, null or empty included; nothing here inspects it.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        int i = counter + 21;
        index = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        try {
            if (i1 != 1) {
                this.client.onReceivedTitle(view, title);
                int i2 = 19 / 0;
            } else {
                this.client.onReceivedTitle(view, title);
            }
        } catch (Throwable e) {
            String tag = decode(24 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) (Color.red(0) + 16841),
                    View.MeasureSpec.getSize(0)).intern();
            int i2 = TextUtils.getCapsMode("", 0, 0) + 36;
            char c = (char) (TextUtils.indexOf("", "", 0) + 46581);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            ErrorReporter.reportError(tag, decode(i2, c, 63 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)).intern(), e, false);
        }
        // The delegate and super are alternatives: returning right after the delegate call keeps
        // super from running as well, and super runs only when no delegate exists.
        WebChromeClient webChromeClient = this.delegate;
        if (webChromeClient != null) {
            int i2 = counter + 39;
            index = i2 % 128;
            if ((i2 % 2 != 0 ? 47 : 45) != 47) {
                webChromeClient.onReceivedTitle(view, title);
            } else {
                webChromeClient.onReceivedTitle(view, title);
                try {
                    ((ChromeClientProxy) null).superHashCode();
                } catch (Throwable th) {
                    throw th;
                }
            }
            return;
        }
        super.onReceivedTitle(view, title);
    }

    /**
     * Unlike most overrides, this one touches no step value before calling client. The same Bitmap
     * reference goes to client and then to the delegate.
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        try {
            this.client.onReceivedIcon(view, icon);
        } catch (Throwable e) {
            String tag = decode(23 - android.os.Process.getGidForName(""), (char) (16841 - Gravity.getAbsoluteGravity(0, 0)),
                    View.MeasureSpec.makeMeasureSpec(0, 0)).intern();
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int i = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 35;
            char c = (char) (View.resolveSizeAndState(0, 0, 0) + 8345);
            float complexToFloat = TypedValue.complexToFloat(0);
            ErrorReporter.reportError(tag, decode(i, c, 98 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // The 49/57 comparison is a plain null test. 49 means a delegate exists and is called; 57
        // leads to the superclass default followed by a step update.
        if ((webChromeClient != null ? 49 : 57) != 57) {
            int i = counter + 113;
            index = i % 128;
            int i1 = i % 2 != 0 ? 96 : 45;
            webChromeClient.onReceivedIcon(view, icon);
            if (i1 != 96) {
                return;
            }
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
        super.onReceivedIcon(view, icon);
        int i = counter + 41;
        index = i % 128;
        int i1 = i % 2;
    }

    /**
     * The url and the precomposed flag go unchanged to both clients; i stays 0 and feeds the
     * parity test further down.
     */
    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        int i = 0;
        forward: {
            try {
                this.client.onReceivedTouchIconUrl(view, url, precomposed);
            } catch (Throwable e) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                float minVolume = AudioTrack.getMinVolume();
                ErrorReporter.reportError(decode(25 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                        (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 16841),
                        ViewConfiguration.getWindowTouchSlop() >> 8).intern(),
                        decode(43 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (char) Color.blue(0),
                        133 - KeyEvent.keyCodeFromString("")).intern(), e, false);
                // break forward leaves the labeled block, skipping only the step update that
                // follows a successful client call; forwarding to the delegate or super still
                // happens after a failure.
                break forward;
            }
            int i1 = index + 71;
            counter = i1 % 128;
            int i2 = i1 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // Only a missing delegate yields 27, which differs from 37 and sends the call to the
        // superclass.
        if ((webChromeClient != null ? 37 : 27) != 37) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            return;
        }
        int i1 = counter + 19;
        index = i1 % 128;
        int i2 = i1 % 2 == 0 ? 1 : i;
        webChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
        if (i2 != 0) {
            return;
        }
        try {
            ((ChromeClientProxy) null).superHashCode();
            return;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The custom view and its CustomViewCallback reach client first and then the delegate, as the
     * same two object references.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        int i = counter + 43;
        index = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        forward: {
            try {
                this.client.onShowCustomView(view, callback);
            } catch (Throwable e) {
                String tag = decode(24 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                        (char) (16840 - TextUtils.lastIndexOf("", '0')), ViewConfiguration.getDoubleTapTimeout() >> 16)
                        .intern();
                int i3 = (ViewConfiguration.getEdgeSlop() >> 16) + 37;
                char c = (char) (12744 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                float minVolume = AudioTrack.getMinVolume();
                ErrorReporter.reportError(tag, decode(i3, c, 176 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern(), e, false);
                break forward;
            }
            int i3 = index + 67;
            counter = i3 % 128;
            int i4 = i3 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // i2 is 0, so this test reads as delegate == null; without a delegate the superclass
        // default receives the view and callback.
        if ((webChromeClient != null ? 1 : i2) != 1) {
            super.onShowCustomView(view, callback);
            return;
        }
        int i3 = index + 5;
        counter = i3 % 128;
        int i4 = i3 % 2 == 0 ? 53 : 20;
        webChromeClient.onShowCustomView(view, callback);
        if (i4 == 53) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * The deprecated overload forwards requestedOrientation untouched; no range or value check is
     * made on it here.
     */
    @Override
    @Deprecated
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        int i1 = counter + 111;
        index = i1 % 128;
        int i2 = i1 % 2;
        try {
            this.client.onShowCustomView(view, requestedOrientation, callback);
        } catch (Throwable e) {
            int i3 = 24 - View.MeasureSpec.getMode(0);
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            ErrorReporter.reportError(decode(i3, (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 16841),
                    ViewConfiguration.getWindowTouchSlop() >> 8).intern(),
                    decode(View.MeasureSpec.getSize(0) + 37,
                    (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 12744),
                    176 - TextUtils.indexOf("", "", 0, 0)).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // 66 marks a present delegate, which is then called. Any other result runs the superclass
        // default and then only advances the step values.
        if ((webChromeClient != null ? 66 : 97) != 66) {
            super.onShowCustomView(view, requestedOrientation, callback);
            int i3 = counter + 7;
            index = i3 % 128;
            int i4 = i3 % 2;
            return;
        }
        webChromeClient.onShowCustomView(view, requestedOrientation, callback);
    }

    /**
     * Carries no arguments; the hide notice still reaches client before the delegate or super,
     * matching the order used for onShowCustomView.
     */
    @Override
    public void onHideCustomView() {
        int i = counter + 37;
        index = i % 128;
        int i1 = i % 2 != 0 ? 37 : 52;
        int i2 = 0;
        try {
            if (i1 != 37) {
                this.client.onHideCustomView();
            } else {
                this.client.onHideCustomView();
                int length = ((Object[]) null).length;
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(decode((byte) KeyEvent.getModifierMetaStateMask() + 25, (char) (16840 - MotionEvent.axisFromString("")),
                    ViewConfiguration.getJumpTapTimeout() >> 16).intern(),
                    decode(Color.rgb(0, 0, 0) + 16777253, (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                    (ViewConfiguration.getLongPressTimeout() >> 16) + 213).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        int i3 = 1;
        // With a delegate present, the method returns after calling it, so super runs only when
        // there is no delegate.
        if (webChromeClient != null) {
            int i4 = index + 113;
            counter = i4 % 128;
            if ((i4 % 2 != 0 ? 0 : i3) != 0) {
                webChromeClient.onHideCustomView();
                try {
                    int i5 = 42 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                webChromeClient.onHideCustomView();
            }
            return;
        }
        super.onHideCustomView();
        int i4 = index + 25;
        counter = i4 % 128;
        if ((i4 % 2 == 0 ? 1 : i2) != 0) {
            try {
                ((ChromeClientProxy) null).superHashCode();
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Both clients receive the same resultMsg. WebView expects that message to be sent when true
     * is returned, yet only the delegate's or super's boolean is returned here, so client's answer
     * is dropped even if true.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        int i = counter + 71;
        index = i % 128;
        int i1 = i % 2 != 0 ? 34 : 84;
        int i2 = 67;
        forward: {
            try {
                if (i1 != 84) {
                    this.client.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                    int length = ((Object[]) null).length;
                } else {
                    this.client.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
            } catch (Throwable e) {
                ErrorReporter.reportError(decode(TextUtils.lastIndexOf("", '0', 0) + 25,
                        (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 16841),
                        48 - AndroidCharacter.getMirror('0')).intern(),
                        decode(34 - TextUtils.indexOf("", '0'), (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                        (ViewConfiguration.getEdgeSlop() >> 16) + 250).intern(), e, false);
                break forward;
            }
            int i3 = index + 67;
            counter = i3 % 128;
            int i4 = i3 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // The returned boolean comes from exactly one delegate call; both parity arms make that
        // call once.
        if (webChromeClient != null) {
            int i3 = index + 99;
            counter = i3 % 128;
            if ((i3 % 2 != 0 ? 85 : i2) != 85) {
                boolean onCreateWindow = webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                try {
                    int length = ((Object[]) null).length;
                    return onCreateWindow;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        // Without a delegate the superclass default answers, and it returns false, so WebView
        // opens no new window.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Focus requests carry only the WebView, which is passed unchanged to both clients.
     */
    @Override
    public void onRequestFocus(WebView view) {
        forward: {
            try {
                this.client.onRequestFocus(view);
            } catch (Throwable e) {
                ErrorReporter.reportError(decode(Color.blue(0) + 24, (char) (16841 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                        android.os.Process.myPid() >> 22).intern(),
                        decode(35 - TextUtils.getTrimmedLength(""), (char) Color.alpha(0),
                        285 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), e, false);
                break forward;
            }
            int i = counter + 19;
            index = i % 128;
            int i1 = i % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // 21 marks a present delegate; any other value sends the request to the superclass.
        if ((webChromeClient != null ? 21 : 50) != 21) {
            super.onRequestFocus(view);
            return;
        }
        int i = index + 15;
        counter = i % 128;
        int i1 = i % 2 == 0 ? 63 : 71;
        webChromeClient.onRequestFocus(view);
        if (i1 != 71) {
            try {
                ((ChromeClientProxy) null).superHashCode();
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * The window being closed goes first to client and then to the delegate or super.
     */
    @Override
    public void onCloseWindow(WebView window) {
        int i = counter + 41;
        index = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        try {
            this.client.onCloseWindow(window);
        } catch (Throwable e) {
            float length = PointF.length(0.0F, 0.0F);
            String tag = decode(24 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                    (char) (16841 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                    ViewConfiguration.getLongPressTimeout() >> 16).intern();
            int i3 = 34 - (ViewConfiguration.getTouchSlop() >> 8);
            char c = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
            long uptimeMillis = SystemClock.uptimeMillis();
            ErrorReporter.reportError(tag, decode(i3, c, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 319).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // i2 is 0, so this reads as delegate == null. The superclass then handles the close and
        // the method returns without touching the step values.
        if ((webChromeClient == null ? 1 : i2) != 0) {
            super.onCloseWindow(window);
            return;
        }
        int i3 = counter + 1;
        index = i3 % 128;
        int i4 = i3 % 2;
        webChromeClient.onCloseWindow(window);
    }

    /**
     * Both clients get the same JsResult. The boolean that tells WebView whether the alert is
     * being handled comes only from the delegate or super, never from client.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        int i = counter + 121;
        index = i % 128;
        int i1 = i % 2 != 0 ? 8 : 55;
        int i2 = 0;
        try {
            if (i1 != 55) {
                this.client.onJsAlert(view, url, message, result);
                ((ChromeClientProxy) null).superHashCode();
            } else {
                this.client.onJsAlert(view, url, message, result);
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(decode(24 - (ViewConfiguration.getEdgeSlop() >> 16), (char) (16840 - TextUtils.indexOf("", '0', 0, 0)),
                    Color.blue(0)).intern(),
                    decode(TextUtils.getOffsetAfter("", 0) + 30, (char) TextUtils.getCapsMode("", 0, 0),
                    354 - View.resolveSize(0, 0)).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // A present delegate's answer is returned at once, without any further step update.
        if ((webChromeClient != null ? 1 : 0) != 0) {
            return webChromeClient.onJsAlert(view, url, message, result);
        }
        // The superclass default returns false, which leaves WebView to show its own alert dialog.
        boolean onJsAlert = super.onJsAlert(view, url, message, result);
        int i3 = index + 101;
        counter = i3 % 128;
        if ((i3 % 2 != 0 ? 1 : i2) != 1) {
            try {
                int length = ((Object[]) null).length;
                return onJsAlert;
            } catch (Throwable th) {
                throw th;
            }
        }
        return onJsAlert;
    }

    /**
     * Reads index rather than counter to begin; i1 is 5 and serves as the else value in the parity
     * choice further down.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        int i = index;
        int i1 = 5;
        int i2 = i + 5;
        counter = i2 % 128;
        int i3 = i2 % 2;
        try {
            if (i3 == 0) {
                this.client.onJsConfirm(view, url, message, result);
                int i4 = 84 / 0;
            } else {
                this.client.onJsConfirm(view, url, message, result);
            }
        } catch (Throwable e) {
            int i4 = 24 - Color.alpha(0);
            char c = (char) (16841 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            ErrorReporter.reportError(decode(i4, c, packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1).intern(),
                    decode(ImageFormat.getBitsPerPixel(0) + 33, (char) TextUtils.getOffsetBefore("", 0),
                    383 - TextUtils.indexOf("", '0', 0, 0)).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // (delegate != null ? 0 : 1) != 1 holds exactly when a delegate exists, so only then is
        // the confirm answer taken from it.
        if ((webChromeClient != null ? 0 : 1) != 1) {
            int i4 = counter + 17;
            index = i4 % 128;
            int i5 = i4 % 2 != 0 ? 73 : i1;
            boolean onJsConfirm = webChromeClient.onJsConfirm(view, url, message, result);
            if (i5 != 73) {
                return onJsConfirm;
            }
            try {
                int i6 = 96 / 0;
                return onJsConfirm;
            } catch (Throwable th) {
                throw th;
            }
        }
        // Without a delegate the superclass default decides how WebView handles the confirm
        // dialog.
        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * message, defaultValue and the JsPromptResult go unchanged to both clients; the boolean
     * WebView acts on follows whichever of the delegate or super answers.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        int i = 0;
        forward: {
            try {
                this.client.onJsPrompt(view, url, message, defaultValue, result);
            } catch (Throwable e) {
                ErrorReporter.reportError(decode(ExpandableListView.getPackedPositionGroup(0L) + 24,
                        (char) (16841 - (ViewConfiguration.getTapTimeout() >> 16)), TextUtils.getCapsMode("", 0, 0))
                        .intern(),
                        decode(31 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        (char) View.combineMeasuredStates(0, 0), 416 - Color.green(0)).intern(), e, false);
                break forward;
            }
            int i1 = counter + 107;
            index = i1 % 128;
            int i2 = i1 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // i is 0, so this test is delegate == null; the superclass answer is kept in a local so
        // the step values can advance before it is returned.
        if ((webChromeClient == null ? 1 : i) != 0) {
            boolean onJsPrompt = super.onJsPrompt(view, url, message, defaultValue, result);
            int i1 = counter + 89;
            index = i1 % 128;
            int i2 = i1 % 2;
            return onJsPrompt;
        }
        int i1 = counter + 5;
        index = i1 % 128;
        int i2 = i1 % 2;
        return webChromeClient.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * The before-unload dialog follows the same order as the other JavaScript dialogs, with only
     * the delegate's or super's boolean reaching WebView.
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        int i = 0;
        forward: {
            try {
                this.client.onJsBeforeUnload(view, url, message, result);
            } catch (Throwable e) {
                float length = PointF.length(0.0F, 0.0F);
                ErrorReporter.reportError(decode((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 24,
                        (char) (Drawable.resolveOpacity(0, 0) + 16841),
                        ViewConfiguration.getScrollBarFadeDuration() >> 16).intern(),
                        decode((ViewConfiguration.getPressedStateDuration() >> 16) + 37,
                        (char) (Drawable.resolveOpacity(0, 0) + 61074),
                        447 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), e, false);
                break forward;
            }
            int i1 = index + 15;
            counter = i1 % 128;
            int i2 = i1 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // i is 0 here too, so the superclass answers only when no delegate exists.
        if ((webChromeClient == null ? 1 : i) != 0) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
        int i1 = index + 105;
        counter = i1 % 128;
        int i2 = i1 % 2;
        return webChromeClient.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * quota, estimatedDatabaseSize and totalQuota are forwarded exactly as received, and both
     * clients get the same QuotaUpdater.
     */
    @Override
    @Deprecated
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        int i = counter + 51;
        index = i % 128;
        int i1 = i % 2;
        try {
            this.client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } catch (Throwable e) {
            String tag = decode((ViewConfiguration.getKeyRepeatDelay() >> 16) + 24,
                    (char) (16840 - ExpandableListView.getPackedPositionChild(0L)), KeyEvent.normalizeMetaState(0))
                    .intern();
            int i2 = TextUtils.indexOf("", '0', 0, 0) + 45;
            float scrollFriction = ViewConfiguration.getScrollFriction();
            float scrollFriction1 = ViewConfiguration.getScrollFriction();
            ErrorReporter.reportError(tag,
                    decode(i2, (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 56432),
                    485 - (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1)).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // 61 marks a present delegate; otherwise the superclass default receives all six arguments
        // and the method returns.
        if ((webChromeClient != null ? 61 : 43) != 61) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            return;
        }
        int i2 = counter + 41;
        index = i2 % 128;
        int i3 = i2 % 2 != 0 ? 58 : 27;
        webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        if (i3 != 58) {
            return;
        }
        try {
            int i4 = 71 / 0;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * requiredStorage, quota and the QuotaUpdater are passed unchanged to client and then to the
     * delegate or super.
     */
    @Override
    @Deprecated
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        forward: {
            try {
                this.client.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            } catch (Throwable e) {
                ErrorReporter.reportError(decode(24 - (ViewConfiguration.getEdgeSlop() >> 16),
                        (char) (16840 - ImageFormat.getBitsPerPixel(0)),
                        ViewConfiguration.getMinimumFlingVelocity() >> 16).intern(),
                        decode(45 - ExpandableListView.getPackedPositionType(0L),
                        (char) (8105 - AndroidCharacter.getMirror('0')),
                        528 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), e, false);
                break forward;
            }
            int i = counter + 109;
            index = i % 128;
            int i1 = i % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // The comparison is against 24, the value chosen for a null delegate, so this arm runs
        // only when a delegate is present.
        if ((webChromeClient != null ? 79 : 24) != 24) {
            int i = index + 55;
            counter = i % 128;
            if (i % 2 == 0) {
                webChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
                try {
                    int i1 = 8 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                webChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }
            int i1 = counter + 5;
            index = i1 % 128;
            if ((i1 % 2 != 0 ? 71 : 88) != 88) {
                try {
                    int i2 = 50 / 0;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return;
        }
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    /**
     * The origin string and the permission callback reach both clients. i2 is fixed at 1 and
     * serves as the non-null value in the delegate test below.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        int i = counter + 31;
        index = i % 128;
        int i1 = i % 2;
        int i2 = 1;
        int i3 = i1 != 0 ? 0 : 1;
        try {
            if (i3 != 1) {
                this.client.onGeolocationPermissionsShowPrompt(origin, callback);
                int i4 = 85 / 0;
            } else {
                this.client.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        } catch (Throwable e) {
            float maxVolume = AudioTrack.getMaxVolume();
            ErrorReporter.reportError(decode((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 23,
                    (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 16841),
                    View.combineMeasuredStates(0, 0)).intern(),
                    decode(55 - (ViewConfiguration.getTouchSlop() >> 8),
                    (char) (ViewConfiguration.getWindowTouchSlop() >> 8), KeyEvent.getDeadChar(0, 0) + 573).intern(), e,
                    false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // Because i2 is 1, the test reads as delegate != null; with a delegate present the method
        // returns right after calling it.
        if ((webChromeClient == null ? 0 : i2) != 0) {
            webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            return;
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        int i4 = counter + 49;
        index = i4 % 128;
        if (i4 % 2 != 0) {
            try {
                int i5 = 73 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * No arguments are involved; the hide notice reaches client and then either the delegate or
     * super, never both.
     */
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        try {
            this.client.onGeolocationPermissionsHidePrompt();
        } catch (Throwable e) {
            String tag = decode(24 - Gravity.getAbsoluteGravity(0, 0),
                    (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 16841),
                    ViewConfiguration.getScrollBarSize() >> 8).intern();
            float minVolume = AudioTrack.getMinVolume();
            ErrorReporter.reportError(tag,
                    decode((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 55,
                    (char) TextUtils.getOffsetAfter("", 0), 628 - (ViewConfiguration.getMinimumFlingVelocity() >> 16))
                    .intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // 65 marks a present delegate; any other value runs the superclass default, and then the
        // step values advance.
        if ((webChromeClient != null ? 65 : 84) != 65) {
            super.onGeolocationPermissionsHidePrompt();
            int i = index + 95;
            counter = i % 128;
            if (i % 2 == 0) {
                try {
                    int i1 = 93 / 0;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return;
        }
        int i = index + 65;
        counter = i % 128;
        int i1 = i % 2;
        webChromeClient.onGeolocationPermissionsHidePrompt();
        int i2 = index + 119;
        counter = i2 % 128;
        if ((i2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int i3 = 67 / 0;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Both clients receive the same PermissionRequest. When there is no delegate, the superclass
     * default denies the request.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        int i = counter + 83;
        index = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        int i3 = i1 != 0 ? 0 : 1;
        forward: {
            try {
                if (i3 != 1) {
                    this.client.onPermissionRequest(request);
                    int i4 = 90 / 0;
                } else {
                    this.client.onPermissionRequest(request);
                }
            } catch (Throwable e) {
                int i4 = Color.green(0) + 24;
                char c = (char) (KeyEvent.getDeadChar(0, 0) + 16841);
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                String tag = decode(i4, c, -1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1))
                        .intern();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                ErrorReporter.reportError(tag,
                        decode(41 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                        (char) (ViewConfiguration.getLongPressTimeout() >> 16),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 683).intern(), e, false);
                break forward;
            }
            int i4 = counter + 31;
            index = i4 % 128;
            int i5 = i4 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // i2 is 0, so this reads as delegate == null; a present delegate is called as the method's
        // last statement.
        if ((webChromeClient != null ? 1 : i2) != 1) {
            super.onPermissionRequest(request);
            return;
        }
        webChromeClient.onPermissionRequest(request);
    }

    /**
     * The canceled request object goes first to client, then to the delegate or the superclass.
     */
    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        int i = counter + 117;
        index = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        try {
            if (i1 != 0) {
                this.client.onPermissionRequestCanceled(request);
                ((ChromeClientProxy) null).superHashCode();
            } else {
                this.client.onPermissionRequestCanceled(request);
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(decode(TextUtils.indexOf("", "") + 24, (char) (16841 - TextUtils.getOffsetBefore("", 0)),
                    ViewConfiguration.getMaximumFlingVelocity() >> 16).intern(),
                    decode(48 - TextUtils.getTrimmedLength(""), (char) (63979 - (KeyEvent.getMaxKeyCode() >> 16)),
                    Color.red(0) + 723).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // 94 marks a present delegate; only the value 42 sends the call to the superclass.
        if ((webChromeClient != null ? 94 : 42) != 42) {
            int i2 = counter + 45;
            index = i2 % 128;
            if (i2 % 2 != 0) {
                webChromeClient.onPermissionRequestCanceled(request);
                try {
                    ((ChromeClientProxy) null).superHashCode();
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                webChromeClient.onPermissionRequestCanceled(request);
            }
            return;
        }
        super.onPermissionRequestCanceled(request);
    }

    /**
     * Only the delegate's or super's answer reaches WebView; the superclass default returns true.
     */
    @Override
    @Deprecated
    public boolean onJsTimeout() {
        forward: {
            try {
                this.client.onJsTimeout();
            } catch (Throwable e) {
                ErrorReporter.reportError(decode(View.MeasureSpec.getSize(0) + 24, (char) (16841 - Color.red(0)),
                        ViewConfiguration.getPressedStateDuration() >> 16).intern(),
                        decode(KeyEvent.keyCodeFromString("") + 32, (char) (KeyEvent.getMaxKeyCode() >> 16),
                        771 - TextUtils.getCapsMode("", 0, 0)).intern(), e, false);
                break forward;
            }
            int i = index + 61;
            counter = i % 128;
            int i1 = i % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // 45 marks a present delegate; its answer is kept in a local so the step values can
        // advance before it is returned.
        if ((webChromeClient != null ? 45 : 57) != 57) {
            boolean onJsTimeout = webChromeClient.onJsTimeout();
            int i = counter + 107;
            index = i % 128;
            int i1 = i % 2;
            return onJsTimeout;
        }
        boolean onJsTimeout = super.onJsTimeout();
        int i = index + 3;
        counter = i % 128;
        if (i % 2 == 0) {
            try {
                ((ChromeClientProxy) null).superHashCode();
                return onJsTimeout;
            } catch (Throwable th) {
                throw th;
            }
        }
        return onJsTimeout;
    }

    /**
     * The deprecated overload forwards the message text, its line number and its source id
     * unchanged to both clients.
     */
    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        int i1 = index + 105;
        counter = i1 % 128;
        int i2 = i1 % 2 == 0 ? 50 : 68;
        try {
            if (i2 != 68) {
                this.client.onConsoleMessage(message, lineNumber, sourceID);
                int i3 = 87 / 0;
            } else {
                this.client.onConsoleMessage(message, lineNumber, sourceID);
            }
        } catch (Throwable e) {
            int i3 = 24 - (ViewConfiguration.getPressedStateDuration() >> 16);
            float maxVolume = AudioTrack.getMaxVolume();
            ErrorReporter.reportError(decode(i3, (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 16840),
                    ViewConfiguration.getScrollBarFadeDuration() >> 16).intern(),
                    decode((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 37, (char) Color.alpha(0),
                    803 - View.MeasureSpec.getMode(0)).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // A present delegate returns early after its call, so the superclass overload never runs
        // in that case.
        if (webChromeClient != null) {
            int i3 = index + 73;
            counter = i3 % 128;
            int i4 = i3 % 2;
            webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
            int i5 = index + 23;
            counter = i5 % 128;
            if ((i5 % 2 == 0 ? 97 : 58) != 58) {
                try {
                    ((ChromeClientProxy) null).superHashCode();
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return;
        }
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    /**
     * The boolean WebView receives comes from the delegate or super; client's result is not kept.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        int i = index + 37;
        counter = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        forward: {
            try {
                if (i1 == 0) {
                    this.client.onConsoleMessage(consoleMessage);
                    int i3 = 13 / 0;
                } else {
                    this.client.onConsoleMessage(consoleMessage);
                }
            } catch (Throwable e) {
                ErrorReporter.reportError(decode(View.MeasureSpec.getMode(0) + 24, (char) (16841 - View.MeasureSpec.getSize(0)),
                        -1 - (byte) KeyEvent.getModifierMetaStateMask()).intern(),
                        decode((ViewConfiguration.getPressedStateDuration() >> 16) + 37,
                        (char) TextUtils.indexOf("", "", 0), View.combineMeasuredStates(0, 0) + 803).intern(), e, false);
                break forward;
            }
            int i3 = counter + 103;
            index = i3 % 128;
            int i4 = i3 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // 65 marks a present delegate; any other value returns the superclass answer directly,
        // with no step update.
        if ((webChromeClient != null ? 65 : 46) != 65) {
            return super.onConsoleMessage(consoleMessage);
        }
        int i3 = counter + 53;
        index = i3 % 128;
        boolean onConsoleMessage;
        if ((i3 % 2 != 0 ? 1 : i2) != 1) {
            onConsoleMessage = webChromeClient.onConsoleMessage(consoleMessage);
        } else {
            onConsoleMessage = webChromeClient.onConsoleMessage(consoleMessage);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        return onConsoleMessage;
    }

    /**
     * client's Bitmap is fetched and then discarded; the poster WebView uses comes from the
     * delegate or from super, whose default returns null.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        int i = index + 109;
        counter = i % 128;
        int i1 = i % 2;
        forward: {
            try {
                if (i1 == 0) {
                    this.client.getDefaultVideoPoster();
                    int length = ((Object[]) null).length;
                } else {
                    this.client.getDefaultVideoPoster();
                }
            } catch (Throwable e) {
                int i2 = TextUtils.lastIndexOf("", '0', 0) + 25;
                char c = (char) (16841 - TextUtils.getCapsMode("", 0, 0));
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                ErrorReporter.reportError(decode(i2, c, packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1).intern(),
                        decode(TextUtils.getOffsetBefore("", 0) + 42,
                        (char) (45754 - (ViewConfiguration.getEdgeSlop() >> 16)), 840 - Color.argb(0, 0, 0, 0)).intern(),
                        e, false);
                break forward;
            }
            int i2 = counter + 43;
            index = i2 % 128;
            int i3 = i2 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // Only the value 70 chosen for a null delegate differs here, so a present delegate
        // supplies the returned Bitmap.
        if ((webChromeClient != null ? 90 : 70) != 70) {
            Bitmap defaultVideoPoster = webChromeClient.getDefaultVideoPoster();
            int i2 = counter + 41;
            index = i2 % 128;
            if ((i2 % 2 != 0 ? 1 : 0) != 0) {
                try {
                    int i3 = 57 / 0;
                    return defaultVideoPoster;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return defaultVideoPoster;
        }
        return super.getDefaultVideoPoster();
    }

    /**
     * As with the video poster, client's View is discarded; the delegate's or the superclass's
     * View is returned, and the superclass default returns null.
     */
    @Override
    public View getVideoLoadingProgressView() {
        int i = index + 7;
        counter = i % 128;
        int i1 = i % 2;
        int i2 = 1;
        int i3 = i1 == 0 ? 0 : 1;
        try {
            if (i3 != 1) {
                this.client.getVideoLoadingProgressView();
                int i4 = 54 / 0;
            } else {
                this.client.getVideoLoadingProgressView();
            }
        } catch (Throwable e) {
            String tag = decode(23 - TextUtils.lastIndexOf("", '0', 0, 0),
                    (char) (View.resolveSizeAndState(0, 0, 0) + 16841),
                    ViewConfiguration.getScrollBarFadeDuration() >> 16).intern();
            float complexToFloat = TypedValue.complexToFloat(0);
            ErrorReporter.reportError(tag,
                    decode(48 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                    (char) (15434 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                    ExpandableListView.getPackedPositionGroup(0L) + 882).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // With i2 at 1, a null delegate makes the test true and the superclass answers; otherwise
        // the step values advance before the delegate is asked.
        if ((webChromeClient != null ? 0 : i2) != 0) {
            return super.getVideoLoadingProgressView();
        }
        int i4 = index + 7;
        counter = i4 % 128;
        int i5 = i4 % 2;
        return webChromeClient.getVideoLoadingProgressView();
    }

    /**
     * The same ValueCallback for the history array is handed first to client and then to the
     * delegate or super.
     */
    @Override
    public void getVisitedHistory(ValueCallback<String[]> values) {
        int i = index + 81;
        counter = i % 128;
        int i1 = i % 2;
        try {
            this.client.getVisitedHistory(values);
        } catch (Throwable e) {
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            ErrorReporter.reportError(decode(25 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                    (char) (16841 - (ViewConfiguration.getKeyRepeatDelay() >> 16)), TextUtils.getOffsetAfter("", 0))
                    .intern(),
                    decode((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38,
                    (char) ((ViewConfiguration.getTapTimeout() >> 16) + 3149),
                    (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 930).intern(), e, false);
        }
        WebChromeClient webChromeClient = this.delegate;
        // 51 marks a present delegate; any other value sends the callback to the superclass and
        // returns.
        if ((webChromeClient != null ? 51 : 69) != 51) {
            super.getVisitedHistory(values);
            return;
        }
        int i2 = index + 109;
        counter = i2 % 128;
        int i3 = i2 % 2;
        webChromeClient.getVisitedHistory(values);
    }

    /**
     * The boolean WebView acts on comes from the delegate or from super, whose default returns
     * false; client's answer is dropped although it still receives filePathCallback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        int i = 0;
        forward: {
            try {
                this.client.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } catch (Throwable e) {
                long uptimeMillis = SystemClock.uptimeMillis();
                int i1 = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 23;
                char c = (char) (16841 - View.resolveSize(0, 0));
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                ErrorReporter.reportError(decode(i1, c, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1).intern(),
                        decode(TextUtils.indexOf("", '0', 0) + 39,
                        (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        968 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern(), e, false);
                break forward;
            }
            int i1 = index + 13;
            counter = i1 % 128;
            int i2 = i1 % 2;
        }
        WebChromeClient webChromeClient = this.delegate;
        // i is 0, so this is delegate != null; the delegate's answer is returned after a step
        // update.
        if ((webChromeClient != null ? 1 : i) != 0) {
            int i1 = counter + 21;
            index = i1 % 128;
            int i2 = i1 % 2;
            return webChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    /**
     * Resolves a name to one of the wrapped clients: the name with hash 1442029578 selects the
     * delegate, the one with hash 1395849045 selects client, and any other name returns null.
     * Testing hashCode first means a string is decoded only when the hash matches; equals then
     * rules out a colliding name. A null method throws NullPointerException at hashCode.
     */
    @Override
    public final Object dispatch(String method, List<Object> args, CallContext callContext) {
        // -1 means no name matched; 0 and 1 stand for the two recognised names and decide which
        // getter runs below.
        int i = -1;
        int hashCode = method.hashCode();
        if (hashCode != 1395849045) {
            if (hashCode == 1442029578 && method.equals(decode(View.getDefaultSize(0, 0) + 25,
                    (char) (62186 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                    (ViewConfiguration.getLongPressTimeout() >> 16) + 1006).intern())) {
                int i1 = index + 11;
                counter = i1 % 128;
                // Both arms set 0, so the parity test only moves the step values and never changes
                // the dispatch result.
                if ((i1 % 2 == 0 ? 1 : 0) == 0) {
                    i = 0;
                } else {
                    i = 0;
                }
            }
        } else if (method.equals(decode((ViewConfiguration.getLongPressTimeout() >> 16) + 20,
                (char) ((ViewConfiguration.getTouchSlop() >> 8) + 63915),
                (ViewConfiguration.getTouchSlop() >> 8) + 1031).intern())) {
            int i1 = counter + 125;
            index = i1 % 128;
            if (i1 % 2 != 0) {}
            i = 1;
        }
        // Only 0 and 1 map to a client: 1 returns client through getClient, and any other non-zero
        // value, which can only be -1, returns null.
        if (i != 0) {
            if (i != 1) {
                return null;
            }
            return getClient();
        }
        // Case 0 hands out the delegate, which may itself be null when the proxy was built without
        // one.
        WebChromeClient webChromeClient = getDelegate();
        int i1 = index + 29;
        counter = i1 % 128;
        if (i1 % 2 == 0) {
            try {
                int length = ((Object[]) null).length;
                return webChromeClient;
            } catch (Throwable th) {
                throw th;
            }
        }
        return webChromeClient;
    }

    // Decodes a string from the encoded table by XOR with the key and mask
    private static String decode(int length, char mask, int offset) {
        // Builds exactly length characters from table entries offset through offset+length-1. A
        // length of 0 yields an empty string, a negative length throws NegativeArraySizeException,
        // and indices past the 1051 entries throw ArrayIndexOutOfBoundsException.
        String result;
        // DecodeState.position is a shared static loop counter, so the lock is held for the whole
        // loop; two callers without it would advance each other's position and skip or overwrite
        // characters.
        synchronized (DecodeState.lock) {
            char[] cs = new char[length];
            DecodeState.position = 0;
            while (DecodeState.position < length) {
                // char XOR long promotes to long, so position times xorKey is computed in full 64
                // bits and only the low 16 bits survive the cast to char. At position 0 the
                // product is 0, and the character is simply the table entry at offset XOR mask.
                cs[DecodeState.position] = (char) (int) (encodedChars[DecodeState.position + offset] ^ DecodeState.position * xorKey ^ mask);
                DecodeState.position++;
            }
            // The String is built while the lock is still held, so the array is complete before
            // any other caller can reset position.
            result = new String(cs);
        }
        return result;
    }

    /**
     * Throws its argument unchanged. Because T is erased, the cast is unchecked and the compiler
     * treats the throw as a T, so checked exceptions pass without a throws clause; the
     * RuntimeException return type only lets callers write throw rethrow(...), since nothing is
     * ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns WebChromeClient's hashCode, which this class does not override, so the result
     * ignores any hashCode override a subclass might add.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}

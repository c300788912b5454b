/*
 * Drives AndroidPlatform through the calls the game's native code makes: HTTP requests, downloads,
 * timers, lifecycle events, device facts, properties, the string store, and the consent and web
 * view dialogs. Native callbacks are checked by waiting on the lines GameNative records. Every
 * test gets a new activity and platform, and the recorded lines are cleared first, so awaitLine
 * matches only that test's output. Network tests talk to a LocalHttpsServer on loopback. Dialog
 * tests idle the main looper until the dialog and its WebView exist. Static state that outlives a
 * test is reset by reflection or direct assignment before it is used.
 */
package csdk.glucentralservices.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordanix.disneygame.GameNative;

import csdk.glucentralservices.devicetiers.DeviceUtil;
import csdk.glucentralservices.network.LocalHttpsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * AndroidPlatform driven the way the game's native side drives it; the native callbacks are the
 * C stand-in's, and each test reads the lines they printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {
    private Activity activity;
    private AndroidPlatform platform;

    @Before
    public void setUp() {
        // Loads the callbacks and then drops any lines printed by earlier tests; without clear,
        // awaitLine could match an older line that carries the same id.
        GameNative.load();
        GameNative.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = new AndroidPlatform(activity);
    }

    @After
    public void tearDown() {
        // Tests that rebuild the platform reassign this field, so only the last instance is
        // destroyed here.
        platform.destroy();
    }

    @Test
    public void httpRequestReachesOnHTTPResponse() throws Exception {
        String closedUrl;
        try (LocalHttpsServer server = new LocalHttpsServer()) {
            server.respond("/ping", 200, "pong:");
            // The header array is a flat list of name/value pairs, and 7 is the id that the
            // callback line echoes.
            platform.sendHTTPRequest(server.url("/ping"), "POST", new String[] {"Content-Type", "text/plain"}, "hi", 5000, 7);
            // The server's body "pong:" is followed by the echoed request body "hi", giving
            // pong:hi; only the prefix is compared because the header map's contents vary.
            assertTrue(GameNative.awaitLine("AndroidPlatform.onHTTPResponse id=7 ").startsWith("AndroidPlatform.onHTTPResponse id=7 code=200 body=pong:hi headers={"));
            // The URL is taken while the server is open; once the try block closes it, a request
            // to the same port is refused.
            closedUrl = server.url("/ping");
        }
        platform.sendHTTPRequest(closedUrl, "GET", null, null, 5000, 8);
        // A connection failure is reported as code -1 with a null body and null headers, not as an
        // exception.
        assertEquals("AndroidPlatform.onHTTPResponse id=8 code=-1 body=null headers=null", GameNative.awaitLine("AndroidPlatform.onHTTPResponse id=8 "));
    }

    @Test
    public void errorResponseWithoutBodyKeepsItsCode() throws Exception {
        try (LocalHttpsServer server = new LocalHttpsServer()) {
            // No respond call was made for "/missing", so the server's default 404 with an empty
            // body applies; the callback keeps the 404 and reports an empty, non-null body.
            platform.sendHTTPRequest(server.url("/missing"), "GET", null, null, 5000, 9);
            assertTrue(GameNative.awaitLine("AndroidPlatform.onHTTPResponse id=9 ").startsWith("AndroidPlatform.onHTTPResponse id=9 code=404 body= headers={"));
        }
    }

    @Test
    public void downloadWritesTheFile() throws Exception {
        // The target sits in a "dl" directory that does not exist yet, so the download has to
        // create it.
        File dest = new File(activity.getFilesDir(), "dl/a.bin");
        // A regular file; a directory cannot be created under it, which makes the second download
        // below fail.
        File notADirectory = new File(activity.getFilesDir(), "plain");
        assertTrue(notADirectory.createNewFile());
        try (LocalHttpsServer server = new LocalHttpsServer()) {
            server.respond("/a.bin", 200, "data");
            platform.downloadFile(server.url("/a.bin"), dest.getPath(), 5000, 10, false);
            assertEquals("AndroidPlatform.onDownloadResponse id=10 code=200 path=" + dest, GameNative.awaitLine("AndroidPlatform.onDownloadResponse id=10 "));
            assertEquals("data", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));

            platform.downloadFile(server.url("/a.bin"), new File(notADirectory, "sub/a.bin").getPath(), 5000, 11, false);
            // A download failure is reported as code 0 with an empty path.
            assertEquals("AndroidPlatform.onDownloadResponse id=11 code=0 path=", GameNative.awaitLine("AndroidPlatform.onDownloadResponse id=11 "));
        }
    }

    @Test
    public void systemDownloadStillRunningAfterARestartIsReported() throws Exception {
        String url = "https://downloads.invalid/a.bin";
        String dest = new File(activity.getFilesDir(), "a.bin").getPath();
        // The final true sends the download through the system DownloadManager, which keeps a
        // record that outlives this platform object.
        platform.downloadFile(url, dest, 5000, 12, true);
        platform.destroy();
        // Simulates a restart: the new platform has no memory of the earlier call and can only
        // learn about it from the system's records.
        platform = new AndroidPlatform(activity);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query());
        // Exactly one request was queued, so the first row holds its system id.
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest running = Shadow.extract(shadowOf(manager).getRequest(id));
        // Marks the download unfinished, so the next call for the same URL finds it still running.
        running.setStatus(DownloadManager.STATUS_RUNNING);
        platform.downloadFile(url, dest, 5000, 13, true);
        // The call with id 13 reuses the running download instead of queuing a second one, so the
        // count stays at 1.
        assertEquals(1, shadowOf(manager).getRequestCount());

        // The system download ends; this host's download manager keeps no file, so the copy fails.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The completion broadcast is answered on id 13, the caller after the restart, and the
        // failed copy is reported with code 0 and an empty path.
        assertEquals("AndroidPlatform.onDownloadResponse id=13 code=0 path=", GameNative.awaitLine("AndroidPlatform.onDownloadResponse"));
    }

    @Test
    public void timerAndApplicationEventsReachNative() throws Exception {
        platform.registerApplicationEvent();
        // Id 12 is what the timer callback prints.
        platform.scheduleEvent(10, 12);
        GameNative.awaitLine("AndroidPlatform.onTimerEvent id=12");

        // A separate activity going through its lifecycle still produces resume and pause events,
        // so the registration watches activity lifecycles across the application, not only the
        // platform's own activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        GameNative.awaitLine("AndroidPlatform.onApplicationEvent resume");
        controller.pause().stop();
        GameNative.awaitLine("AndroidPlatform.onApplicationEvent pause");
    }

    @Test
    public void deviceAndApplicationFacts() throws Exception {
        // Sets the version on the shadow package info, which is where getApplicationVersion reads
        // it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.2.3";
        assertEquals("1.2.3", platform.getApplicationVersion());
        assertEquals(activity.getPackageName(), platform.getApplicationID());
        assertEquals("320x470", platform.getScreenSize());
        // This host has no GPU driver (EGL's natives are absent under Robolectric): the GPU probe
        // is recorded as done without an answer, and the tier is the fallback tier 1.
        Field probed = DeviceUtil.class.getDeclaredField("sGlesDataEvaluated");
        probed.setAccessible(true);
        // Marking the probe as evaluated keeps getDeviceTier from attempting it on this host.
        probed.set(null, true);
        // The expected value is the fallback tier 1 with bit 256 also set.
        assertEquals(1 | 256, platform.getDeviceTier());

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            // A Portuguese locale keeps its country as "pt-BR".
            assertEquals("pt-BR", platform.getLanguage());
            Locale.setDefault(new Locale("zh", "TW"));
            // Chinese for Taiwan is reported as the script form "zh-hant", not as "zh-TW".
            assertEquals("zh-hant", platform.getLanguage());
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }

        // A 16-byte buffer matches the size of an MD5 digest.
        ByteBuffer digest = ByteBuffer.allocate(16);
        platform.md5(ByteBuffer.wrap("abc".getBytes(StandardCharsets.UTF_8)), digest);
        // The expected hex is the standard MD5 test vector for "abc"; %032x keeps any leading
        // zeros that BigInteger would drop.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new java.math.BigInteger(1, digest.array())));

        String uuid = platform.generateUUID();
        // Parsing and printing again gives the same text only if the UUID is already in the
        // canonical lowercase, hyphenated form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // Two calls must not return the same value.
        assertNotEquals(uuid, platform.generateUUID());
    }

    @Test
    public void filesAndProperties() throws Exception {
        platform.writeProperties("section", new String[] {"a", "1", "b", "2"});
        // Asking for a, c and b returns pairs only for keys that exist, in the requested order;
        // "c" was never written, so it is left out.
        assertArrayEquals(new String[] {"a", "1", "b", "2"}, platform.readProperties("section", new String[] {"a", "c", "b"}));

        assertTrue(platform.isNewInstall());
        assertTrue(new File(platform.privateFilePath(), "tags").createNewFile());
        // isNewInstall turns false once a "tags" file exists in the private file path.
        assertFalse(platform.isNewInstall());

        assertTrue(platform.readAssetAsString("consentform.html").contains("function setUpConsentDialog("));
        // A missing asset gives null rather than an exception.
        assertNull(platform.readAssetAsString("missing.html"));
    }

    @Test
    public void stringStoreClearsWhenTheLastPluginGoes() throws Exception {
        Field instance = Class.forName("csdk.glucentralservices.kvstore.StringStore").getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clears the StringStore singleton so the store starts empty and its plugin count starts
        // at zero.
        instance.set(null, null);

        platform.setToStringStore("LocationISOCode", "RU");
        assertEquals("RU", platform.getFromStringStore("LocationISOCode"));

        // "*destroy" and "*init" are control keys, not stored values; destroying a plugin that was
        // never initialised leaves the data alone.
        platform.setToStringStore("*destroy", "unknown");
        platform.setToStringStore("*init", "unknown");
        assertEquals("RU", platform.getFromStringStore("LocationISOCode"));
        // A control key is not kept as a value.
        assertNull(platform.getFromStringStore("*init"));

        platform.setToStringStore("*init", "gluads");
        platform.setToStringStore("*init", "glucentralservices");
        // Two plugins are registered, so destroying one of them keeps the stored data.
        platform.setToStringStore("*destroy", "gluads");
        assertEquals("RU", platform.getFromStringStore("LocationISOCode"));
        platform.setToStringStore("*destroy", "glucentralservices");
        // Destroying the last registered plugin empties the store.
        assertNull(platform.getFromStringStore("LocationISOCode"));
    }

    @Test
    public void consentDialogReportsItsStatus() throws Exception {
        // A null activity is rejected before any dialog is built.
        assertThrows(IllegalArgumentException.class, () -> platform.showConsent(1, 2, null, "{}"));

        // 21 is the completion callback and 22 the event callback; both numbers show up in the
        // lines asserted at the end.
        platform.showConsent(21, 22, activity, "{\"app_name\":\"Castle\"}");
        WebView webView = awaitDialogWebView();
        // The page is loaded asynchronously, so this loop pumps the main looper until
        // loadDataWithBaseURL has been called.
        while (shadowOf(webView).getLastLoadDataWithBaseURL() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "");
        // The consent: scheme is intercepted by the client (it returns true) instead of being
        // loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "consent://consent/"));

        // The page's own script runs in Rhino, with the call that ConsentUI made after the load;
        // its navigations go back to ConsentUI, as a tap on "Accept" would send them.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret the script instead of compiling it into classes.
            js.setOptimizationLevel(-1);
            org.mozilla.javascript.Scriptable scope = js.initStandardObjects();
            // Host objects for the page: assigning window.location.href records the URL in links,
            // getElementById returns an empty object, and setTimeout runs its function immediately
            // so timed code finishes inside the evaluation.
            js.evaluateString(scope, "var links = [], window = {location: {}};"
                    + "Object.defineProperty(window.location, 'href', {set: function (u) { links.push(String(u)); }});"
                    + "var document = {getElementById: function () { return {}; }};"
                    + "function setTimeout(f) { f(); }", "host", 1, null);
            // Takes the text between the first "<script>" and "</script>"; the 8 skipped
            // characters are the opening tag itself.
            js.evaluateString(scope, page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>")), "consentform.html", 1, null);
            // Replays the javascript: URL the WebView last loaded, minus its scheme, which is the
            // call ConsentUI makes after the page has loaded.
            js.evaluateString(scope, shadowOf(webView).getLastLoadedUrl().substring("javascript:".length()), "command", 1, null);
            js.evaluateString(scope, "choose('accepted'); links.join('\\n')", "tap", 1, null);
            // Each navigation the script recorded goes to the client, and each one must be
            // intercepted.
            for (String link : ((String) js.evaluateString(scope, "links.join('\\n')", "links", 1, null)).split("\n")) {
                assertTrue(client.shouldOverrideUrlLoading(webView, link));
            }
        } finally {
            org.mozilla.javascript.Context.exit();
        }

        // Callbacks come in this order: the event, then completion, then deletion of both callback
        // handles.
        assertEquals("AndroidPlatform.onConsentEvent callback=22 event=accepted", GameNative.awaitLine("AndroidPlatform.onConsentEvent"));
        assertEquals("AndroidPlatform.onShowConsentComplete callback=21 result=accepted", GameNative.awaitLine("AndroidPlatform.onShowConsentComplete"));
        assertEquals("AndroidPlatform.deleteConsentCallbacks callback=21 eventCallback=22", GameNative.awaitLine("AndroidPlatform.deleteConsentCallbacks"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cmpConsentReportsToEveryWaitingRequest() throws Exception {
        platform.destroy();
        // These statics outlive earlier tests, so they are reset before the new platform is built,
        // which makes region detection run again.
        AndroidPlatform.mCMPRegionDetectedSemaphore = null;
        AndroidPlatform.mCMPRegionDetected = false;
        platform = new AndroidPlatform(activity);

        // Both requests come before the region detection, which is posted to the UI thread.
        platform.requestCMPConsentInfo(31, activity);
        platform.requestCMPConsentInfo(32, activity);
        assertEquals("AndroidPlatform.onRequestCMPConsentInfoComplete callback=31 result=0", GameNative.awaitLine("AndroidPlatform.onRequestCMPConsentInfoComplete callback=31"));
        // Both waiting requests are answered with result 0, not only the first.
        assertEquals("AndroidPlatform.onRequestCMPConsentInfoComplete callback=32 result=0", GameNative.awaitLine("AndroidPlatform.onRequestCMPConsentInfoComplete callback=32"));

        // Stores purpose consents under the IAB TCF key in the default shared preferences; the
        // form reports that value back and leaves the keys that were not set empty.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "1011").commit();
        platform.showCMPConsentForm(33, activity, false, false);
        assertEquals("AndroidPlatform.onShowCMPConsentFormComplete callback=33 privacyOptionsRequired=0 purposeConsents=1011"
                + " purposeLegitInt= vendorConsents= addtlConsent= error=null", GameNative.awaitLine("AndroidPlatform.onShowCMPConsentFormComplete"));
    }

    @Test
    public void webViewClosesOnItsScheme() throws Exception {
        // The JSON option names the scheme "gluact:", whose links close the view.
        platform.showWebView(41, activity, "file:///android_asset/consentform.html", "{\"scheme\":\"gluact:\"}");
        WebView webView = awaitDialogWebView();
        // The asset's contents are handed to loadDataWithBaseURL rather than loaded by URL.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("setUpConsentDialog"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gluact:close?x=1"));
        // The whole intercepted URL, query included, is the result, and the dialog is dismissed.
        assertEquals("AndroidPlatform.onShowWebViewComplete callback=41 result=gluact:close?x=1 error=null", GameNative.awaitLine("AndroidPlatform.onShowWebViewComplete"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        platform.showWebView(42, activity, "", "{}");
        // An empty URL is reported through the callback with an error, and no page is loaded.
        assertEquals("AndroidPlatform.onShowWebViewComplete callback=42 result=null error=url is not set", GameNative.awaitLine("AndroidPlatform.onShowWebViewComplete"));
    }

    /**
     * Pumps the main looper until a dialog has been shown, then returns the WebView, which is the
     * first child of the dialog's content view.
     */
    private static WebView awaitDialogWebView() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        while (dialog == null) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }
}

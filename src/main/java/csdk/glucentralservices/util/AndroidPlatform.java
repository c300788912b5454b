package csdk.glucentralservices.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.safedk.android.utils.Logger;

import csdk.glucentralservices.consent.ConsentUI;
import csdk.glucentralservices.consent.IConsentListener;
import csdk.glucentralservices.devicetiers.DeviceTier;
import csdk.glucentralservices.devicetiers.DeviceTiers;
import csdk.glucentralservices.devicetiers.DeviceUtil;
import csdk.glucentralservices.kvstore.StringStore;
import csdk.glucentralservices.network.DownloadInfo;
import csdk.glucentralservices.network.Downloader;
import csdk.glucentralservices.network.NetworkResponse;
import csdk.glucentralservices.network.NetworkUtils;
import csdk.glucentralservices.webview.IWebViewListener;
import csdk.glucentralservices.webview.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Android side of the native platform layer.
 */
public class AndroidPlatform {
    private final Context mContext;
    private boolean mIsAvailable;
    private final Timer mTimer;
    private ActivityLifecycleCallbacks mActivityLifeCycleCallbacks;
    private Downloader mDownloader;

    static boolean mCMPShouldShow;
    static boolean mCMPRegionDetected;
    static Semaphore mCMPRegionDetectedSemaphore;

    /**
     * Create an instance
     *
     * @param context a Context instance (typically the current activity).
     */
    public AndroidPlatform(Context context) {
        // The application context is kept so the instance does not hold on to the activity; the
        // original context is still used for the provider install and region detection.
        mContext = context.getApplicationContext();
        mIsAvailable = true;
        mTimer = new Timer("GluCentralServices-AndroidPlatform");
        mDownloader = null;

        if (Build.VERSION.SDK_INT < 21) {
            // Update security provider on older androids
            try {
                // Failure is ignored, and requests then go through whatever security provider the
                // device already has.
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                // we will try our best from here, hopefully this does not happen
            }
        }
        // The semaphore is static, so region detection runs once per process: only the first
        // instance starts it, and later instances reuse the stored result.
        if (mCMPRegionDetectedSemaphore == null) {
            // Starts with zero permits so requestCMPConsentInfo blocks until onCMPRegionDetected
            // releases one.
            mCMPRegionDetectedSemaphore = new Semaphore(0);
            detectCMPRegion(context);
        }
    }

    /**
     * Releases the resources held by this instance
     */
    public void destroy() {
        // Cleared first so lifecycle callbacks that are still arriving stop forwarding events to
        // native code.
        mIsAvailable = false;

        if (mDownloader != null) {
            mDownloader.destroy();
        }

        mTimer.cancel();

        if (mActivityLifeCycleCallbacks != null)
            mActivityLifeCycleCallbacks.destroy();
    }

    /**
     * Monitors the app lifecycle
     */
    public void registerApplicationEvent() {
        mActivityLifeCycleCallbacks = new ActivityLifecycleCallbacks(mContext, new IAction2<String, Activity>() {
            @Override
                public void apply(String events, Activity activity) {
                    // Drops lifecycle events after destroy(), so native code is not called on a
                    // torn-down instance.
                    if (!mIsAvailable)
                        return;

                    if ("onApplicationResumed".equals(events)) {
                        onApplicationEvent("resume");
                    } else if ("onApplicationPaused".equals(events)) {
                        onApplicationEvent("pause");
                    }
                }
            });
    }

    /**
     * Send an HTTP request asynchronously
     *
     * @param   method          HTTP method (e.g. GET or POST)
     * @param   urlString       URL to send
     * @param   flatHeaderList  The headers passed as "key1", "value1", "key2", "value2" and so on
     * @param   bodyString      The body of the http request
     * @param   timeoutMS       the timeout in milliseconds
     * @param   id              an identifier that is passed back to the caller in onHTTPResponse
     * @throws MalformedURLException
     */
    public void sendHTTPRequest(String urlString, String method, String[] flatHeaderList, String bodyString, final long timeoutMS, final long id) throws MalformedURLException {
        // Parsing happens on the caller's thread, so a bad URL throws to the caller instead of
        // producing a callback.
        final URL url = new URL(urlString);

        final Map<String, String> headers = new HashMap<>();
        if (flatHeaderList != null) {
            // Headers arrive as key/value pairs. An odd-length array throws
            // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last
            // value.
            for (int i = 0; i < flatHeaderList.length; i += 2) {
                headers.put(flatHeaderList[i], flatHeaderList[i+1]);
            }
        }
        runAsync(new Runnable() {
            @Override
                public void run() {
                    NetworkResponse response = NetworkUtils.sendRequest(method, url, headers, bodyString, timeoutMS);

                    // Every request produces exactly one onHTTPResponse with the same id, whatever
                    // the response code.
                    onHTTPResponse(id, response.code, response.body, response.responseHeaders);
                }
            });
    }

    /**
     * Download a file asynchronously
     *
     * @param   urlString           URL to download from
     * @param   path                Path to download to
     * @param   timeoutMS           the timeout in milliseconds
     * @param   id                  an identifier that is passed back to the caller in onDownloadResponse
     * @param   useDownloadManager  whether to use android download manager
     * @throws  MalformedURLException
     */
    public void downloadFile(String urlString, final String path, final long timeoutMS, final long id, final boolean useDownloadManager) throws MalformedURLException {
        final URL url = new URL(urlString);
        // The download manager path needs API 19 or later; on older devices the request silently
        // falls back to the internal downloader.
        if (useDownloadManager && Build.VERSION.SDK_INT >= 19) { // use android download manager
            // ensure Downloader is initiated and operational
            if (mDownloader == null) {
                mDownloader = new Downloader(mContext);
                // Created lazily on the first download manager request and reused; destroy()
                // releases it.
                mDownloader.init();
            }

            // Start the download and forward the result to the native callback
            mDownloader.download(urlString, path, new Downloader.DownloadListener() {
                @Override
                public void onDownloadComplete(boolean success, DownloadInfo info) {
                    // Download manager results map to 200 on success and 0 on failure, never to
                    // the real HTTP code.
                    onDownloadResponse(id, success ? HttpURLConnection.HTTP_OK : 0, success ? info.destinationPath : "");
                }
            });
            return;
        }

        // Use the internal downloader
        runAsync(new Runnable() {
            @Override
                public void run() {
                    final File destFile = new File(path);

                    // create the path as needed
                    if (!destFile.getParentFile().exists()) {
                        if (!destFile.getParentFile().mkdirs()) {
                            onDownloadResponse(id, 0, "");
                            return;
                        }
                    }

                    // attempt the download
                    NetworkResponse response = NetworkUtils.downloadIntoFile(url, new File(path), timeoutMS);
                    // Only 2xx codes report the path; any other code reports an empty path, but
                    // the real code is passed along.
                    final String realPath = (response.code >= HttpURLConnection.HTTP_OK && response.code < HttpURLConnection.HTTP_MULT_CHOICE) ? path : "";
                    onDownloadResponse(id, response.code, realPath);
                }
            });
    }

    /**
     * Schedule an event to happen in the future
     *
     * @param   milliseconds   number of milliseconds until the event should be triggered
     * @param   id             an identifier that can be passed back to the caller in onTimerEvent
     */
    public void scheduleEvent(long milliseconds, final long id) {
        TimerTask task = new TimerTask() {
            @Override
                public void run() {
                    onTimerEvent(id);
                }
            };

        // All events share one Timer thread, so a slow onTimerEvent delays later events. After
        // destroy() cancels the timer, schedule throws IllegalStateException.
        mTimer.schedule(task, milliseconds);
    }

    /**
     * Returns the private file path for this application.
     */
    public String privateFilePath() {
        return mContext.getFilesDir().toString();
    }

    /**
     * Checks whether the directory specified by this path exists.
     *
     * @param   path    the path to be checked
     * @param   mkdirs  whether to create the directory if necessary
     * @return  true if the directory was missing and has been created (with mkdirs), false otherwise
     */
    public boolean checkPrivateDirectoryExists(final String path, final boolean mkdirs) {
        final File file = new File(path);
        if (!file.exists()) {
            if (mkdirs) {
                // Returns true only when this call created the directory; an existing directory
                // also returns false.
                return file.mkdirs();
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Meant to remove sensitive data from the app directory; currently deletes nothing.
     *
     * @param   path    the path to delete.
     * @return  always false.
     */
    public boolean removePrivateData(final String path) {
        File file = new File(path);
        if(file.isDirectory()) {
            String[] contained = file.list();
            // list() returns null when the directory can't be read, and this line would then
            // throw.
            if (contained.length > 0) {
                for (String child : contained) {
                }
            }
        }
        return false;
    }

    /**
     * Loads the application version
     */
    public String getApplicationVersion() {
        String appVersion = "";
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    public String getApplicationID() {
        return mContext.getPackageName();
    }

    public String[] readProperties(String sectionName, String[] propNames) {
        SharedPreferences prefs = mContext.getSharedPreferences(sectionName, Context.MODE_PRIVATE);

        // Increment by two, assuming prop names are unique
        List<String> values = new ArrayList<>(propNames.length * 2);
        for (String propName : propNames) {
            String value = prefs.getString(propName, null);
            if (value != null) {
                values.add(propName);
                values.add(value);
            }
        }
        // The result is a flat name/value array holding only the properties that exist, so it can
        // be shorter than 2 × propNames.length.
        return values.toArray(new String[values.size()]);
    }

    public void writeProperties(String sectionName, String[] propPairs) {
        SharedPreferences prefs = mContext.getSharedPreferences(sectionName, Context.MODE_PRIVATE);

        // Get Editor to write Shared Preferences properties
        SharedPreferences.Editor sharedPropertyEditor = prefs.edit();
        try {
            // An odd-length array throws on its last key, but the finally block still applies the
            // pairs already put.
            for (int i = 0; i < propPairs.length; i += 2) {
                sharedPropertyEditor.putString(propPairs[i], propPairs[i + 1]);
            }
        } finally {
            // Write the property
            sharedPropertyEditor.apply();
        }
    }

    /**
     * Reads the appropriate shared analytics property.
     *
     * @param   name         The name of the shared analytics property.
     * @return  The value of the property or an empty string if undefined
     */
    public String readSharedProperty(String name) {
        String property = "";

        SharedPreferences prefs = mContext.getSharedPreferences("glu-analytics", Context.MODE_PRIVATE);

        // Read the desired property value
        if (!prefs.contains(name)) {
            return property;
        }

        // Only boolean values are returned; a stored value of another type gives an empty string,
        // the same as a missing one.
        try {
            boolean result = prefs.getBoolean(name, false);
            property = result ? "true": "false";
        } catch (ClassCastException e) {
            return property;
        }

        return property;
    }

    public void md5(ByteBuffer input, ByteBuffer output) throws NoSuchAlgorithmException {
        byte[] bytes = new byte[1024];
        MessageDigest md = MessageDigest.getInstance("MD5");
        // read in
        while (input.remaining() > 0) {
            // Reads in chunks of at most 1024 bytes and consumes the whole input buffer; output
            // must have at least 16 bytes free for the digest.
            int read = Math.min(1024, input.remaining());
            input.get(bytes, 0, read);
            md.update(bytes, 0, read);
        }

        // write out
        output.put(md.digest());
    }

    public int getDeviceTier() {
        DeviceTier deviceTier = DeviceTiers.getDeviceTier(mContext);
        // the device tier number can be encoded in the 8 least significative bits
        // the fallback modifier can be encoded as a 9th bit, the 256 as it represents "is it fallback?"
        return deviceTier.tier | (deviceTier.fallback ? 256 : 0);
    }

    public int getCpuCoreCount() {
        return DeviceUtil.getCpuCount();
    }

    public String getGpuDeviceVendor() {
        DeviceUtil.GlesData glesData = DeviceUtil.getGlesData();
        return glesData != null ? glesData.gpuVendor: "Unknown";
    }

    public String getGpuDeviceName() {
        DeviceUtil.GlesData glesData = DeviceUtil.getGlesData();
        return glesData != null ? glesData.gpuRenderer: "Unknown";
    }

    public double getRamAmount() {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            try {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);

                // totalMem is in bytes, so dividing twice by 1024 gives MiB; for example,
                // 2147483648 bytes gives 2048.0.
                return (mi.totalMem / 1024.0) / 1024.0;
            } catch (Exception e) {
                return 0.0;
            }
        } else {
            double ram = 0.0D;
            RandomAccessFile reader = null;
            String firstLine = null;

            try {
                reader = new RandomAccessFile("/proc/meminfo", "r");
                firstLine = reader.readLine();

                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(firstLine);
                String value = "";

                // Keeps the last number on the first meminfo line. That line is in kB, so dividing
                // by 1024 below gives MiB, matching the other branch.
                while (m.find()) {
                    value = m.group(1);
                }

                reader.close();
                // A line with no digits leaves the value empty, and parseDouble then throws
                // NumberFormatException, which the IOException catch does not handle.
                ram = Double.parseDouble(value);
            } catch (IOException ex) {
                return 0.0;
            }

            return ram / 1024.0;
        }
    }

    public String getCpuName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS[0];
        } else {
            return Build.CPU_ABI;
        }
    }

    public String getScreenSize() {
        Point size = DeviceUtil.getScreenSize(mContext);
        // The smaller side always comes first, so the result doesn't depend on orientation; for
        // example, 1920x1080 becomes "1080x1920".
        return Math.min(size.x, size.y) + "x" + Math.max(size.x, size.y);
    }

    public String getETC2IfSupported() {
        DeviceUtil.GlesData glesData = DeviceUtil.getGlesData();
        return glesData != null ? glesData.supportedTextureFormat : "";
    }

    public String getLocale() {
        return "";
    }

    public String getLanguage() {
        Locale locale = Locale.getDefault();

        // The country check comes first, so Taiwan and Hong Kong get "-hant" whatever the
        // language; Spanish and Portuguese include the country, as in "pt-BR".
        if (locale.getCountry().equalsIgnoreCase("tw") || locale.getCountry().equalsIgnoreCase("hk")) {
            return locale.getLanguage() + "-hant";
        } else if (locale.getLanguage().equalsIgnoreCase("es") || locale.getLanguage().equalsIgnoreCase("pt")) {
            return locale.getLanguage() + "-" + locale.getCountry();
        } else {
            return locale.getLanguage();
        }
    }

    /**
     * Invoked to display the consent web pages.
     * @param nativeCallback the callback
     * @param nativeEventCallback the callback that listens to web events
     * @param activity the parent activity
     * @param config a string containing the consent configuration
     */
    public void showConsent(final long nativeCallback, final long nativeEventCallback, final Activity activity, final String config) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConsentUI consentUI = new ConsentUI(activity);
                        consentUI.showConsent(config, new IConsentListener() {
                                @Override
                                public void onConsentStatusReceived(String status, Throwable error) {
                                    if (error != null) {
                                        onShowConsentComplete(nativeCallback,error.getMessage());
                                    } else {
                                        onShowConsentComplete(nativeCallback,status);
                                    }
                                    // Native callbacks are released only after the completion
                                    // call; events that arrive later would use freed handles.
                                    deleteConsentCallbacks(nativeCallback, nativeEventCallback);
                                }

                                @Override
                                public void onConsentEventReceived(String event) {
                                    onConsentEvent(nativeEventCallback, event);
                                }

                            });
                    } catch (Exception e) {
                        onShowConsentComplete(nativeCallback, e.getMessage());
                        deleteConsentCallbacks(nativeCallback, nativeEventCallback);
                    }
                }
            });
    }

    /**
     * Shows the web view component
     * @param nativeCallback the callback that returns the status
     * @param activity the parent activity
     * @param url the web view URL
     * @param config the web view configuration
     */
    public void showWebView(final long nativeCallback, final Activity activity, final String url, final String config) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView webView = new WebView(activity);
                        webView.show(url, config, new IWebViewListener() {
                                @Override
                                public void onStatusReceived(String status, Throwable error) {
                                    onShowWebViewComplete(nativeCallback, status, error != null ? error.getMessage(): null);
                                }
                            });
                    } catch (Exception e) {
                        onShowWebViewComplete(nativeCallback, null, e.getMessage());
                    }
                }
            });
    }

    private void processCMPConsentResult(long nativeCallback, FormError formError) {
        // The privacy-options flag is read on both the success and error paths, so the native side
        // always gets it.
        boolean shouldShowPrivacyOptions = (UserMessagingPlatform.getConsentInformation(mContext).getPrivacyOptionsRequirementStatus() ==
                                            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        if (formError != null) {
            onShowCMPConsentFormComplete(nativeCallback,
                                         shouldShowPrivacyOptions,
                                         null /* purposeConsents */,
                                         null /* purposeLegitInt */,
                                         null /* vendorConsents */,
                                         null /* addtlConsent */,
                                         String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        } else {
            // On success the consent strings are read from the default shared preferences, and a
            // missing key becomes an empty string, never null.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            onShowCMPConsentFormComplete(nativeCallback,
                                         shouldShowPrivacyOptions,
                                         sp.getString("IABTCF_PurposeConsents", ""),
                                         sp.getString("IABTCF_PurposeLegitimateInterests", ""),
                                         sp.getString("IABTCF_VendorConsents", ""),
                                         sp.getString("IABTCF_AddtlConsent", ""),
                                         null);
        }
    }

    /**
     * Launches the CMP consent form modal
     *
     * @param nativeCallback the native callback
     * @param activity the parent activity
     * @param showSettings whether to go directly to the settings page
     * @param underAge whether the user is considered under age
     */
    public void showCMPConsentForm(final long nativeCallback, final Activity activity, final boolean showSettings, final boolean underAge) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (showSettings) {
                            UserMessagingPlatform.showPrivacyOptionsForm(
                                activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        processCMPConsentResult(nativeCallback, formError);
                                    }
                                });
                        } else if (mCMPShouldShow && !underAge) {
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        processCMPConsentResult(nativeCallback, formError);
                                    }
                                });
                        } else {
                            // Set tag for under age of consent. false means users are not under age
                            // of consent.
                            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                                .setTagForUnderAgeOfConsent(underAge)
                                .build();

                            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(mContext);
                            consentInformation.requestConsentInfoUpdate(
                                activity,
                                params,
                                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                    @Override
                                    public void onConsentInfoUpdateSuccess() {
                                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                            activity,
                                            new ConsentForm.OnConsentFormDismissedListener() {
                                                @Override
                                                public void onConsentFormDismissed(FormError formError) {
                                                    processCMPConsentResult(nativeCallback, formError);
                                                }
                                            });
                                    }
                                },
                                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                    @Override
                                    public void onConsentInfoUpdateFailure(FormError formError) {
                                        processCMPConsentResult(nativeCallback, formError);
                                    }
                                });
                        }

                    } catch (Exception e) {
                        // When the form cannot even be launched, privacy options are reported as
                        // not required and all consent strings are null.
                        onShowCMPConsentFormComplete(nativeCallback, false, null, null, null, null, e.getMessage());
                    }
                }
            });
    }

    /**
     * Requests the update of the CMP consent form
     *
     * @param nativeCallback the native callback
     * @param activity the parent activity
     */
    public void requestCMPConsentInfo(final long nativeCallback, final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }

        // The flag is checked before the semaphore; once detection has finished, callers get the
        // cached mCMPShouldShow without touching the permit.
        if (mCMPRegionDetected) {
            // Region has been detected already
            onRequestCMPConsentInfoComplete(nativeCallback, mCMPShouldShow);
        } else {
            // If not, wait for the consent manager to finish
            runAsync(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks this background thread, not the UI thread. An interrupt is
                            // swallowed and the callback still fires, possibly with the default
                            // false value.
                            mCMPRegionDetectedSemaphore.acquire();
                            // Passes the permit on, so every other waiting request wakes too.
                            mCMPRegionDetectedSemaphore.release();
                        } catch (InterruptedException e) {}

                        // The result is delivered on the UI thread, the same thread that reports
                        // already-detected regions synchronously.
                        Common.runOnUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    onRequestCMPConsentInfoComplete(nativeCallback, mCMPShouldShow);
                                }
                            });
                    }
                });
        }
    }

    /**
     * Completes the CMP async region detection and allow waiting calls to proceed.
     *
     * @param shouldShow a boolean indicating whether the dialog should show.
     */
    private void onCMPRegionDetected(boolean shouldShow) {
        mCMPShouldShow = shouldShow;
        mCMPRegionDetected = true;
        // Releases one permit; each waiter that takes it releases it again for the next.
        mCMPRegionDetectedSemaphore.release();
    }

    /**
     * Detect the users region, if required.
     *
     * @param context The context, expected to be an activity
     */
    private void detectCMPRegion(final Context context) {
        // Only the first constructor call reaches this, so the context passed to the first
        // AndroidPlatform must not be null.
        if (context == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set tag for under age of consent. false means users are not under age
                        // of consent.
                        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();

                        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(mContext);
                        // requestConsentInfoUpdate cannot specify activity as null yet it's required...
                        consentInformation.requestConsentInfoUpdate(
                            (Activity)context,
                            params,
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {
                                    boolean shouldShow = consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED;
                                    // Any consent status other than NOT_REQUIRED counts as "should
                                    // show", including an unknown status.
                                    onCMPRegionDetected(shouldShow);
                                }
                            },
                            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                @Override
                                public void onConsentInfoUpdateFailure(final FormError formError) {
                                    // Failure and exceptions both resolve detection as "don't
                                    // show", so waiters are always released rather than left
                                    // blocked.
                                    onCMPRegionDetected(false);
                                }
                            });
                    } catch (Exception e) {
                        onCMPRegionDetected(false);
                    }
                }
            });
    }

    /**
     * Opens the specified URL in the native browser
     * @param url the URL
     */
    public void openURL(final String url) {
        Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    // Needed because mContext is the application context, not an activity, so
                    // starting an activity from it requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityLogged(mContext, intent);
                }
            });
    }

    // Logs the call through SafeDK and starts the activity if there is an intent
    private static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Presents a toast to the user
     * @param message The message to display in the toast
     */
    public void presentToast(final String message) {
        Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
        });
    }

    /**
     * @return True if the "tags" file doesn't exist in the private file path.
     */
    public boolean isNewInstall() {
        // New-install detection depends only on whether a "tags" file exists in the private files
        // directory.
        final File file = new File(privateFilePath() + "/tags");
        return !file.exists();
    }

    /**
     * Reads the contents of the asset file as a string.
     *
     * @return The string contained in the specified file, or null if the file can't be opened.
     */
    public String readAssetAsString(String fileName) throws IOException {
        final AssetManager am = mContext.getAssets();

        InputStream is;
        try {
            is = am.open(fileName);
        } catch (Exception e) {
            return null;
        }

        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        Reader in = new BufferedReader(new InputStreamReader(is));
        try {
            // available() is only used as a starting size hint; the loop reads until end of
            // stream.
            final StringBuilder stringBuilder = new StringBuilder(is.available());
            final char[] buf = new char[0x4000];
            while(true) {
                int count = in.read(buf);
                if (count < 0)
                    break;
                stringBuilder.append(buf, 0, count);
            }
            return stringBuilder.toString();
        } finally {
            in.close();
        }
    }

    public String getFromStringStore(final String key) {
        return StringStore.get(key);
    }

    public void setToStringStore(final String key, final String value) {
        StringStore.set(key, value);
    }

    /**
     * Generate and return a new UUID.
     *
     * @return  a new generated UUID as a string
     */
    public String generateUUID() {
        return UUID.randomUUID().toString();
    }

    // Utility Functions

    private void runAsync(Runnable fn) {
        new Thread(fn).start();
    }

    private native void deleteConsentCallbacks(long nativeCallback, long nativeEventCallback);

    private native void onApplicationEvent(String event);

    private native void onConsentEvent(long nativeEventCallback, String event);

    private native void onDownloadResponse(long id, int code, String path);

    private native void onHTTPResponse(long id, int code, byte[] body, Map<String, String> headers);

    private native void onTimerEvent(long id);

    private native void onShowConsentComplete(long nativeCallback, String result);

    private native void onShowCMPConsentFormComplete(long nativeCallback, boolean privacyOptionsRequired, String purposeConsents, String purposeLegitInt, String vendorConsents, String addtlConsent, String error);

    private native void onShowWebViewComplete(long nativeCallback, String result, String error);

    private native void onRequestCMPConsentInfoComplete(long nativeCallback, boolean result);
}

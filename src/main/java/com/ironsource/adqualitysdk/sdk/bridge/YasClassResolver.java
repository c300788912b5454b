/*
 * Exposes parts of the Yahoo Ads SDK to BridgeBase callers through three overrides. resolveClass
 * turns a string key into one of the SDK's classes, buildHandlers returns a fresh map from decoded
 * method names to MethodHandler callbacks, and getSdkVersion reports the SDK version string. All
 * lookup keys and handler names are produced at run time by decodeString, which XORs slices of the
 * static encodedChars table, so the static initializer that fills that table must complete before
 * any lookup. Each handler takes its arguments from the call's List by position, casts them to SDK
 * types and forwards to one private static getter or setter. Most methods also step the static
 * counters flowSeed and flowCounter modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.yahoo.ads.AdContent;
import com.yahoo.ads.AdSession;
import com.yahoo.ads.CreativeInfo;
import com.yahoo.ads.DataStore;
import com.yahoo.ads.SDKInfo;
import com.yahoo.ads.Waterfall;
import com.yahoo.ads.WaterfallResult;
import com.yahoo.ads.YASAds;
import com.yahoo.ads.inlineplacement.InlineAdAdapter;
import com.yahoo.ads.inlineplacement.InlineAdView;
import com.yahoo.ads.interstitialplacement.InterstitialAd;
import com.yahoo.ads.interstitialplacement.InterstitialAdAdapter;
import com.yahoo.ads.interstitialvastadapter.InterstitialVASTAdapter;
import com.yahoo.ads.interstitialvastadapter.VASTActivity;
import com.yahoo.ads.interstitialwebadapter.InterstitialWebAdapter;
import com.yahoo.ads.interstitialwebadapter.WebViewActivity;
import com.yahoo.ads.support.YASActivity;
import com.yahoo.ads.support.YASPlacement;
import com.yahoo.ads.vastcontroller.VASTController;
import com.yahoo.ads.vastcontroller.VASTVideoView;
import com.yahoo.ads.webcontroller.WebController;
import com.yahoo.ads.webview.MRAIDExpandedActivity;
import com.yahoo.ads.webview.YASAdsMRAIDWebView;
import com.yahoo.ads.webview.YASAdsWebView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in static fields, so it is shared by every instance and every thread, and the
 * two counters are read and written without any synchronization.
 */
public final class YasClassResolver extends BridgeBase {
    /**
     * Pair of counters stepped throughout the class; every write reduces modulo 128, so both stay
     * in 0 to 127, and adding any constant used here (at most 121) can never overflow an int.
     */
    private static int flowCounter = 1;
    private static int flowSeed = 0;
    /**
     * Filled once by the static initializer with exactly 1004 chars; decodeString reads a slice of
     * it given by an offset and a length.
     */
    private static char[] encodedChars;
    /**
     * Multiplier mixed into each decoded character as position times key, so the same table char
     * decodes to different output depending on where it sits in the slice.
     */
    private static long decodeKey;

    /**
     * Hands the string straight to the BridgeBase constructor; nothing in this class reads it
     * back.
     */
    public YasClassResolver(String str) {
        super(str);
    }

    /**
     * Returns the version field of the SDKInfo from YASAds.getSDKInfo(); the counter step picks
     * one of two arms by parity, and both arms read that same field.
     */
    @Override
    final String getSdkVersion() {
        // Worked example: with flowSeed at 0, next is 49, flowCounter becomes 49, and the odd
        // value selects the first arm.
        int next = flowSeed + 49;
        flowCounter = next % 128;
        String str;
        if ((next % 2 == 0 ? 36 : 61) != 36) {
            str = YASAds.getSDKInfo().version;
        } else {
            str = YASAds.getSDKInfo().version;
            int length = ((Object[]) null).length;
        }
        return str;
    }

    // Maps an encoded class key to the Yahoo Ads class it stands for.
    @Override
    final Class resolveClass(String str) {
        // The counter step at entry has no influence on which class is returned; only the string
        // comparison and the index table below decide that.
        int next = flowSeed + 59;
        flowCounter = next % 128;
        // Starts at 2 so that a match which leaves the labeled block without assigning index still
        // resolves, to WebViewActivity; the first case below exits that way.
        int index = 2;
        // Labeled block: a matching case leaves it with break found and so skips the reset to -1
        // at its end, while a plain break only leaves the switch and falls through to that reset.
        found: {
            // Switching on the hash is only a cheap first filter; every case then compares the
            // whole string with equals against a decoded constant, so an unrelated key that shares
            // a hash still ends as no match. A null str throws NullPointerException here.
            switch (str.hashCode()) {
                case -1985702360: {
                    int count = KeyEvent.normalizeMetaState(0) + 15;
                    char key = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    float maxVolume = AudioTrack.getMaxVolume();
                    // The length, key char and offset passed to decodeString are assembled from
                    // platform calls on fixed inputs plus constants; here the sign of the maximum
                    // volume is added to 43, so a positive maximum contributes 1.
                    if (str.equals(decodeString(count, key, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 43).intern())) {
                        break found;
                    }
                    break;
                }
                case -1930600868: {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    long secondZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                    // The nested ternary is the sign of the timeout: positive gives 1, zero gives
                    // 0, negative gives -1. The same pattern appears in most cases below, applied
                    // to uptimes, timeouts and float results.
                    if (str.equals(decodeString((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 16,
                            (char) ((secondZoomTimeout < 0L ? -1 : secondZoomTimeout == 0L ? 0 : 1) - 1),
                            ImageFormat.getBitsPerPixel(0) + 626).intern())) {
                        // A match on this key selects index 29, the YASActivity configuration
                        // class.
                        index = 29;
                        break found;
                    }
                    break;
                }
                case -1863073574: {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (str.equals(decodeString((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 11,
                            (char) (46337 - ImageFormat.getBitsPerPixel(0)),
                            487 - View.resolveSizeAndState(0, 0, 0)).intern())) {
                        // Extra counter step taken only on a match; it changes nothing about the
                        // index chosen.
                        int step = flowSeed + 91;
                        flowCounter = step % 128;
                        index = 20;
                        break found;
                    }
                    break;
                }
                case -1684405659: {
                    // Narrowing to char keeps only the low 16 bits of the computed int, the same
                    // narrowing every case applies to its key argument.
                    if (str.equals(decodeString(TextUtils.indexOf("", '0') + 7, (char) (Color.rgb(0, 0, 0) + 16777216),
                            474 - TextUtils.indexOf("", "")).intern())) {
                        index = 18;
                        break found;
                    }
                    break;
                }
                case -1628275736: {
                    if (str.equals(decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 7,
                            (char) (60815 - (ViewConfiguration.getTouchSlop() >> 8)), Color.green(0) + 480).intern())) {
                        int step = flowCounter + 75;
                        flowSeed = step % 128;
                        // Both parity arms assign 19, so the class returned, SDKInfo, does not
                        // depend on the counter value.
                        if (step % 2 != 0) {
                            index = 19;
                            break found;
                        }
                        index = 19;
                        break found;
                    }
                    break;
                }
                case -1275452944: {
                    int count = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 13;
                    float pointLength = PointF.length(0.0F, 0.0F);
                    if (str.equals(decodeString(count, (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                            TextUtils.indexOf("", "") + 678).intern())) {
                        index = 32;
                        break found;
                    }
                    break;
                }
                case -1205394009: {
                    int count = 18 - KeyEvent.getDeadChar(0, 0);
                    char key = (char) (ImageFormat.getBitsPerPixel(0) + 2575);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    // The 56/30 ternary is a boolean in another form: a match yields 56, which
                    // skips the plain break and sets index 10.
                    if ((str.equals(decodeString(count, key,
                            292 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1))
                            .intern()) ? 56 : 30) != 56) {
                        break;
                    }
                    index = 10;
                    break found;
                }
                case -1041559633: {
                    if (str.equals(decodeString(14 - ExpandableListView.getPackedPositionChild(0L), (char) Color.alpha(0),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 721).intern())) {
                        index = 35;
                        break found;
                    }
                    break;
                }
                case -934975289: {
                    int count = ExpandableListView.getPackedPositionChild(0L) + 24;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (str.equals(decodeString(count, (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 47865),
                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 514).intern())) {
                        int step = flowCounter + 73;
                        flowSeed = step % 128;
                        index = 22;
                        break found;
                    }
                    break;
                }
                case -744650788: {
                    if (str.equals(decodeString(android.os.Process.getGidForName("") + 23,
                            (char) (53610 - TextUtils.getTrimmedLength("")),
                            656 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                        index = 31;
                        break found;
                    }
                    break;
                }
                case -716864842: {
                    if (str.equals(decodeString(TextUtils.lastIndexOf("", '0') + 10,
                            (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1), 553 - View.resolveSize(0, 0))
                            .intern())) {
                        index = 24;
                        break found;
                    }
                    break;
                }
                case -709745342: {
                    // A match yields 50, which skips the break and sets index 1; index 1 shares
                    // YASActivity with index 0.
                    if ((str.equals(decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 33,
                            (char) (12708 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                            ImageFormat.getBitsPerPixel(0) + 12).intern()) ? 50 : 96) != 50) {
                        break;
                    }
                    int step = flowCounter + 53;
                    flowSeed = step % 128;
                    index = 1;
                    break found;
                }
                case -550936197: {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    // A match yields 1; any other value takes the plain break out to the -1 reset.
                    if ((str.equals(decodeString(13 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                            (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 39130),
                            TextUtils.getTrimmedLength("") + 111).intern()) ? 1 : 0) != 1) {
                        break;
                    }
                    int step = flowSeed + 13;
                    flowCounter = step % 128;
                    index = 4;
                    break found;
                }
                case -498709917: {
                    int count = 22 - TextUtils.getTrimmedLength("");
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (str.equals(decodeString(count,
                            (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                            423 - TextUtils.indexOf("", "", 0)).intern())) {
                        index = 16;
                        break found;
                    }
                    break;
                }
                case -305273429: {
                    if (str.equals(decodeString(50 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                            (char) (ViewConfiguration.getJumpTapTimeout() >> 16), TextUtils.getCapsMode("", 0, 0) + 123)
                            .intern())) {
                        int step = flowSeed + 93;
                        flowCounter = step % 128;
                        // Both parity arms assign 5, so the counter never changes the result,
                        // which is VASTActivity.
                        if (step % 2 == 0) {
                            index = 5;
                            break found;
                        }
                        index = 5;
                        break found;
                    }
                    break;
                }
                case -127691628: {
                    if (str.equals(decodeString(TextUtils.indexOf("", '0') + 30, (char) TextUtils.getCapsMode("", 0, 0),
                            View.getDefaultSize(0, 0) + 445).intern())) {
                        index = 17;
                        break found;
                    }
                    break;
                }
                case -94572171: {
                    if ((str.equals(decodeString(40 - View.resolveSizeAndState(0, 0, 0), (char) View.resolveSize(0, 0),
                            309 - TextUtils.getTrimmedLength("")).intern()) ? 4 : 48) != 4) {
                        break;
                    }
                    index = 11;
                    break found;
                }
                case 19250561: {
                    int count = Color.green(0) + 12;
                    char key = (char) (ExpandableListView.getPackedPositionType(0L) + 41576);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (str.equals(decodeString(count, key, 238 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern())) {
                        index = 8;
                        break found;
                    }
                    break;
                }
                case 60535239: {
                    if (str.equals(decodeString(21 - MotionEvent.axisFromString(""),
                            (char) (MotionEvent.axisFromString("") + 53961),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 580).intern())) {
                        int step = flowCounter + 43;
                        flowSeed = step % 128;
                        // Both parity arms assign 27, so the result is InterstitialWebAdapter
                        // either way.
                        if (step % 2 != 0) {
                            index = 27;
                            break found;
                        }
                        index = 27;
                        break found;
                    }
                    break;
                }
                case 250475836: {
                    int count = 41 - MotionEvent.axisFromString("");
                    char key = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 62632);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (str.equals(decodeString(count, key, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 248).intern())) {
                        index = 9;
                        break found;
                    }
                    break;
                }
                case 282975770: {
                    if (str.equals(decodeString((ViewConfiguration.getLongPressTimeout() >> 16) + 52,
                            (char) (View.resolveSize(0, 0) + 16195), View.MeasureSpec.getSize(0) + 59).intern())) {
                        index = 3;
                        break found;
                    }
                    break;
                }
                case 316592339: {
                    long threadTimeMillis = SystemClock.currentThreadTimeMillis();
                    // Unlike the other sign tests this one is taken relative to -1, so a thread
                    // time of 0 yields 1 and the length becomes 10 minus 1, that is 9.
                    if (str.equals(decodeString(10
                            - (threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1),
                            (char) Color.green(0), Color.red(0) + 562).intern())) {
                        index = 25;
                        break found;
                    }
                    break;
                }
                case 320151695: {
                    int count = TextUtils.getTrimmedLength("") + 14;
                    char key = (char) (46495 - AndroidCharacter.getMirror('0'));
                    long threadTimeMillis = SystemClock.currentThreadTimeMillis();
                    // Same relative-to-minus-one sign test as the previous case, added to the
                    // offset instead of subtracted from the length.
                    if (str.equals(decodeString(count, key,
                            (threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1) + 408)
                            .intern())) {
                        index = 15;
                        break found;
                    }
                    break;
                }
                case 562184145: {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (str.equals(decodeString(44 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                            (char) View.combineMeasuredStates(0, 0), 193 - ImageFormat.getBitsPerPixel(0)).intern())) {
                        index = 7;
                        break found;
                    }
                    break;
                }
                case 658170611: {
                    if (str.equals(decodeString(15 - TextUtils.indexOf("", ""), (char) (Gravity.getAbsoluteGravity(0, 0) + 34504),
                            ExpandableListView.getPackedPositionChild(0L) + 539).intern())) {
                        int step = flowCounter + 81;
                        flowSeed = step % 128;
                        index = 23;
                        break found;
                    }
                    break;
                }
                case 791823967: {
                    int count = View.getDefaultSize(0, 0) + 21;
                    long threadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (str.equals(decodeString(count,
                            (char) (1
                            - (threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1)),
                            TextUtils.indexOf("", "", 0, 0) + 173).intern())) {
                        index = 6;
                        break found;
                    }
                    break;
                }
                case 1082677956: {
                    // A match yields 1 and sets index 33; any other value breaks out to the reset.
                    if ((str.equals(decodeString(21 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                            (char) (ViewConfiguration.getEdgeSlop() >> 16), 691 - Gravity.getAbsoluteGravity(0, 0))
                            .intern()) ? 1 : 0) != 1) {
                        break;
                    }
                    index = 33;
                    break found;
                }
                case 1229221076: {
                    // The sense is reversed compared with the cases above: 34 means matched and
                    // leads to index 36, while 8 means no match.
                    if ((str.equals(decodeString(13 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                            (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                            TextUtils.getTrimmedLength("") + 736).intern()) ? 34 : 8) != 8) {
                        index = 36;
                        break found;
                    }
                    break;
                }
                case 1327838359: {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (str.equals(decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 23,
                            (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), Color.alpha(0) + 602)
                            .intern())) {
                        index = 28;
                        break found;
                    }
                    break;
                }
                case 1376601446: {
                    if (str.equals(decodeString(35 - ExpandableListView.getPackedPositionGroup(0L),
                            (char) (44360 - TextUtils.lastIndexOf("", '0', 0, 0)),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 362).intern())) {
                        index = 13;
                        break found;
                    }
                    break;
                }
                case 1580628368: {
                    // The 1/0 result is compared with 0, so any match sets index 21.
                    if ((str.equals(decodeString((android.os.Process.myTid() >> 22) + 16,
                            (char) (24463 - TextUtils.getOffsetBefore("", 0)),
                            (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 499).intern()) ? 1 : 0) != 0) {
                        index = 21;
                        break found;
                    }
                    break;
                }
                case 1629516599: {
                    int count = Gravity.getAbsoluteGravity(0, 0) + 9;
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (str.equals(decodeString(count, (char) (2226 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                            (byte) KeyEvent.getModifierMetaStateMask() + 572).intern())) {
                        index = 26;
                        break found;
                    }
                    break;
                }
                case 1715070728: {
                    if (str.equals(decodeString(14 - View.MeasureSpec.getSize(0),
                            (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 43190),
                            TextUtils.indexOf("", '0', 0, 0) + 643).intern())) {
                        index = 30;
                        break found;
                    }
                    break;
                }
                case 1790335218: {
                    // 44 means matched and sets index 34; 40 means no match.
                    if ((str.equals(decodeString(9 - Color.green(0), (char) (44510 - TextUtils.indexOf("", '0', 0)),
                            712 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern()) ? 44 : 40) != 40) {
                        index = 34;
                        break found;
                    }
                    break;
                }
                case 1836825076: {
                    if (str.equals(decodeString(MotionEvent.axisFromString("") + 14,
                            (char) (TextUtils.indexOf("", "", 0, 0) + 55735),
                            349 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern())) {
                        int step = flowCounter + 43;
                        flowSeed = step % 128;
                        index = 12;
                        break found;
                    }
                    break;
                }
                case 1942105373: {
                    // 37 means matched and sets index 14; 87 means no match.
                    if ((str.equals(decodeString(Color.green(0) + 12, (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                            KeyEvent.normalizeMetaState(0) + 397).intern()) ? 37 : 87) != 87) {
                        index = 14;
                        break found;
                    }
                    break;
                }
                case 2105422458: {
                    int count = TextUtils.lastIndexOf("", '0', 0, 0) + 12;
                    char key = (char) (4803 - TextUtils.indexOf("", '0'));
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // 2 means matched and sets index 0, which resolves to YASActivity just like
                    // index 1.
                    if ((str.equals(decodeString(count, key, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1)
                            .intern()) ? 2 : 32) != 2) {
                        break;
                    }
                    index = 0;
                    break found;
                }
                default:
                    break;
            }
            // Reached only through a plain break out of the switch, that is an unknown hash or a
            // known hash whose string did not match; the default below then returns null.
            index = -1;
        }
        // Second stage maps the index to a class. Indices 0 to 13 come in pairs, so two different
        // keys can yield the same class, while 14 to 36 each name one class or nested listener
        // type.
        switch (index) {
            case 0:
            case 1:
                return YASActivity.class;
            case 2:
            case 3:
                return WebViewActivity.class;
            case 4:
            case 5:
                return VASTActivity.class;
            case 6:
            case 7:
                return MRAIDExpandedActivity.class;
            case 8:
            case 9:
                return InlineAdView.class;
            case 10:
            case 11:
                return YASAdsMRAIDWebView.class;
            case 12:
            case 13:
                return YASAdsWebView.class;
            case 14:
                return CreativeInfo.class;
            case 15:
                return InterstitialAd.class;
            case 16:
                return InterstitialAd.InterstitialAdListener.class;
            case 17:
                return InterstitialAdAdapter.InterstitialAdAdapterListener.class;
            case 18:
                return YASAds.class;
            case 19:
                return SDKInfo.class;
            case 20:
                return YASPlacement.class;
            case 21:
                return InlineAdView.InlineAdListener.class;
            case 22:
                return InlineAdAdapter.InlineAdAdapterListener.class;
            case 23:
                return InlineAdAdapter.class;
            case 24:
                return AdContent.class;
            case 25:
                return AdSession.class;
            case 26:
                return DataStore.class;
            case 27:
                return InterstitialWebAdapter.class;
            case 28:
                return InterstitialVASTAdapter.class;
            case 29:
                return YASActivity.YASActivityConfig.class;
            case 30:
                return VASTController.class;
            case 31:
                return VASTController.VASTControllerListener.class;
            case 32:
                return WebController.class;
            case 33:
                return WebController.WebControllerListener.class;
            case 34:
                return Waterfall.class;
            case 35:
                return WaterfallResult.class;
            case 36:
                return VASTVideoView.class;
            // Taken for -1, so callers must expect a null class for any key that did not match.
            default:
                return null;
        }
    }

    @Override
    final Map<String, MethodHandler> buildHandlers() {
        // A new map is built on every call and every key is decoded again; if two decoded names
        // were ever equal, the later put would replace the earlier handler.
        Map<String, MethodHandler> hashMap = new HashMap<>();
        // Takes no arguments: the list and call context are ignored and the site id from YASAds is
        // returned.
        hashMap.put(decodeString(9 - (ViewConfiguration.getKeyRepeatDelay() >> 16), (char) (12725 - TextUtils.getOffsetAfter("", 0)),
                -16776467 - Color.rgb(0, 0, 0)).intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getSiteId();
            }
        });
        // Each local set before a put belongs to exactly one entry and only feeds that entry's
        // decode call.
        int sdkInfoCount = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 10;
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // Returns the SDKInfo object itself, unlike getSdkVersion, which returns only its version
        // field.
        hashMap.put(decodeString(sdkInfoCount, (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 15939),
                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 758).intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getSdkInfo();
            }
        });
        int placementIdCount = (ViewConfiguration.getTapTimeout() >> 16) + 26;
        char placementIdKey = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 39251);
        float minVolume = AudioTrack.getMinVolume();
        // Expects an InterstitialAd as element 0 of the list; another type throws
        // ClassCastException and an empty list throws IndexOutOfBoundsException. The same
        // positional contract holds for every handler below.
        hashMap.put(decodeString(placementIdCount, placementIdKey, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 768).intern(),
                new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getInterstitialPlacementId((InterstitialAd) list.get(0));
            }
        });
        float complexToFloat = TypedValue.complexToFloat(0);
        // Reads the interstitial's AdSession from the same element 0 as the previous handler.
        hashMap.put(decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 24,
                (char) (Gravity.getAbsoluteGravity(0, 0) + 61368), 794 - TextUtils.indexOf("", "")).intern(),
                new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getInterstitialAdSession((InterstitialAd) list.get(0));
            }
        });
        int inlinePlacementCount = Color.alpha(0) + 20;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The two InlineAdView handlers mirror the interstitial pair, returning placement id and
        // ad session.
        hashMap.put(decodeString(inlinePlacementCount, (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                MotionEvent.axisFromString("") + 819).intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getInlinePlacementId((InlineAdView) list.get(0));
            }
        });
        hashMap.put(decodeString((KeyEvent.getMaxKeyCode() >> 16) + 18, (char) Color.green(0), 838 - Color.green(0)).intern(),
                new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getInlineAdSession((InlineAdView) list.get(0));
            }
        });
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        // Takes a YASPlacement and returns its CreativeInfo, which a caller can pass to the next
        // two handlers to read the creative id and demand source.
        hashMap.put(decodeString((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 14,
                (char) (ViewConfiguration.getTouchSlop() >> 8), (ViewConfiguration.getKeyRepeatDelay() >> 16) + 856)
                .intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getPlacementCreativeInfo((YASPlacement) list.get(0));
            }
        });
        hashMap.put(decodeString(13 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) View.getDefaultSize(0, 0),
                -16776345 - Color.rgb(0, 0, 0)).intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getCreativeId((CreativeInfo) list.get(0));
            }
        });
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        hashMap.put(decodeString((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 14,
                (char) (50665 - (android.os.Process.myTid() >> 22)), 883 - TextUtils.lastIndexOf("", '0', 0)).intern(),
                new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getDemandSource((CreativeInfo) list.get(0));
            }
        });
        long uptimeMillis = SystemClock.uptimeMillis();
        // Web and VAST interstitial adapters each expose an AdContent; the two handlers after them
        // accept that AdContent and return its content string or metadata map.
        hashMap.put(decodeString(32 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                (char) (ViewConfiguration.getPressedStateDuration() >> 16), TextUtils.lastIndexOf("", '0', 0) + 900)
                .intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getWebAdContent((InterstitialWebAdapter) list.get(0));
            }
        });
        int vastContentCount = AndroidCharacter.getMirror('0') - 20;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        long secondElapsedRealtime = SystemClock.elapsedRealtime();
        hashMap.put(decodeString(vastContentCount, (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1),
                931 - (secondElapsedRealtime < 0L ? -1 : secondElapsedRealtime == 0L ? 0 : 1)).intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getVastAdContent((InterstitialVASTAdapter) list.get(0));
            }
        });
        hashMap.put(decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 10, (char) KeyEvent.getDeadChar(0, 0),
                958 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getContentString((AdContent) list.get(0));
            }
        });
        int metadataCount = KeyEvent.normalizeMetaState(0) + 11;
        float pointLength = PointF.length(0.0F, 0.0F);
        hashMap.put(decodeString(metadataCount, (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 58597), 968 - View.resolveSize(0, 0))
                .intern(), new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                return getContentMetadata((AdContent) list.get(0));
            }
        });
        int listenerCount = (android.os.Process.myTid() >> 22) + 25;
        char listenerKey = (char) TextUtils.indexOf("", "", 0);
        float secondComplexToFloat = TypedValue.complexToFloat(0);
        // The only handler with two arguments: element 0 must be the VASTController and element 1
        // the listener to install. It returns null because the setter has no result.
        hashMap.put(decodeString(listenerCount, listenerKey, (secondComplexToFloat > 0.0F ? 1 : secondComplexToFloat == 0.0F ? 0 : -1) + 979).intern(),
                new MethodHandler() {
            @Override
            public final Object handle(List<Object> list, CallContext callContext) {
                setVastListener((VASTController) list.get(0), (VASTController.VASTControllerListener) list.get(1));
                return null;
            }
        });
        // Counter step after every entry is inserted; it does not affect the map returned.
        int next = flowCounter + 91;
        flowSeed = next % 128;
        return hashMap;
    }

    /**
     * Backs the site id handler: returns YASAds.getSiteId() unchanged, stepping both counters
     * around the call.
     */
    private static String getSiteId() {
        int next = flowSeed + 89;
        flowCounter = next % 128;
        // Any exception from the SDK propagates to the handler's caller, as with every getter
        // below.
        String siteId = YASAds.getSiteId();
        next = flowCounter + 37;
        flowSeed = next % 128;
        if ((next % 2 != 0 ? 78 : 62) != 62) {
            int fault = 82 / 0;
        }
        return siteId;
    }

    /**
     * Backs the SDK info handler; getSdkVersion does not go through this helper but calls
     * YASAds.getSDKInfo directly.
     */
    private static SDKInfo getSdkInfo() {
        int next = flowCounter + 61;
        flowSeed = next % 128;
        // Worked example: with flowCounter at 1, flowSeed becomes 62, and then flowCounter becomes
        // 127; neither value reaches the result.
        SDKInfo sdkInfo = YASAds.getSDKInfo();
        next = flowSeed + 65;
        flowCounter = next % 128;
        return sdkInfo;
    }

    /**
     * Backs the interstitial placement id handler; a null ad throws NullPointerException at the
     * getter call.
     */
    private static String getInterstitialPlacementId(InterstitialAd interstitialAd) {
        int next = flowSeed + 5;
        flowCounter = next % 128;
        int branch = next % 2 == 0 ? 0 : 1;
        String placementId = interstitialAd.getPlacementId();
        if (branch != 1) {
            int length = ((Object[]) null).length;
        }
        return placementId;
    }

    /**
     * Backs the interstitial session handler; the session is read before the parity checks, so
     * which path runs does not change the value returned.
     */
    private static AdSession getInterstitialAdSession(InterstitialAd interstitialAd) {
        int next = flowSeed + 1;
        flowCounter = next % 128;
        int branch = next % 2 == 0 ? 38 : 30;
        AdSession adSession = interstitialAd.getAdSession();
        if (branch != 30) {
            ((YasClassResolver) null).superHashCode();
        }
        next = flowCounter + 97;
        flowSeed = next % 128;
        if ((next % 2 != 0 ? 26 : 16) != 26) {
            return adSession;
        }
        int length = ((Object[]) null).length;
        return adSession;
    }

    /**
     * Backs the inline placement id handler; both counter steps here start from flowSeed and write
     * flowCounter, so only the second write survives.
     */
    private static String getInlinePlacementId(InlineAdView inlineAdView) {
        int next = flowSeed + 17;
        flowCounter = next % 128;
        String placementId = inlineAdView.getPlacementId();
        next = flowSeed + 15;
        flowCounter = next % 128;
        if ((next % 2 == 0 ? 46 : 70) != 70) {
            ((YasClassResolver) null).superHashCode();
        }
        return placementId;
    }

    /**
     * Backs the inline session handler; the plainest helper, with the SDK call between two counter
     * steps.
     */
    private static AdSession getInlineAdSession(InlineAdView inlineAdView) {
        int next = flowCounter + 103;
        flowSeed = next % 128;
        AdSession adSession = inlineAdView.getAdSession();
        next = flowCounter + 41;
        flowSeed = next % 128;
        return adSession;
    }

    /**
     * Backs the creative info handler; the returned CreativeInfo is the argument type for the
     * creative id and demand source helpers.
     */
    private static CreativeInfo getPlacementCreativeInfo(YASPlacement placement) {
        int next = flowSeed + 63;
        flowCounter = next % 128;
        CreativeInfo creativeInfo = placement.getCreativeInfo();
        next = flowCounter + 121;
        flowSeed = next % 128;
        return creativeInfo;
    }

    /**
     * Backs the creative id handler; the value is read before the parity check and returned as is.
     */
    private static String getCreativeId(CreativeInfo creativeInfo) {
        int next = flowSeed + 113;
        flowCounter = next % 128;
        int branch = next % 2 == 0 ? 0 : 1;
        String creativeId = creativeInfo.getCreativeId();
        if (branch == 0) {
            ((YasClassResolver) null).superHashCode();
        }
        return creativeId;
    }

    /**
     * Backs the demand source handler, read from the same CreativeInfo as the creative id.
     */
    private static String getDemandSource(CreativeInfo creativeInfo) {
        int next = flowSeed + 85;
        flowCounter = next % 128;
        int branch = next % 2 == 0 ? 0 : 1;
        String demandSource = creativeInfo.getDemandSource();
        if (branch == 0) {
            int fault = 11 / 0;
        }
        return demandSource;
    }

    /**
     * Backs the web adapter content handler; returns the AdContent from
     * InterstitialWebAdapter.getAdContent().
     */
    private static AdContent getWebAdContent(InterstitialWebAdapter interstitialWebAdapter) {
        int next = flowSeed + 41;
        flowCounter = next % 128;
        AdContent adContent = interstitialWebAdapter.getAdContent();
        next = flowCounter + 37;
        flowSeed = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return adContent;
        }
        int fault = 6 / 0;
        return adContent;
    }

    /**
     * Backs the VAST adapter content handler; same shape as the web variant but steps from
     * flowCounter.
     */
    private static AdContent getVastAdContent(InterstitialVASTAdapter interstitialVASTAdapter) {
        int next = flowCounter + 7;
        flowSeed = next % 128;
        AdContent adContent = interstitialVASTAdapter.getAdContent();
        next = flowCounter + 13;
        flowSeed = next % 128;
        if ((next % 2 != 0 ? 12 : 38) != 12) {
            return adContent;
        }
        int fault = 37 / 0;
        return adContent;
    }

    /**
     * Backs the content string handler; returns AdContent.getContent() as is.
     */
    private static String getContentString(AdContent adContent) {
        int next = flowSeed + 121;
        flowCounter = next % 128;
        String content = adContent.getContent();
        next = flowSeed + 103;
        flowCounter = next % 128;
        if ((next % 2 == 0 ? 72 : 35) != 72) {
            return content;
        }
        int length = ((Object[]) null).length;
        return content;
    }

    /**
     * Backs the metadata handler; returns the map from AdContent.getMetadata() directly, without
     * copying it here.
     */
    private static Map<String, Object> getContentMetadata(AdContent adContent) {
        int next = flowSeed + 41;
        flowCounter = next % 128;
        int branch = next % 2 == 0 ? 93 : 77;
        Map<String, Object> metadata = adContent.getMetadata();
        if (branch == 93) {
            ((YasClassResolver) null).superHashCode();
        }
        return metadata;
    }

    /**
     * Backs the two-argument handler: installs the listener on the controller and returns nothing;
     * the counters are stepped both before and after the call.
     */
    private static void setVastListener(VASTController controller, VASTController.VASTControllerListener listener) {
        int next = flowCounter + 75;
        flowSeed = next % 128;
        int branch = next % 2 != 0 ? 0 : 1;
        controller.setListener(listener);
        if (branch == 0) {
            ((YasClassResolver) null).superHashCode();
        }
        next = flowSeed + 81;
        flowCounter = next % 128;
    }

    // Decodes n characters of the encoded table starting at offset i, using c as an extra key.
    private static String decodeString(int n, char c, int i) {
        String s;
        // Holds DecodeState.lock for the whole loop because the loop position lives in the static
        // DecodeState.index shared by every caller; without the lock two threads decoding at once
        // would advance the same position and garble both results.
        synchronized (DecodeState.lock) {
            // n must be non-negative and i + n must not exceed the 1004 table chars, or array
            // creation or indexing throws.
            char[] chars = new char[n];
            // Reset under the lock so every decode starts at position 0, whatever a previous call
            // left behind.
            DecodeState.index = 0;
            while (DecodeState.index < n) {
                // Each output char is table char XOR (position times decodeKey) XOR c, computed as
                // a long and narrowed to its low 16 bits; at position 0 the product is 0, so the
                // first char is simply encodedChars[i] XOR c.
                chars[DecodeState.index] = (char) (int) (encodedChars[DecodeState.index + i] ^ DecodeState.index * decodeKey ^ c);
                DecodeState.index++;
            }
            // The string is built inside the lock but returned after release; callers intern it so
            // equal names share one instance.
            s = new String(chars);
        }
        return s;
    }

    static {
        // Runs once when the class is initialized, so the table and key are in place before any
        // decode call.
        try {
            String str = "";
            char[] chars = new char[1004];
            // Encodes the literal as ISO-8859-1, one byte per char, then reads those bytes as
            // big-endian 16-bit chars, so each table char comes from two consecutive bytes; the
            // byte array must hold at least 2008 bytes or get throws BufferUnderflowException.
            ByteBuffer.wrap(str.getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1004);
            encodedChars = chars;
            // Fixed key that decodeString multiplies by each position.
            decodeKey = -3576267591661398423L;
        } catch (Throwable e) {
            // Any failure, including the checked UnsupportedEncodingException from getBytes, is
            // thrown on unchanged; from a static initializer a non-Error throwable surfaces as
            // ExceptionInInitializerError, and later uses of the class then fail with
            // NoClassDefFoundError.
            throw rethrow(e);
        }
    }

    /**
     * Throws th cast to the erased type parameter, so a checked exception escapes without being
     * declared or wrapped; it never returns normally, and the RuntimeException return type only
     * lets callers write throw rethrow(e) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Exposes the superclass hashCode under a private name.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}

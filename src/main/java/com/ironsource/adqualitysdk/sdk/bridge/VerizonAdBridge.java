/*
 * Connects an ad-quality layer to the classes of the ad SDK it wraps. It reports that SDK's
 * version, turns string names into SDK classes, and builds a table of named handlers that read
 * placement ids, sessions, creative info, ad content and metadata from SDK objects, or attach a
 * VAST listener. Every name it compares or registers comes from decryptString at run time, which
 * reads the static stringTable and decryptKey, so the static initializer must finish before any
 * lookup can work. Each handler unpacks its argument list and forwards to one private static
 * accessor that makes a single SDK call. The two static counters are shared by every method and
 * rewritten on many calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.verizon.ads.AdContent;
import com.verizon.ads.AdSession;
import com.verizon.ads.CreativeInfo;
import com.verizon.ads.DataStore;
import com.verizon.ads.VASAds;
import com.verizon.ads.Waterfall;
import com.verizon.ads.WaterfallResult;
import com.verizon.ads.edition.BuildConfig;
import com.verizon.ads.inlineplacement.InlineAdAdapter;
import com.verizon.ads.inlineplacement.InlineAdView;
import com.verizon.ads.interstitialplacement.InterstitialAd;
import com.verizon.ads.interstitialplacement.InterstitialAdAdapter;
import com.verizon.ads.interstitialvastadapter.InterstitialVASTAdapter;
import com.verizon.ads.interstitialvastadapter.VASTActivity;
import com.verizon.ads.interstitialwebadapter.InterstitialWebAdapter;
import com.verizon.ads.interstitialwebadapter.WebViewActivity;
import com.verizon.ads.support.VASActivity;
import com.verizon.ads.support.VASPlacement;
import com.verizon.ads.vastcontroller.VASTController;
import com.verizon.ads.vastcontroller.VASTVideoView;
import com.verizon.ads.webcontroller.WebController;
import com.verizon.ads.webview.MRAIDExpandedActivity;
import com.verizon.ads.webview.VASAdsMRAIDWebView;
import com.verizon.ads.webview.VASAdsWebView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor hands its one string to NetworkAdapter and adds no instance state of its own, so
 * every instance shares the same static table, key and counters.
 */
public final class VerizonAdBridge extends NetworkAdapter {
    // Call counters; the branches guarded by their parity are never taken.
    private static int stateIndex = 1;
    /**
     * Each write to either counter is (other counter + a positive constant) % 128 from
     * non-negative operands, so both values stay within 0..127.
     */
    private static int stateCounter;
    /**
     * Filled once by the static initializer with 1001 chars; decryptString reads the slice from
     * offset to offset + length - 1, so every offset plus length used in this class has to stay at
     * or below 1001, which the largest call here (offset 975, length 25) meets exactly.
     */
    private static char[] stringTable;
    /**
     * Mixed into each decoded char as position times this value; after the XOR the result is cast
     * to int and then to char, so only the low 16 bits of each product reach the output.
     */
    private static long decryptKey;

    public VerizonAdBridge(String str) {
        super(str);
    }

    /**
     * Returns the SDK version, looked up through the tracker from ConfigGetter on BuildConfig
     * under a name decoded at call time, or null when any step of the lookup throws.
     */
    @Override
    public final String getSdkVersion() {
        int i2 = stateCounter + 117;
        stateIndex = i2 % 128;
        // The parity of the bumped counter decides which of the two decode calls below builds the
        // field name.
        int i3 = i2 % 2 == 0 ? 8 : 6;
        String str;
        try {
            Tracker tracker;
            Class<BuildConfig> buildConfigClass;
            String name;
            // Both branches fetch the same tracker and the same class and differ only in the
            // length, key and offset passed to decryptString.
            if (i3 != 6) {
                tracker = ConfigGetter.getInstance().getTracker();
                buildConfigClass = BuildConfig.class;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                name = decryptString(88 >> (elapsedCpuTime < 1L ? -1 : elapsedCpuTime == 1L ? 0 : 1), (char) (13500 >> TextUtils.lastIndexOf("", 'F', 0)), -1 >>> (byte) KeyEvent.getModifierMetaStateMask());
            } else {
                tracker = ConfigGetter.getInstance().getTracker();
                buildConfigClass = BuildConfig.class;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                // The three-way compare of elapsed CPU time yields -1, 0 or 1; once the process
                // has used CPU time it is 1, so the length here works out to 13 - 1 = 12.
                name = decryptString(13 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), (char) (31136 - TextUtils.lastIndexOf("", '0', 0)), -1 - (byte) KeyEvent.getModifierMetaStateMask());
            }
            // intern() makes the decoded name the canonical String instance before it goes to the
            // tracker.
            str = tracker.get(buildConfigClass, name.intern());
        } catch (Throwable unused) {
            // Any Throwable, errors included, is swallowed here and reported as an unknown version
            // instead of reaching the caller.
            return null;
        }
        int i4 = stateCounter + 89;
        stateIndex = i4 % 128;
        int i5 = i4 % 2;
        return str;
    }

    /**
     * Turns a name into an ad SDK class in two steps: the first switch uses the hash code to pick
     * a case and, only on an exact equals with that case's decoded name, sets an index; the second
     * switch turns the index into a class.
     */
    @Override
    final Class resolveClass(String str) {
        // hashCode() on a null name throws NullPointerException, so callers must pass a non-null
        // string.
        int hashCode = str.hashCode();
        int index;
        switch (hashCode) {
            case -1985702360: {
                // ImageFormat.getBitsPerPixel(0) is -1 for the unknown format, so the length
                // becomes 14 - (-1) = 15.
                int i4 = 14 - ImageFormat.getBitsPerPixel(0);
                char c1 = (char) (KeyEvent.getMaxKeyCode() >> 16);
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                // The equals check after a matching hash guards against another string with the
                // same hash code; any thread time of 0 ms or more compares above -1 to give 1, so
                // the offset here is 1 + 57 = 58.
                if (str.equals(decryptString(i4, c1, (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 57).intern())) {
                    int i5 = stateIndex + 107;
                    stateCounter = i5 % 128;
                    int i6 = i5 % 2;
                    index = 2;
                    break;
                }
                // A hash match whose equals fails leaves the index at -1, which the second switch
                // turns into null.
                index = -1;
                break;
            }
            case -1886126167: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                int i4 = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 43;
                char c1 = (char) ((android.os.Process.myTid() >> 22) + 64303);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                // complexToFraction(0, 0, 0) is 0, so its sign compare adds nothing and the offset
                // stays 269.
                if (str.equals(decryptString(i4, c1, (complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1) + 269).intern())) {
                    int i5 = stateIndex + 81;
                    stateCounter = i5 % 128;
                    int i6 = i5 % 2;
                    index = 9;
                    break;
                }
                index = -1;
                break;
            }
            case -1770293112:
                // normalizeMetaState(0) is 0, so this case decodes a 6-char name.
                if (str.equals(decryptString(KeyEvent.normalizeMetaState(0) + 6, (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16), TextUtils.indexOf("", "", 0, 0) + 500).intern())) {
                    index = 18;
                    break;
                }
                index = -1;
                break;
            case -1695562663: {
                // getPackedPositionGroup(0L) is 0, giving a 17-char name; the CPU-time compare
                // then takes 1 from 633.
                int i4 = ExpandableListView.getPackedPositionGroup(0L) + 17;
                char c1 = (char) TextUtils.getTrimmedLength("");
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (str.equals(decryptString(i4, c1, 633 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)).intern())) {
                    index = 27;
                    break;
                }
                index = -1;
                break;
            }
            case -1577933199:
                // indexOf on an empty string returns -1, so the length is 12 + 1 = 13 and the key
                // is -1 + 1 = 0; getAbsoluteGravity(0, 0) is 0, so the offset is 373.
                if (str.equals(decryptString(12 - TextUtils.indexOf("", '0', 0, 0), (char) (TextUtils.indexOf("", '0') + 1), Gravity.getAbsoluteGravity(0, 0) + 373).intern())) {
                    index = 12;
                    break;
                }
                index = -1;
                break;
            case -1275452944:
                // indexOf("", '0', 0, 0) is -1 and Color.blue(0) is 0, so this reads 13 chars with
                // key 0.
                if (str.equals(decryptString(TextUtils.indexOf("", '0', 0, 0) + 14, (char) Color.blue(0), 685 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                    index = 30;
                    break;
                }
                index = -1;
                break;
            case -1247968508: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                // The thread-time compare gives 1, so the length is 46 - 1 = 45, and
                // View.resolveSizeAndState(0, 0, 0) keeps the offset at 212.
                if (str.equals(decryptString(46 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1), (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 34334), View.resolveSizeAndState(0, 0, 0) + 212).intern())) {
                    index = 7;
                    break;
                }
                index = -1;
                break;
            }
            case -1093658057: {
                int i4 = 59 - AndroidCharacter.getMirror('0');
                float scrollFriction = ViewConfiguration.getScrollFriction();
                // getMirror('0') returns '0' (48) because it is not a mirrored char, so the length
                // is 59 - 48 = 11.
                if (str.equals(decryptString(i4, (char) ((scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) + 30564), 12 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern())) {
                    index = 0;
                    break;
                }
                index = -1;
                break;
            }
            case -1041559633:
                // Color.alpha(0) and Color.blue(0) are both 0, so this reads 15 chars from offset
                // 728; for any touch slop under 256 px the shift adds 0 to the key 6827.
                if (str.equals(decryptString(Color.alpha(0) + 15, (char) ((ViewConfiguration.getTouchSlop() >> 8) + 6827), Color.blue(0) + 728).intern())) {
                    index = 33;
                    break;
                }
                index = -1;
                break;
            case -934975289: {
                int i4 = (android.os.Process.myPid() >> 22) + 23;
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // The global-action timeout is positive, so its compare gives 1 and the key
                // becomes 1 - 1 = 0.
                if (str.equals(decryptString(i4, (char) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)), 522 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                    index = 20;
                    break;
                }
                index = -1;
                break;
            }
            case -832601017:
                // indexOf on an empty string is -1, so the length is 53 + 1 = 54, and
                // getDefaultSize(0, 0) leaves the offset at 73.
                if (str.equals(decryptString(53 - TextUtils.indexOf("", '0'), (char) (ImageFormat.getBitsPerPixel(0) + 38786), 73 - View.getDefaultSize(0, 0)).intern())) {
                    index = 3;
                    break;
                }
                index = -1;
                break;
            case -744650788: {
                int i4 = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 22;
                char c1 = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                float complexToFloat = TypedValue.complexToFloat(0);
                if (str.equals(decryptString(i4, c1, (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1) + 663).intern())) {
                    index = 29;
                    break;
                }
                index = -1;
                break;
            }
            case -716864842: {
                float complexToFloat = TypedValue.complexToFloat(0);
                // complexToFloat(0) is 0, so the length stays 9 - 0 = 9.
                int i4 = 9 - (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1);
                char c1 = (char) (android.os.Process.myTid() >> 22);
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                if (str.equals(decryptString(i4, c1, 561 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)).intern())) {
                    index = 22;
                    break;
                }
                index = -1;
                break;
            }
            case -679258090: {
                int i4 = 37 - ExpandableListView.getPackedPositionGroup(0L);
                char c1 = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                long uptimeMillis = SystemClock.uptimeMillis();
                // Uptime is positive, so the offset is 387 - 1 = 386.
                if (str.equals(decryptString(i4, c1, 387 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern())) {
                    int i5 = stateCounter + 95;
                    stateIndex = i5 % 128;
                    int i6 = i5 % 2;
                    index = 13;
                    break;
                }
                index = -1;
                break;
            }
            case -550936197:
                if (str.equals(decryptString((ViewConfiguration.getJumpTapTimeout() >> 16) + 12, (char) View.MeasureSpec.makeMeasureSpec(0, 0), TextUtils.getCapsMode("", 0, 0) + 127).intern())) {
                    index = 4;
                    break;
                }
                index = -1;
                break;
            case -498709917: {
                // getMirror('0') is 48, so the length is 48 - 26 = 22.
                int i4 = AndroidCharacter.getMirror('0') - 26;
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                long uptimeMillis = SystemClock.uptimeMillis();
                if (str.equals(decryptString(i4, (char) (27170 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)), (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 448).intern())) {
                    int i5 = stateCounter + 39;
                    stateIndex = i5 % 128;
                    int i6 = i5 % 2;
                    index = 16;
                    break;
                }
                index = -1;
                break;
            }
            case -127691628:
                // getDeadChar(0, 0) yields 0, so the length is 29.
                if (str.equals(decryptString(KeyEvent.getDeadChar(0, 0) + 29, (char) (46413 - View.resolveSize(0, 0)), TextUtils.indexOf("", "", 0, 0) + 471).intern())) {
                    index = 17;
                    break;
                }
                index = -1;
                break;
            case 19250561: {
                // lastIndexOf on an empty string is -1, so the length is 11 + 1 = 12.
                int i4 = 11 - TextUtils.lastIndexOf("", '0');
                char c1 = (char) (TextUtils.getCapsMode("", 0, 0) + 27334);
                long uptimeMillis = SystemClock.uptimeMillis();
                if (str.equals(decryptString(i4, c1, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 256).intern())) {
                    index = 8;
                    break;
                }
                index = -1;
                break;
            }
            case 60535239: {
                int i4 = KeyEvent.normalizeMetaState(0) + 22;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (str.equals(decryptString(i4, (char) (39650 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)), KeyEvent.normalizeMetaState(0) + 587).intern())) {
                    int i5 = stateIndex + 95;
                    stateCounter = i5 % 128;
                    index = 25;
                    break;
                }
                index = -1;
                break;
            }
            case 316592339:
                if (str.equals(decryptString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 9, (char) (ViewConfiguration.getScrollDefaultDelay() >> 16), (android.os.Process.myTid() >> 22) + 569).intern())) {
                    index = 23;
                    break;
                }
                index = -1;
                break;
            case 320151695: {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                // Scroll friction is a positive constant, so the length is 15 - 1 = 14, and
                // Color.red(0) leaves the offset at 435.
                if (str.equals(decryptString(15 - (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1), (char) (10765 - TextUtils.getOffsetBefore("", 0)), Color.red(0) + 435).intern())) {
                    index = 15;
                    break;
                }
                index = -1;
                break;
            }
            case 658170611:
                if (str.equals(decryptString(15 - (ViewConfiguration.getFadingEdgeLength() >> 16), (char) TextUtils.indexOf("", ""), (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 545).intern())) {
                    index = 21;
                    int i142 = stateIndex + 15;
                    stateCounter = i142 % 128;
                    int i143 = i142 % 2;
                    break;
                }
                index = -1;
                break;
            case 791823967: {
                int i4 = TextUtils.indexOf("", "", 0, 0) + 21;
                char c1 = (char) (ExpandableListView.getPackedPositionGroup(0L) + 58646);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (str.equals(decryptString(i4, c1, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 190).intern())) {
                    index = 6;
                    break;
                }
                index = -1;
                break;
            }
            case 904737560: {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                // A positive zoom-controls timeout makes the length 53 - 1 = 52.
                if (str.equals(decryptString(53 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16), 139 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                    index = 5;
                    break;
                }
                index = -1;
                break;
            }
            case 1082677956: {
                int i4 = AndroidCharacter.getMirror('0') - 27;
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                // getMirror('0') is 48, so the length is 21; the thread-time compare gives 1, so
                // the key is 1 - 1 = 0.
                if (str.equals(decryptString(i4, (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1), 698 - View.MeasureSpec.getMode(0)).intern())) {
                    int i22 = stateCounter + 15;
                    stateIndex = i22 % 128;
                    // Both parity branches set the same index 31; only the shared counter differs
                    // afterwards.
                    if (i22 % 2 == 0) {
                        index = 31;
                        break;
                    }
                    index = 31;
                    break;
                }
                index = -1;
                break;
            }
            case 1229221076: {
                int i4 = 13 - (ViewConfiguration.getEdgeSlop() >> 16);
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                // getPackedPositionForGroup(0) packs group 0 into a non-zero value, so its sign
                // compare gives the key char 1.
                if (str.equals(decryptString(i4, (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), ExpandableListView.getPackedPositionType(0L) + 743).intern())) {
                    index = 34;
                    break;
                }
                index = -1;
                break;
            }
            case 1327838359:
                if (str.equals(decryptString(TextUtils.indexOf("", "", 0) + 23, (char) View.MeasureSpec.getMode(0), 609 - KeyEvent.normalizeMetaState(0)).intern())) {
                    index = 26;
                    break;
                }
                index = -1;
                break;
            case 1379339461:
                // indexOf on an empty string is -1, so this reads 41 + 1 = 42 chars.
                if (str.equals(decryptString(41 - TextUtils.indexOf("", '0'), (char) (ExpandableListView.getPackedPositionType(0L) + 45721), (android.os.Process.myTid() >> 22) + 331).intern())) {
                    index = 11;
                    break;
                }
                index = -1;
                break;
            case 1580628368:
                // With MeasureSpec size 0 the length is 16 and the key is 0.
                if (str.equals(decryptString(16 - View.MeasureSpec.getSize(0), (char) View.MeasureSpec.getSize(0), (byte) KeyEvent.getModifierMetaStateMask() + 507).intern())) {
                    int i28 = stateCounter + 63;
                    stateIndex = i28 % 128;
                    index = 19;
                    break;
                }
                index = -1;
                break;
            case 1629516599:
                // getBitsPerPixel(0) is -1, so the length is 8 + 1 = 9.
                if (str.equals(decryptString(8 - ImageFormat.getBitsPerPixel(0), (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), 578 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                    index = 24;
                    break;
                }
                index = -1;
                break;
            case 1715070728: {
                // lastIndexOf on an empty string is -1, so the length is 14; positive uptime makes
                // the key 1 - 1 = 0.
                int i4 = 13 - TextUtils.lastIndexOf("", '0', 0);
                long uptimeMillis = SystemClock.uptimeMillis();
                if (str.equals(decryptString(i4, (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)), 649 - TextUtils.getCapsMode("", 0, 0)).intern())) {
                    index = 28;
                    break;
                }
                index = -1;
                break;
            }
            case 1785823050:
                if (str.equals(decryptString(18 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) (60235 - TextUtils.lastIndexOf("", '0', 0, 0)), 313 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                    index = 10;
                    break;
                }
                index = -1;
                break;
            case 1790335218:
                if (str.equals(decryptString((android.os.Process.myTid() >> 22) + 9, (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 719).intern())) {
                    index = 32;
                    break;
                }
                index = -1;
                break;
            case 1942105373: {
                int i4 = 11 - ImageFormat.getBitsPerPixel(0);
                char c1 = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
                float complexToFloat = TypedValue.complexToFloat(0);
                // complexToFloat(0) is 0, so the offset stays 423 and the length is 11 + 1 = 12.
                if (str.equals(decryptString(i4, c1, 423 - (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1)).intern())) {
                    int i202 = stateIndex + 1;
                    stateCounter = i202 % 128;
                    index = 14;
                    break;
                }
                index = -1;
                break;
            }
            case 2112693234: {
                float maxVolume = AudioTrack.getMaxVolume();
                float length = PointF.length(0.0f, 0.0f);
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                // AudioTrack.getMaxVolume() is 1.0, so the length is 1 + 34 = 35; PointF.length(0,
                // 0) is 0, so the key stays 52715.
                if (str.equals(decryptString((maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1) + 34, (char) (52715 - (length > 0.0f ? 1 : length == 0.0f ? 0 : -1)), (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 24).intern())) {
                    int i212 = stateIndex + 3;
                    stateCounter = i212 % 128;
                    int i22 = i212 % 2;
                    index = 1;
                    break;
                }
                index = -1;
                break;
            }
            default:
                // A hash that no case lists goes straight to -1 without decoding anything.
                index = -1;
                break;
        }
        // Indices 0 to 13 come in pairs, so two different names reach each of those seven classes;
        // indices 14 to 34 each reach a class of their own.
        switch (index) {
            case 0:
            case 1:
                return VASActivity.class;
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
                return VASAdsMRAIDWebView.class;
            case 12:
            case 13:
                return VASAdsWebView.class;
            case 14:
                return CreativeInfo.class;
            case 15:
                return InterstitialAd.class;
            case 16:
                return InterstitialAd.InterstitialAdListener.class;
            case 17:
                return InterstitialAdAdapter.InterstitialAdAdapterListener.class;
            case 18:
                return VASAds.class;
            case 19:
                return InlineAdView.InlineAdListener.class;
            case 20:
                return InlineAdAdapter.InlineAdAdapterListener.class;
            case 21:
                return InlineAdAdapter.class;
            case 22:
                return AdContent.class;
            case 23:
                return AdSession.class;
            case 24:
                return DataStore.class;
            case 25:
                return InterstitialWebAdapter.class;
            case 26:
                return InterstitialVASTAdapter.class;
            case 27:
                return VASActivity.VASActivityConfig.class;
            case 28:
                return VASTController.class;
            case 29:
                return VASTController.VASTControllerListener.class;
            case 30:
                return WebController.class;
            case 31:
                return WebController.WebControllerListener.class;
            case 32:
                return Waterfall.class;
            case 33:
                return WaterfallResult.class;
            case 34:
                return VASTVideoView.class;
            default:
                // Index -1, from an unknown hash or a failed equals, returns null instead of
                // throwing, so callers must check for null.
                return null;
        }
    }

    static {
        // Runs once when the class loads and before any decode, so every name used in this class
        // depends on what this block stores.
        try {
            char[] cArr = new char[1001];
            // ISO-8859-1 gives one byte per source char, and asCharBuffer reads those bytes two at
            // a time in big-endian order to form each table char.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(cArr, 0, 1001);
            stringTable = cArr;
            decryptKey = 2695967536242106343L;
        } catch (Throwable e) {
            // rethrow throws the original Throwable; since it is declared to return
            // RuntimeException, this line compiles without a checked throws clause, and a failure
            // here makes class initialization fail.
            throw rethrow(e);
        }
    }

    /**
     * Builds a new HashMap on each call, with thirteen put calls that map a decoded name to a
     * handler; a repeated decoded name would replace the earlier handler, so the thirteen names
     * have to be distinct.
     */
    @Override
    final Map<String, MethodHandler> createHandlers() {
        Map<String, MethodHandler> map = new HashMap<>();
        int i = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 9;
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        // The site-id handler ignores both its argument list and its context and returns whatever
        // the SDK reports as the current site id.
        map.put(decryptString(i, (char) (48043 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)), Color.red(0) + 756).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                int i = VerizonAdBridge.stateCounter + 53;
                VerizonAdBridge.stateIndex = i % 128;
                int i2 = i % 2;
                String fetchSiteId = VerizonAdBridge.fetchSiteId();
                int i3 = VerizonAdBridge.stateCounter + 103;
                VerizonAdBridge.stateIndex = i3 % 128;
                int i4 = i3 % 2;
                return fetchSiteId;
            }
        });
        map.put(decryptString((KeyEvent.getMaxKeyCode() >> 16) + 26, (char) Color.argb(0, 0, 0, 0), 765 - (ViewConfiguration.getEdgeSlop() >> 16)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Element 0 must be an InterstitialAd: an empty list throws
                // IndexOutOfBoundsException and a wrong type throws ClassCastException before any
                // counter changes.
                InterstitialAd interstitialAd = (InterstitialAd) list.get(0);
                int i = VerizonAdBridge.stateCounter + 45;
                VerizonAdBridge.stateIndex = i % 128;
                int i2 = i % 2 == 0 ? 0 : 1;
                // A null ad in the list reaches placementIdFromAd and fails there with
                // NullPointerException when getPlacementId is called.
                String placementIdFromAd = VerizonAdBridge.placementIdFromAd(interstitialAd);
                if (i2 != 1) {
                    int i3 = 3 / 0;
                }
                return placementIdFromAd;
            }
        });
        map.put(decryptString(View.resolveSize(0, 0) + 24, (char) (26208 - TextUtils.indexOf("", '0', 0, 0)), 791 - Color.alpha(0)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Takes the same kind of argument as the placement-id handler above but returns
                // the ad's session object instead of a string.
                InterstitialAd interstitialAd = (InterstitialAd) list.get(0);
                int i = VerizonAdBridge.stateCounter + 97;
                VerizonAdBridge.stateIndex = i % 128;
                int i2 = i % 2;
                AdSession sessionFromAd = VerizonAdBridge.sessionFromAd(interstitialAd);
                int i3 = VerizonAdBridge.stateIndex + 49;
                VerizonAdBridge.stateCounter = i3 % 128;
                if (i3 % 2 != 0) {
                    ((VerizonAdBridge) null).superHashCode();
                }
                return sessionFromAd;
            }
        });
        map.put(decryptString(20 - Color.blue(0), (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 49198), (ViewConfiguration.getEdgeSlop() >> 16) + 815).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Inline views go through their own handlers because InlineAdView and
                // InterstitialAd are separate types, each with its own getPlacementId and
                // getAdSession.
                InlineAdView inlineAdView = (InlineAdView) list.get(0);
                int i = VerizonAdBridge.stateCounter + 31;
                VerizonAdBridge.stateIndex = i % 128;
                int i2 = i % 2;
                String placementIdFromView = VerizonAdBridge.placementIdFromView(inlineAdView);
                int i3 = VerizonAdBridge.stateIndex + 97;
                VerizonAdBridge.stateCounter = i3 % 128;
                int i4 = i3 % 2;
                return placementIdFromView;
            }
        });
        float minVolume = AudioTrack.getMinVolume();
        long uptimeMillis = SystemClock.uptimeMillis();
        map.put(decryptString(18 - (minVolume > 0.0f ? 1 : minVolume == 0.0f ? 0 : -1), (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 46133), Drawable.resolveOpacity(0, 0) + 835).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Element 0 must be an InlineAdView; the handler returns that view's current
                // session as the SDK reports it.
                InlineAdView inlineAdView = (InlineAdView) list.get(0);
                int i = VerizonAdBridge.stateIndex + 91;
                VerizonAdBridge.stateCounter = i % 128;
                int i2 = i % 2;
                AdSession sessionFromView = VerizonAdBridge.sessionFromView(inlineAdView);
                int i3 = VerizonAdBridge.stateIndex + 109;
                VerizonAdBridge.stateCounter = i3 % 128;
                int i4 = i3 % 2;
                return sessionFromView;
            }
        });
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int i1 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 14;
        char c1 = (char) View.MeasureSpec.getSize(0);
        float length = PointF.length(0.0f, 0.0f);
        map.put(decryptString(i1, c1, 853 - (length > 0.0f ? 1 : length == 0.0f ? 0 : -1)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Element 0 must be a VASPlacement; the result is its CreativeInfo, which the next
                // two handlers take as their input.
                VASPlacement vasPlacement = (VASPlacement) list.get(0);
                int i = VerizonAdBridge.stateIndex + 119;
                VerizonAdBridge.stateCounter = i % 128;
                int i2 = i % 2 != 0 ? 0 : 1;
                CreativeInfo creativeInfoFromPlacement = VerizonAdBridge.creativeInfoFromPlacement(vasPlacement);
                if (i2 == 0) {
                    ((VerizonAdBridge) null).superHashCode();
                }
                return creativeInfoFromPlacement;
            }
        });
        int i2 = 12 - TextUtils.lastIndexOf("", '0');
        long uptimeMillis1 = SystemClock.uptimeMillis();
        map.put(decryptString(i2, (char) ((uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1) - 1), 867 - (byte) KeyEvent.getModifierMetaStateMask()).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Takes the CreativeInfo returned by the placement handler and reduces it to its
                // creative id string.
                CreativeInfo creativeInfo = (CreativeInfo) list.get(0);
                int i = VerizonAdBridge.stateIndex + 87;
                VerizonAdBridge.stateCounter = i % 128;
                int i2 = i % 2;
                String creativeIdOf = VerizonAdBridge.creativeIdOf(creativeInfo);
                int i3 = VerizonAdBridge.stateCounter + 35;
                VerizonAdBridge.stateIndex = i3 % 128;
                if (i3 % 2 == 0) {
                    ((VerizonAdBridge) null).superHashCode();
                }
                return creativeIdOf;
            }
        });
        map.put(decryptString(ExpandableListView.getPackedPositionChild(0L) + 16, (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 15268), ImageFormat.getBitsPerPixel(0) + 882).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Reads the demand source from the same CreativeInfo, so one placement can be
                // turned into both an id and a source through two handler calls.
                CreativeInfo creativeInfo = (CreativeInfo) list.get(0);
                int i = VerizonAdBridge.stateIndex + 107;
                VerizonAdBridge.stateCounter = i % 128;
                int i2 = i % 2 != 0 ? 25 : 97;
                String demandSourceOf = VerizonAdBridge.demandSourceOf(creativeInfo);
                if (i2 != 97) {
                    int i3 = 53 / 0;
                }
                int i4 = VerizonAdBridge.stateCounter + 35;
                VerizonAdBridge.stateIndex = i4 % 128;
                if (i4 % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                return demandSourceOf;
            }
        });
        map.put(decryptString(31 - Drawable.resolveOpacity(0, 0), (char) (KeyEvent.keyCodeFromString("") + 12128), 896 - TextUtils.getTrimmedLength("")).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Web and VAST interstitial adapters have separate handlers because each class
                // declares its own getAdContent; both return AdContent for the content and
                // metadata handlers.
                InterstitialWebAdapter interstitialWebAdapter = (InterstitialWebAdapter) list.get(0);
                int i = VerizonAdBridge.stateCounter + 117;
                VerizonAdBridge.stateIndex = i % 128;
                int i2 = i % 2 == 0 ? 1 : 0;
                AdContent contentFromWebAdapter = VerizonAdBridge.contentFromWebAdapter(interstitialWebAdapter);
                if (i2 != 0) {
                    ((VerizonAdBridge) null).superHashCode();
                }
                int i3 = VerizonAdBridge.stateIndex + 37;
                VerizonAdBridge.stateCounter = i3 % 128;
                int i4 = i3 % 2;
                return contentFromWebAdapter;
            }
        });
        int i3 = 28 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        float complexToFloat = TypedValue.complexToFloat(0);
        map.put(decryptString(i3, (char) ((scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) + 20024), 927 - (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Element 0 must be an InterstitialVASTAdapter, not the web adapter type the
                // previous handler expects.
                InterstitialVASTAdapter interstitialVASTAdapter = (InterstitialVASTAdapter) list.get(0);
                int i = VerizonAdBridge.stateCounter + 35;
                VerizonAdBridge.stateIndex = i % 128;
                int i2 = i % 2;
                AdContent contentFromVastAdapter = VerizonAdBridge.contentFromVastAdapter(interstitialVASTAdapter);
                int i3 = VerizonAdBridge.stateCounter + 93;
                VerizonAdBridge.stateIndex = i3 % 128;
                int i4 = i3 % 2;
                return contentFromVastAdapter;
            }
        });
        map.put(decryptString(10 - KeyEvent.keyCodeFromString(""), (char) ((ViewConfiguration.getTouchSlop() >> 8) + 52396), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 955).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Returns the content string of an AdContent obtained from either adapter handler.
                AdContent adContent = (AdContent) list.get(0);
                int i = VerizonAdBridge.stateIndex + 101;
                VerizonAdBridge.stateCounter = i % 128;
                int i2 = i % 2;
                String contentOf = VerizonAdBridge.contentOf(adContent);
                int i3 = VerizonAdBridge.stateIndex + 47;
                VerizonAdBridge.stateCounter = i3 % 128;
                if (i3 % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                return contentOf;
            }
        });
        // getThreadPriority(0) reads the calling thread's priority, from -20 to 19; adding 20
        // gives 0..39, which shifts right by 6 to 0, so the length is 11 whatever the priority.
        int i4 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 11;
        float complexToFloat1 = TypedValue.complexToFloat(0);
        map.put(decryptString(i4, (char) (complexToFloat1 > 0.0f ? 1 : complexToFloat1 == 0.0f ? 0 : -1), 965 - ExpandableListView.getPackedPositionGroup(0L)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // Returns the metadata map exactly as AdContent hands it over.
                AdContent adContent = (AdContent) list.get(0);
                int i = VerizonAdBridge.stateIndex + 111;
                VerizonAdBridge.stateCounter = i % 128;
                int i2 = i % 2 != 0 ? 31 : 24;
                Map<String, Object> metadataOf = VerizonAdBridge.metadataOf(adContent);
                if (i2 != 24) {
                    int length = ((Object[]) null).length;
                }
                int i3 = VerizonAdBridge.stateIndex + 49;
                VerizonAdBridge.stateCounter = i3 % 128;
                int i4 = i3 % 2;
                return metadataOf;
            }
        });
        int i5 = 25 - KeyEvent.getDeadChar(0, 0);
        char c2 = (char) (Color.green(0) + 62336);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        map.put(decryptString(i5, c2, 975 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext handlerContext) {
                // The only handler with two arguments: element 0 is the controller and element 1
                // the listener to set on it; a list shorter than two throws
                // IndexOutOfBoundsException.
                VASTController vastController = (VASTController) list.get(0);
                VASTController.VASTControllerListener vastControllerListener = (VASTController.VASTControllerListener) list.get(1);
                int i = VerizonAdBridge.stateIndex + 119;
                VerizonAdBridge.stateCounter = i % 128;
                int i2 = i % 2;
                VerizonAdBridge.attachListener(vastController, vastControllerListener);
                int i3 = VerizonAdBridge.stateIndex + 125;
                VerizonAdBridge.stateCounter = i3 % 128;
                int i4 = i3 % 2;
                // Setting a listener gives no value back, so the handler returns null.
                return null;
            }
        });
        int i6 = stateIndex + 75;
        stateCounter = i6 % 128;
        if (i6 % 2 != 0) {
            int i7 = 79 / 0;
        }
        return map;
    }

    /**
     * Reads the site id through the SDK's static VASAds.getSiteId, so no object argument is
     * needed.
     */
    private static String fetchSiteId() {
        int i = stateCounter + 115;
        stateIndex = i % 128;
        int i2 = i % 2;
        String siteId = VASAds.getSiteId();
        int i3 = stateIndex + 75;
        stateCounter = i3 % 128;
        int i4 = i3 % 2;
        return siteId;
    }

    /**
     * One SDK call on the given interstitial; a null argument throws NullPointerException, which
     * the handler passes on to its caller.
     */
    private static String placementIdFromAd(InterstitialAd interstitialAd) {
        int i = stateIndex + 91;
        stateCounter = i % 128;
        int i2 = i % 2;
        String placementId = interstitialAd.getPlacementId();
        int i3 = stateIndex + 123;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return placementId;
    }

    /**
     * Returns the interstitial's session; a null ad throws NullPointerException at the call.
     */
    private static AdSession sessionFromAd(InterstitialAd interstitialAd) {
        int i = stateCounter + 69;
        stateIndex = i % 128;
        int i2 = i % 2;
        AdSession adSession = interstitialAd.getAdSession();
        int i3 = stateCounter + 121;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
        return adSession;
    }

    /**
     * Same lookup as placementIdFromAd, but on an inline view instead of an interstitial.
     */
    private static String placementIdFromView(InlineAdView inlineAdView) {
        int i = stateIndex + 97;
        stateCounter = i % 128;
        int i2 = i % 2;
        String placementId = inlineAdView.getPlacementId();
        int i3 = stateCounter + 47;
        stateIndex = i3 % 128;
        if (i3 % 2 == 0) {
            ((VerizonAdBridge) null).superHashCode();
        }
        return placementId;
    }

    /**
     * Returns the inline view's session; a null view throws NullPointerException at the call.
     */
    private static AdSession sessionFromView(InlineAdView inlineAdView) {
        int i = stateIndex + 97;
        stateCounter = i % 128;
        int i2 = i % 2 != 0 ? 85 : 30;
        AdSession adSession = inlineAdView.getAdSession();
        if (i2 == 85) {
            ((VerizonAdBridge) null).superHashCode();
        }
        int i3 = stateCounter + 101;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
        return adSession;
    }

    /**
     * Reads the placement's creative info; the result is returned as it comes, null included.
     */
    private static CreativeInfo creativeInfoFromPlacement(VASPlacement vasPlacement) {
        int i = stateCounter + 87;
        stateIndex = i % 128;
        int i2 = i % 2 == 0 ? 8 : 81;
        CreativeInfo creativeInfo = vasPlacement.getCreativeInfo();
        if (i2 == 8) {
            int i3 = 71 / 0;
        }
        int i4 = stateIndex + 85;
        stateCounter = i4 % 128;
        if (i4 % 2 != 0) {
            int i5 = 79 / 0;
        }
        return creativeInfo;
    }

    /**
     * Returns the creative id from a CreativeInfo; a null info throws NullPointerException.
     */
    private static String creativeIdOf(CreativeInfo creativeInfo) {
        int i = stateIndex + 47;
        stateCounter = i % 128;
        int i2 = i % 2 != 0 ? 0 : 1;
        String creativeId = creativeInfo.getCreativeId();
        if (i2 == 0) {
            int i3 = 0 / 0;
        }
        int i4 = stateCounter + 91;
        stateIndex = i4 % 128;
        if (i4 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return creativeId;
    }

    /**
     * Returns the demand source from a CreativeInfo; a null info throws NullPointerException.
     */
    private static String demandSourceOf(CreativeInfo creativeInfo) {
        int i = stateCounter + 37;
        stateIndex = i % 128;
        int i2 = i % 2;
        String demandSource = creativeInfo.getDemandSource();
        int i3 = stateIndex + 87;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return demandSource;
    }

    /**
     * Asks the web interstitial adapter for its ad content and returns it unchanged.
     */
    private static AdContent contentFromWebAdapter(InterstitialWebAdapter interstitialWebAdapter) {
        int i = stateCounter + 21;
        stateIndex = i % 128;
        int i2 = i % 2 == 0 ? 1 : 0;
        AdContent adContent = interstitialWebAdapter.getAdContent();
        if (i2 != 0) {
            int length = ((Object[]) null).length;
        }
        return adContent;
    }

    /**
     * Asks the VAST interstitial adapter for its ad content and returns it unchanged.
     */
    private static AdContent contentFromVastAdapter(InterstitialVASTAdapter interstitialVASTAdapter) {
        int i = stateCounter + 109;
        stateIndex = i % 128;
        int i2 = i % 2;
        AdContent adContent = interstitialVASTAdapter.getAdContent();
        int i3 = stateCounter + 11;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
        return adContent;
    }

    /**
     * Returns the content string of the given AdContent; a null content object throws
     * NullPointerException.
     */
    private static String contentOf(AdContent adContent) {
        int i = stateIndex + 19;
        stateCounter = i % 128;
        int i2 = i % 2 != 0 ? 1 : 0;
        String content = adContent.getContent();
        if (i2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i3 = stateCounter + 105;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
        return content;
    }

    /**
     * Returns the AdContent's metadata map as the SDK gives it, with no copy made here.
     */
    private static Map<String, Object> metadataOf(AdContent adContent) {
        int i = stateIndex + 11;
        stateCounter = i % 128;
        int i2 = i % 2 != 0 ? 0 : 1;
        Map<String, Object> metadata = adContent.getMetadata();
        if (i2 == 0) {
            ((VerizonAdBridge) null).superHashCode();
        }
        int i3 = stateCounter + 37;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
        return metadata;
    }

    /**
     * Passes the listener to the controller's setListener, so the controller then reports to it; a
     * null controller throws NullPointerException.
     */
    private static void attachListener(VASTController vastController, VASTController.VASTControllerListener vastControllerListener) {
        int i = stateCounter + 121;
        stateIndex = i % 128;
        int i2 = i % 2 == 0 ? 1 : 0;
        vastController.setListener(vastControllerListener);
        if (i2 == 1) {
            int i3 = 25 / 0;
        }
    }

    // Decodes a string from stringTable, XOR-ing each char with a position-dependent key.
    private static String decryptString(int length, char key, int offset) {
        String str;
        // The loop position lives in the shared DecodeState2.index, so holding the lock keeps two
        // threads from moving each other's position during a decode.
        synchronized (DecodeState2.lock) {
            // A negative length throws NegativeArraySizeException, and a zero length gives an
            // empty string without touching the table.
            char[] cArr = new char[length];
            // The shared index is reset before each decode because the previous call left it at
            // that call's length.
            DecodeState2.index = 0;
            while (DecodeState2.index < length) {
                // Output char i is stringTable[offset + i] XOR (i * decryptKey) XOR key, cut to 16
                // bits; at i = 0 the product is 0, so the first char is just stringTable[offset]
                // XOR key.
                cArr[DecodeState2.index] = (char) (int) (stringTable[DecodeState2.index + offset] ^ DecodeState2.index * decryptKey ^ key);
                DecodeState2.index++;
            }
            // The String is built inside the lock, while cArr is filled and the index is no longer
            // in use.
            str = new String(cArr);
        }
        return str;
    }

    /**
     * Throws th unchanged: the unchecked cast to T means a checked exception needs no throws
     * clause, and the RuntimeException return type lets a call follow the throw keyword.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Calls NetworkAdapter's hashCode directly on this instance, leaving out any dispatch through
     * this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}

/*
 * Maps a method name sent over the bridge to one of 104 numbered handler calls and returns that
 * handler's result. Both steps happen in execute. The first switch turns the name into an index by
 * its hashCode, then confirms it with equals against a string rebuilt by decodeString. The second
 * switch sends that index to a static or per-instance handler, passing some mix of the context,
 * the argument list and the call request. Names with no match, and any Exception raised while
 * matching or handling, are logged through ErrorLogger under the context's tag and give null.
 * decodeString reads a char table and key that the static initializer loads once.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holds one handler object per group. execute is the Resolver entry point and the only non-private
 * member, so every bridge call for these names goes through it.
 */
public final class CommandDispatcher implements Resolver {

    // Rolling counters that pick between alternative dispatch targets for some names.
    private static int branchState = 1;
    /**
     * Together with branchState, these static counters are shared by every instance and thread.
     * Each update stores a counter plus a constant, modulo 128, so both stay in 0 to 127.
     * branchStateAlt starts at the default 0 and branchState at 1.
     */
    private static int branchStateAlt;
    /**
     * Char table filled once by the static initializer. decodeString reads a window of it at a
     * given offset, so every offset plus length passed in must stay within its 1930 entries.
     */
    private static char[] DecodedString;
    /**
     * Long key mixed into every decoded char, scaled by that char's position in the string. It is
     * assigned only in the static initializer and never written again.
     */
    private static long DecodedKey;

    /**
     * Each dispatcher builds its own handler objects. Only the instance calls in execute
     * (fifthGroup, seventhGroup, ninthGroup, eleventhGroup, thirteenthGroup) go through these
     * fields. Cases written as Class.method calls static methods on the same classes and do not
     * use the fields.
     */
    private final JsonBridge firstGroup = new JsonBridge();
    private final WebViewBridge secondGroup = new WebViewBridge();
    private final FieldLookup thirdGroup = new FieldLookup();
    private final MethodBridge fourthGroup = new MethodBridge();
    /**
     * Promise handler instance for indices 20 to 23. These calls pass callRequest first, then
     * bridgeContext and arguments. The view handler takes callRequest last, so keep each order
     * when adding cases.
     */
    private final PromiseBridge fifthGroup = new PromiseBridge();
    private final StringBridge sixthGroup = new StringBridge();
    /**
     * View handler instance. Several of its method names are overloaded, and in execute the index
     * alone picks the overload: index 31 calls focusView with only the arguments, index 32 the
     * three-argument form. Other indices call same-named static AdViewHelper methods instead.
     */
    private final AdViewHelper seventhGroup = new AdViewHelper();
    private final ErrorReporter eighthGroup = new ErrorReporter();
    /**
     * Instance used only by indices 58 and 82. The other AdQualityFunctions cases in execute are
     * static calls that do not touch this object.
     */
    private final AdQualityFunctions ninthGroup = new AdQualityFunctions();
    private final ReflectInvoker tenthGroup = new ReflectInvoker();
    /**
     * Handles indices 87 to 93. Each of those calls passes the context, the arguments and the call
     * request, in that order.
     */
    private final BridgeHandler eleventhGroup = new BridgeHandler();
    private final AndroidFunctions twelfthGroup = new AndroidFunctions();
    /**
     * Used by indices 101 to 103, which pass the context and the arguments but not the call
     * request.
     */
    private final ListFunctions thirteenthGroup = new ListFunctions();

    // Loads the encoded string table and its key.
    static {
        // Any Throwable raised while building the table is rethrown unchanged by rethrow. Because
        // it escapes a static initializer, the runtime reports a class initialization failure, and
        // later uses of this class fail as well.
        try {
            // The get below copies exactly 1930 chars, so the byte source must supply at least
            // twice that many bytes. With fewer bytes, get throws BufferUnderflowException and the
            // catch rethrows it.
            char[] table = new char[1930];
            // ISO-8859-1 turns each source char into one byte. asCharBuffer then reads the bytes
            // in pairs in the buffer's default big-endian order, so table entry i is built from
            // bytes 2i and 2i+1.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1930);
            // The table is stored only after the full copy succeeds, so DecodedString is either
            // complete or the class never finishes initializing.
            DecodedString = table;
            // Set after the table. decodeString needs both, and other threads cannot use the class
            // until this block has finished.
            DecodedKey = 4981651475231051856L;
        } catch (Throwable thrown) {
            // Writing throw before the call lets the catch block end in a throw statement, as the
            // language requires. rethrow always throws, so this outer throw never runs on its own.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the handler's result for methodName, or null when the name matches no arm or when
     * anything inside the try throws an Exception. bridgeContext must be non-null: its tag is read
     * in both the unknown-name path and the catch path, and a null there escapes from the catch as
     * NullPointerException. arguments and callRequest are passed on untouched; whether null is
     * accepted depends on the handler reached.
     */
    @Override
    public final Object execute(BridgeContext bridgeContext, String methodName, List<Object> arguments, CallRequest callRequest) {
        // The try covers both switches. Exceptions from name matching, from decodeString's array
        // bounds and from every handler call all reach the single catch below.
        try {
            // Resolves the method name to a dispatch index; -1 when it is unknown.
            int index = -1;
            // A name enters an arm only when its String.hashCode equals that arm's label. The arm
            // then rebuilds its expected name with decodeString and requires equals, so a
            // different name with the same hash leaves index at -1. A null methodName throws
            // NullPointerException here, which the catch logs.
            switch (methodName.hashCode()) {
                // Case labels are distinct, so at most one arm runs for a given name. The 104 arms
                // cover each index from 0 to 103 exactly once, which keeps the two switches in
                // one-to-one step.
                case -2004702861:
                    // decodeString(length, key, offset) rebuilds the expected name from the shared
                    // table. All three arguments are computed from platform calls at run time, so
                    // the compared text depends on what those calls return. intern hands back the
                    // pooled copy, but matching uses equals, so the result does not depend on
                    // interning.
                    if (methodName.equals(decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 25,
                            (char) (28957 - ExpandableListView.getPackedPositionType(0L)),
                            Color.blue(0) + 537).intern())) {
                        index = 34;
                    }
                    break;
                // Arms that open a block keep their locals, such as complexToFraction here, scoped
                // to that arm, so later arms can reuse the same names.
                case -2004586504: {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    // The nested conditional is a three-way sign of the float: 1 when positive, 0
                    // when zero, and -1 otherwise, including NaN, which fails both tests. That
                    // value is added to the length.
                    if (methodName.equals(decodeString((complexToFraction > 0.0F ? 1
                            : complexToFraction == 0.0F ? 0 : -1) + 29,
                            (char) View.MeasureSpec.getSize(0),
                            Gravity.getAbsoluteGravity(0, 0) + 801).intern())) {
                        index = 43;
                    }
                    break;
                }
                case -1940880443: {
                    // Shifting an int right by 16 keeps only its upper half, so only those bits of
                    // the returned value are added to the length.
                    int charCount = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 14;
                    // The cast to char keeps the low 16 bits of the int sum. decodeString XORs
                    // this key into every char it produces for this name.
                    char xorKey = (char) (ImageFormat.getBitsPerPixel(0) + 29515);
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            291 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                        index = 20;
                    }
                    break;
                }
                case -1926335428:
                    // All three arguments here come from calls with no local state, so the
                    // expected string is rebuilt from scratch on every call to execute that
                    // reaches this arm.
                    if (methodName.equals(decodeString(MotionEvent.axisFromString("") + 15,
                            (char) (ViewConfiguration.getScrollBarSize() >> 8),
                            305 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                        index = 21;
                    }
                    break;
                case -1862527602: {
                    // TextUtils.indexOf returns a position, or -1 when the char is absent.
                    // Subtracting it moves the length the opposite way, so a -1 result adds one.
                    int charCount = 15 - TextUtils.indexOf("", '0');
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount,
                            (char) (679 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                            1056 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern())) {
                        index = 54;
                    }
                    break;
                }
                case -1811057601: {
                    int charCount = KeyEvent.keyCodeFromString("") + 14;
                    char xorKey = (char) (20596 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    // Signs of long values test for negative first and then zero, but they give
                    // the same -1, 0 or 1 as the float form used by other arms.
                    if (methodName.equals(decodeString(charCount, xorKey,
                            44 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)).intern())) {
                        index = 3;
                    }
                    break;
                }
                case -1784213698:
                    if (methodName.equals(decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 18,
                            (char) (ViewConfiguration.getJumpTapTimeout() >> 16),
                            (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 580).intern())) {
                        index = 36;
                    }
                    break;
                case -1759122910:
                    if (methodName.equals(decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 30,
                            (char) View.getDefaultSize(0, 0),
                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 830).intern())) {
                        index = 44;
                    }
                    break;
                case -1673354837:
                    // myTid() >> 22 keeps only the thread id's bits above bit 21. Ids below
                    // 4194304 contribute 0, and larger ids shorten the length.
                    if (methodName.equals(decodeString(14 - (android.os.Process.myTid() >> 22),
                            (char) (android.os.Process.getGidForName("") + 36154),
                            236 - View.combineMeasuredStates(0, 0)).intern())) {
                        index = 16;
                    }
                    break;
                case -1654145783: {
                    int charCount = 20 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    char xorKey = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 41678);
                    float minVolume = AudioTrack.getMinVolume();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            1410 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern())) {
                        index = 77;
                    }
                    break;
                }
                case -1475737971: {
                    int charCount = 14 - MotionEvent.axisFromString("");
                    char xorKey = (char) (-1 - TextUtils.lastIndexOf("", '0'));
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1588).intern())) {
                        index = 88;
                    }
                    break;
                }
                case -1424907981: {
                    int charCount = (android.os.Process.myPid() >> 22) + 9;
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount,
                            (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 34007),
                            1551 - TextUtils.getOffsetAfter("", 0)).intern())) {
                        index = 85;
                    }
                    break;
                }
                case -1412269250: {
                    // Timeouts are long, so the sign test is done on the long value before it is
                    // subtracted from 17 to give the length.
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (methodName.equals(decodeString(17 - (globalActionKeyTimeout < 0L ? -1
                            : globalActionKeyTimeout == 0L ? 0 : 1),
                            (char) (KeyEvent.getMaxKeyCode() >> 16),
                            961 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                        index = 49;
                    }
                    break;
                }
                case -1296960936: {
                    int charCount = Gravity.getAbsoluteGravity(0, 0) + 18;
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount,
                            (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            394 - (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                        index = 27;
                    }
                    break;
                }
                case -1296887564: {
                    int charCount = 26 - TextUtils.lastIndexOf("", '0');
                    char xorKey = (char) (ImageFormat.getBitsPerPixel(0) + 29286);
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1769).intern())) {
                        index = 96;
                    }
                    break;
                }
                case -1274492040:
                    // Like every arm, a name that lands here by hash but differs from the decoded
                    // text leaves index at -1 and is reported as unknown by the second switch.
                    if (methodName.equals(decodeString(6 - ExpandableListView.getPackedPositionType(0L),
                            (char) TextUtils.getOffsetBefore("", 0),
                            (ViewConfiguration.getTapTimeout() >> 16) + 1879).intern())) {
                        index = 103;
                    }
                    break;
                case -1253789331: {
                    float minVolume = AudioTrack.getMinVolume();
                    // getMinVolume is called twice in this arm, once for the length and once for
                    // the offset, and each call's sign is taken on its own.
                    int charCount = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 25;
                    char xorKey = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 53623);
                    float secondMinVolume = AudioTrack.getMinVolume();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (secondMinVolume > 0.0F ? 1 : secondMinVolume == 0.0F ? 0 : -1) + 1744).intern())) {
                        index = 95;
                    }
                    break;
                }
                case -1242814655:
                    if (methodName.equals(decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 20,
                            (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                            TextUtils.lastIndexOf("", '0', 0) + 1369).intern())) {
                        index = 74;
                    }
                    break;
                case -1214823651: {
                    int charCount = 19 - KeyEvent.keyCodeFromString("");
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount,
                            (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            448 - TextUtils.indexOf("", '0', 0)).intern())) {
                        index = 30;
                    }
                    break;
                }
                case -1198560170:
                    if (methodName.equals(decodeString((ViewConfiguration.getWindowTouchSlop() >> 8) + 28,
                            (char) (ImageFormat.getBitsPerPixel(0) + 59674),
                            (byte) KeyEvent.getModifierMetaStateMask() + 1685).intern())) {
                        index = 93;
                    }
                    break;
                case -1145074375: {
                    int charCount = 34 - TextUtils.lastIndexOf("", '0', 0);
                    char xorKey = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            599 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern())) {
                        index = 37;
                    }
                    break;
                }
                case -1071201617:
                    if (methodName.equals(decodeString(KeyEvent.keyCodeFromString("") + 14, (char) Color.red(0),
                            1833 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern())) {
                        index = 99;
                    }
                    break;
                case -1029444991: {
                    int charCount = 31 - TextUtils.lastIndexOf("", '0', 0, 0);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (methodName.equals(decodeString(charCount,
                            (char) (145 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                            AndroidCharacter.getMirror('0') + 838).intern())) {
                        index = 46;
                    }
                    break;
                }
                case -1029356152:
                    if (methodName.equals(decodeString(14 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 25383),
                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 101).intern())) {
                        index = 7;
                    }
                    break;
                case -1013936139: {
                    int charCount = 23 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    char xorKey = (char) (5457 - Color.alpha(0));
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            1430 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern())) {
                        index = 78;
                    }
                    break;
                }
                case -997695964: {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int charCount = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 22;
                    char xorKey = (char) (TextUtils.getCapsMode("", 0, 0) + 4675);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            1621 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern())) {
                        index = 90;
                    }
                    break;
                }
                case -952854909: {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    // A long sign subtracted from 14 gives a length of 13, 14 or 15, depending on
                    // whether the elapsed CPU time is positive, zero or negative.
                    if (methodName.equals(decodeString(14 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                            (char) KeyEvent.keyCodeFromString(""),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 81).intern())) {
                        index = 5;
                    }
                    break;
                }
                case -924373867:
                    // A length that can move with a platform value also decides how many table
                    // chars are read, so offset plus that length must still fit inside the table.
                    if (methodName.equals(decodeString(20 - (ViewConfiguration.getScrollBarSize() >> 8),
                            (char) (64133 - TextUtils.indexOf("", '0')),
                            TextUtils.indexOf("", '0', 0) + 1222).intern())) {
                        index = 66;
                    }
                    break;
                case -899502102: {
                    int charCount = 13 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount,
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 6523),
                            1099 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                        index = 57;
                    }
                    break;
                }
                case -834290483:
                    if (methodName.equals(decodeString(Gravity.getAbsoluteGravity(0, 0) + 39,
                            (char) (36122 - Color.alpha(0)),
                            700 - TextUtils.indexOf("", '0', 0)).intern())) {
                        index = 40;
                    }
                    break;
                case -788426345:
                    if (methodName.equals(decodeString(13 - TextUtils.indexOf("", ""),
                            (char) (TextUtils.indexOf("", "") + 38631),
                            362 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                        index = 25;
                    }
                    break;
                case -764989270:
                    if (methodName.equals(decodeString(MotionEvent.axisFromString("") + 32,
                            (char) View.MeasureSpec.getSize(0),
                            View.MeasureSpec.getMode(0) + 633).intern())) {
                        index = 38;
                    }
                    break;
                case -678635926:
                    if (methodName.equals(decodeString(7 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                            (char) ExpandableListView.getPackedPositionGroup(0L),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 1872).intern())) {
                        index = 102;
                    }
                    break;
                case -633198692:
                    if (methodName.equals(decodeString(15 - Gravity.getAbsoluteGravity(0, 0),
                            (char) (57277 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                            1560 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                        // On a match this arm advances branchStateAlt from branchState. With
                        // branchState at its start value 1, next is 116, branchStateAlt becomes
                        // 116 and parity is 0. Both operands are small, so the sum cannot overflow
                        // before the modulo.
                        int next = branchState + 115;
                        branchStateAlt = next % 128;
                        int parity = next % 2;
                        index = 86;
                    }
                    break;
                case -622788386:
                    if (methodName.equals(decodeString(10 - (KeyEvent.getMaxKeyCode() >> 16),
                            (char) (ViewConfiguration.getTouchSlop() >> 8),
                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 281).intern())) {
                        index = 19;
                    }
                    break;
                case -588814953: {
                    int charCount = 11 - MotionEvent.axisFromString("");
                    char xorKey = (char) (27184 - TextUtils.indexOf("", ""));
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            1128 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                        // This update runs the other way, from branchStateAlt into branchState. If
                        // an earlier match left branchStateAlt at 116, next is 155 and branchState
                        // becomes 27.
                        int next = branchStateAlt + 39;
                        branchState = next % 128;
                        index = 59;
                    }
                    break;
                }
                case -525192167: {
                    int charCount = (ViewConfiguration.getLongPressTimeout() >> 16) + 18;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (methodName.equals(decodeString(charCount,
                            (char) (35226 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 1203).intern())) {
                        index = 65;
                    }
                    break;
                }
                case -429121350:
                    // The child position from getPackedPositionChild is subtracted from 249 to
                    // give the offset, so a negative value moves the read further along the table.
                    if (methodName.equals(decodeString(22 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                            (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 53353),
                            249 - ExpandableListView.getPackedPositionChild(0L)).intern())) {
                        index = 17;
                    }
                    break;
                case -264400535: {
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 22,
                            (char) (TextUtils.indexOf("", "", 0, 0) + 52789),
                            KeyEvent.getDeadChar(0, 0) + 468).intern())) {
                        index = 31;
                    }
                    break;
                }
                case -100132040:
                    if (methodName.equals(decodeString(View.resolveSize(0, 0) + 23,
                            (char) KeyEvent.getDeadChar(0, 0),
                            KeyEvent.getDeadChar(0, 0) + 151).intern())) {
                        index = 11;
                    }
                    break;
                case -75121853:
                    if (methodName.equals(decodeString(KeyEvent.getDeadChar(0, 0) + 7,
                            (char) TextUtils.indexOf("", ""),
                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1150).intern())) {
                        index = 61;
                    }
                    break;
                case -75062501: {
                    int charCount = 7 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (methodName.equals(decodeString(charCount,
                            (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 26145),
                            94 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern())) {
                        index = 6;
                    }
                    break;
                }
                case -39321397:
                    if (methodName.equals(decodeString(14 - TextUtils.getOffsetBefore("", 0),
                            (char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
                            View.getDefaultSize(0, 0) + 29).intern())) {
                        index = 2;
                    }
                    break;
                case -37751474: {
                    int charCount = 15 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    char xorKey = (char) KeyEvent.keyCodeFromString("");
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 319).intern())) {
                        // With branchState at 1, next is 96, so branchStateAlt becomes 96 and
                        // parity is 0. The index set below does not depend on either counter.
                        int next = branchState + 95;
                        branchStateAlt = next % 128;
                        int parity = next % 2;
                        index = 22;
                    }
                    break;
                }
                case -20195056: {
                    int charCount = (android.os.Process.myPid() >> 22) + 24;
                    char xorKey = (char) Color.argb(0, 0, 0, 0);
                    float minVolume = AudioTrack.getMinVolume();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 977).intern())) {
                        index = 50;
                    }
                    break;
                }
                // Small positive labels such as this one are ordinary hashCode values. The arm
                // still requires equals before it sets index 101.
                case 107868:
                    if (methodName.equals(decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 3,
                            (char) (View.resolveSizeAndState(0, 0, 0) + 9234),
                            (ViewConfiguration.getLongPressTimeout() >> 16) + 1869).intern())) {
                        index = 101;
                    }
                    break;
                case 108960: {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // A long sign plus 2 gives a length of 1, 2 or 3. The name rebuilt here is
                    // therefore at most three chars long.
                    if (methodName.equals(decodeString((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 2,
                            (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 29643),
                            1544 - KeyEvent.keyCodeFromString("")).intern())) {
                        index = 83;
                    }
                    break;
                }
                case 1820707:
                    if (methodName.equals(decodeString(TextUtils.getTrimmedLength("") + 17,
                            (char) (AndroidCharacter.getMirror('0') + 2306),
                            1290 - Gravity.getAbsoluteGravity(0, 0)).intern())) {
                        index = 70;
                    }
                    break;
                case 2656096:
                    if (methodName.equals(decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 9,
                            (char) TextUtils.indexOf("", ""),
                            (byte) KeyEvent.getModifierMetaStateMask() + 1091).intern())) {
                        index = 56;
                    }
                    break;
                case 3052374:
                    if (methodName.equals(decodeString(4 - View.combineMeasuredStates(0, 0),
                            (char) (29193 - TextUtils.getOffsetAfter("", 0)),
                            ImageFormat.getBitsPerPixel(0) + 1548).intern())) {
                        index = 84;
                    }
                    break;
                case 15484010:
                    if (methodName.equals(decodeString(TextUtils.getOffsetBefore("", 0) + 15,
                            (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 53252),
                            (ViewConfiguration.getTapTimeout() >> 16) + 1395).intern())) {
                        index = 76;
                    }
                    break;
                case 134176114: {
                    int charCount = 18 - TextUtils.getOffsetAfter("", 0);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (methodName.equals(decodeString(charCount,
                            (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 34191),
                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1185).intern())) {
                        // Starting from branchStateAlt's initial value of 0, next is 89,
                        // branchState becomes 89 and parity is 1.
                        int next = branchStateAlt + 89;
                        branchState = next % 128;
                        int parity = next % 2;
                        index = 64;
                    }
                    break;
                }
                case 151150886:
                    if (methodName.equals(decodeString(TextUtils.indexOf("", "", 0) + 19,
                            (char) (4677 - MotionEvent.axisFromString("")),
                            1258 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                        index = 68;
                    }
                    break;
                case 171861489: {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int charCount = 20 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                    char xorKey = (char) (Color.argb(0, 0, 0, 0) + 11984);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 132).intern())) {
                        index = 10;
                    }
                    break;
                }
                case 186649624:
                    if (methodName.equals(decodeString(View.resolveSizeAndState(0, 0, 0) + 21,
                            (char) (38422 - ExpandableListView.getPackedPositionGroup(0L)),
                            1662 - TextUtils.indexOf("", '0', 0)).intern())) {
                        index = 92;
                    }
                    break;
                case 190032796:
                    // Color.rgb returns a packed ARGB int whose alpha byte is set, so it can be
                    // negative. The char cast keeps only the low 16 bits of the sum as the key.
                    if (methodName.equals(decodeString(14 - Gravity.getAbsoluteGravity(0, 0),
                            (char) (Color.rgb(0, 0, 0) + 16790055),
                            15 - (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                        index = 1;
                    }
                    break;
                case 317728381: {
                    int charCount = 22 - (ViewConfiguration.getScrollBarSize() >> 8);
                    char xorKey = (char) (26086 - Color.argb(0, 0, 0, 0));
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1345).intern())) {
                        index = 73;
                    }
                    break;
                }
                case 370758723:
                    if (methodName.equals(decodeString(19 - View.getDefaultSize(0, 0),
                            (char) Drawable.resolveOpacity(0, 0),
                            1814 - View.resolveSizeAndState(0, 0, 0)).intern())) {
                        index = 98;
                    }
                    break;
                case 383897184:
                    if (methodName.equals(decodeString((ViewConfiguration.getLongPressTimeout() >> 16) + 16,
                            (char) (45173 - TextUtils.indexOf("", '0', 0)),
                            1112 - (android.os.Process.myTid() >> 22)).intern())) {
                        index = 58;
                    }
                    break;
                case 386145701: {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (methodName.equals(decodeString((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 18,
                            (char) (17617 - View.MeasureSpec.getMode(0)),
                            412 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())) {
                        index = 28;
                    }
                    break;
                }
                case 398700013:
                    // Shifting right by 24 keeps only the top byte of the drawing-cache size, so
                    // the offset moves only with that byte.
                    if (methodName.equals(decodeString(android.os.Process.getGidForName("") + 18,
                            (char) (android.os.Process.getGidForName("") + 20388),
                            1241 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern())) {
                        index = 67;
                    }
                    break;
                case 404330675:
                    if (methodName.equals(decodeString(22 - View.combineMeasuredStates(0, 0),
                            (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 30806),
                            KeyEvent.keyCodeFromString("") + 214).intern())) {
                        index = 15;
                    }
                    break;
                case 413143991:
                    if (methodName.equals(decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 15,
                            (char) (MotionEvent.axisFromString("") + 26047), 334 - Color.blue(0)).intern())) {
                        index = 23;
                    }
                    break;
                case 421306799: {
                    int charCount = (ViewConfiguration.getLongPressTimeout() >> 16) + 9;
                    char xorKey = (char) TextUtils.getOffsetBefore("", 0);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 123).intern())) {
                        index = 9;
                    }
                    break;
                }
                case 449440345:
                    if (methodName.equals(decodeString(13 - ImageFormat.getBitsPerPixel(0),
                            (char) (android.os.Process.getGidForName("") + 1),
                            1530 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern())) {
                        index = 82;
                    }
                    break;
                case 451302467:
                    if (methodName.equals(decodeString(18 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (char) (19217 - KeyEvent.normalizeMetaState(0)),
                            1307 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                        index = 71;
                    }
                    break;
                case 468780064: {
                    int charCount = View.resolveSize(0, 0) + 22;
                    char xorKey = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 27927);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            515 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern())) {
                        index = 33;
                    }
                    break;
                }
                case 496987426: {
                    int charCount = 16 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                    char xorKey = (char) KeyEvent.keyCodeFromString("");
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1603).intern())) {
                        index = 89;
                    }
                    break;
                }
                case 502192375: {
                    int charCount = (android.os.Process.myPid() >> 22) + 18;
                    // Adding 1 to the byte-cast mask and casting to char keeps the low 16 bits. A
                    // negative int therefore becomes a large char value, not a negative key.
                    char xorKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            375 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern())) {
                        index = 26;
                    }
                    break;
                }
                case 518569412:
                    if (methodName.equals(decodeString(18 - Color.green(0),
                            (char) (68 - (ViewConfiguration.getTouchSlop() >> 8)),
                            431 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                        index = 29;
                    }
                    break;
                case 526577620: {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (methodName.equals(decodeString(21 - (packedPositionForGroup < 0L ? -1
                            : packedPositionForGroup == 0L ? 0 : 1),
                            (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                            174 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                        index = 12;
                    }
                    break;
                }
                case 600996866: {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (methodName.equals(decodeString((complexToFraction > 0.0F ? 1
                            : complexToFraction == 0.0F ? 0 : -1) + 16, (char) View.resolveSize(0, 0),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1022).intern())) {
                        index = 52;
                    }
                    break;
                }
                case 618460119: {
                    int charCount = 9 - TextUtils.getOffsetBefore("", 0);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    // -1 minus a long sign gives -2, -1 or 0. Casting to char wraps the negative
                    // values to the top of the char range.
                    if (methodName.equals(decodeString(charCount,
                            (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            195 - KeyEvent.normalizeMetaState(0)).intern())) {
                        index = 13;
                    }
                    break;
                }
                case 622025239: {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (methodName.equals(decodeString((zoomControlsTimeout < 0L ? -1
                            : zoomControlsTimeout == 0L ? 0 : 1) + 19,
                            (char) KeyEvent.normalizeMetaState(0),
                            1326 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                        index = 72;
                    }
                    break;
                }
                case 660677592:
                    // getMirror returns the mirrored counterpart of the given char, or the char
                    // itself. Its code is subtracted as an int from 712 to give the offset.
                    if (methodName.equals(decodeString(37 - TextUtils.getOffsetBefore("", 0),
                            (char) (Drawable.resolveOpacity(0, 0) + 21923),
                            712 - AndroidCharacter.getMirror('0')).intern())) {
                        // Only branchState changes here. From branchStateAlt 0 it becomes 21; from
                        // 116 it becomes 9, since 137 mod 128 is 9.
                        int next = branchStateAlt + 21;
                        branchState = next % 128;
                        index = 39;
                    }
                    break;
                case 672646709: {
                    int charCount = 9 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                    char xorKey = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 34368);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 271).intern())) {
                        index = 18;
                    }
                    break;
                }
                case 675563679: {
                    int charCount = (KeyEvent.getMaxKeyCode() >> 16) + 18;
                    float minVolume = AudioTrack.getMinVolume();
                    if (methodName.equals(decodeString(charCount,
                            (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 1796).intern())) {
                        index = 97;
                    }
                    break;
                }
                case 759503924: {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (methodName.equals(decodeString((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 22,
                            (char) (KeyEvent.normalizeMetaState(0) + 42056),
                            TextUtils.getTrimmedLength("") + 938).intern())) {
                        index = 48;
                    }
                    break;
                }
                case 776628755:
                    if (methodName.equals(decodeString(TextUtils.indexOf("", '0') + 27,
                            (char) (51949 - ExpandableListView.getPackedPositionType(0L)),
                            (ViewConfiguration.getEdgeSlop() >> 16) + 860).intern())) {
                        index = 45;
                    }
                    break;
                case 791624502: {
                    int charCount = 32 - Color.alpha(0);
                    char xorKey = (char) ExpandableListView.getPackedPositionGroup(0L);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            1713 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern())) {
                        index = 94;
                    }
                    break;
                }
                case 956170787:
                    if (methodName.equals(decodeString((KeyEvent.getMaxKeyCode() >> 16) + 18,
                            (char) (AndroidCharacter.getMirror('0') + 59387), Color.blue(0) + 1072).intern())) {
                        index = 55;
                    }
                    break;
                case 1057201549: {
                    int charCount = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 20;
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (methodName.equals(decodeString(charCount,
                            (char) (54867 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)),
                            (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1642).intern())) {
                        // With branchState at 1, branchStateAlt becomes 102. No parity is taken in
                        // this arm.
                        int next = branchState + 101;
                        branchStateAlt = next % 128;
                        index = 91;
                    }
                    break;
                }
                case 1076958445: {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (methodName.equals(decodeString(13 - (packedPositionForChild < 0L ? -1
                            : packedPositionForChild == 0L ? 0 : 1),
                            (char) (61056 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                            (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 349).intern())) {
                        index = 24;
                    }
                    break;
                }
                case 1107904233:
                    if (methodName.equals(decodeString(TextUtils.indexOf("", "", 0, 0) + 28,
                            (char) KeyEvent.getDeadChar(0, 0),
                            740 - Drawable.resolveOpacity(0, 0)).intern())) {
                        index = 41;
                    }
                    break;
                case 1125810632: {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (methodName.equals(decodeString((complexToFraction > 0.0F ? 1
                            : complexToFraction == 0.0F ? 0 : -1) + 31,
                            (char) (-16777216 - Color.rgb(0, 0, 0)),
                            TextUtils.indexOf("", '0') + 1500).intern())) {
                        // If branchStateAlt holds 116, next is 201, branchState becomes 73 and
                        // parity is 1.
                        int next = branchStateAlt + 85;
                        branchState = next % 128;
                        int parity = next % 2;
                        index = 81;
                    }
                    break;
                }
                case 1414080697:
                    if (methodName.equals(decodeString(TextUtils.getCapsMode("", 0, 0) + 24,
                            (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 50207),
                            TextUtils.lastIndexOf("", '0', 0) + 58).intern())) {
                        index = 4;
                    }
                    break;
                case 1444942133:
                    if (methodName.equals(decodeString(33 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            (char) TextUtils.indexOf("", "", 0, 0),
                            767 - MotionEvent.axisFromString("")).intern())) {
                        index = 42;
                    }
                    break;
                case 1521072706: {
                    int charCount = 21 - ImageFormat.getBitsPerPixel(0);
                    char xorKey = (char) (Color.green(0) + 41823);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            1454 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern())) {
                        index = 79;
                    }
                    break;
                }
                case 1525623361:
                    if (methodName.equals(decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 22,
                            (char) View.combineMeasuredStates(0, 0),
                            ImageFormat.getBitsPerPixel(0) + 1848).intern())) {
                        index = 100;
                    }
                    break;
                case 1546196954: {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (methodName.equals(decodeString((currentThreadTimeMillis < -1L ? -1
                            : currentThreadTimeMillis == -1L ? 0 : 1) + 23, (char) Color.green(0),
                            1475 - View.MeasureSpec.getSize(0)).intern())) {
                        index = 80;
                    }
                    break;
                }
                case 1557083836: {
                    int charCount = (android.os.Process.myTid() >> 22) + 25;
                    char xorKey = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    float length = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            490 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                        index = 32;
                    }
                    break;
                }
                case 1622498214: {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString((scrollFriction > 0.0F ? 1
                            : scrollFriction == 0.0F ? 0 : -1) + 19,
                            (char) (27977 - Color.blue(0)),
                            918 - KeyEvent.keyCodeFromString("")).intern())) {
                        index = 47;
                    }
                    break;
                }
                case 1664124883: {
                    int charCount = ExpandableListView.getPackedPositionGroup(0L) + 15;
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (methodName.equals(decodeString(charCount,
                            (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 42281),
                            View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                        // The offset here is makeMeasureSpec's result alone, so that value must be
                        // zero or more and leave room for the length inside the table.
                        index = 0;
                    }
                    break;
                }
                case 1746583808:
                    if (methodName.equals(decodeString(16 - Color.blue(0),
                            (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                            ExpandableListView.getPackedPositionChild(0L) + 1170).intern())) {
                        index = 63;
                    }
                    break;
                case 1751981113: {
                    float length = PointF.length(0.0F, 0.0F);
                    float secondLength = PointF.length(0.0F, 0.0F);
                    if (methodName.equals(decodeString(14 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            (char) (58532 - (secondLength > 0.0F ? 1 : secondLength == 0.0F ? 0 : -1)),
                            1575 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                        index = 87;
                    }
                    break;
                }
                case 1777572999:
                    if (methodName.equals(decodeString(18 - (android.os.Process.myTid() >> 22),
                            (char) (48489 - ExpandableListView.getPackedPositionChild(0L)),
                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 562).intern())) {
                        index = 35;
                    }
                    break;
                case 1825714001:
                    if (methodName.equals(decodeString(21 - TextUtils.indexOf("", "", 0, 0),
                            (char) (TextUtils.indexOf("", "") + 24092),
                            1049 - AndroidCharacter.getMirror('0')).intern())) {
                        // With branchState at 27, next is 132 and branchStateAlt wraps to 4.
                        int next = branchState + 105;
                        branchStateAlt = next % 128;
                        int parity = next % 2;
                        index = 51;
                    }
                    break;
                case 1876204439:
                    if (methodName.equals(decodeString((ViewConfiguration.getWindowTouchSlop() >> 8) + 18,
                            (char) (4860 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                            1038 - TextUtils.getTrimmedLength("")).intern())) {
                        index = 53;
                    }
                    break;
                case 1953253188: {
                    int charCount = 8 - Color.blue(0);
                    char xorKey = (char) (64333 - Drawable.resolveOpacity(0, 0));
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (methodName.equals(decodeString(charCount, xorKey,
                            114 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern())) {
                        index = 8;
                    }
                    break;
                }
                case 1988391289:
                    if (methodName.equals(decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 10,
                            (char) (ImageFormat.getBitsPerPixel(0) + 38169),
                            MotionEvent.axisFromString("") + 1141).intern())) {
                        index = 60;
                    }
                    break;
                case 1989757366:
                    if (methodName.equals(decodeString(KeyEvent.keyCodeFromString("") + 8,
                            (char) (TextUtils.indexOf("", '0', 0, 0) + 1109),
                            1387 - View.combineMeasuredStates(0, 0)).intern())) {
                        // From branchState 1, next is 74, so branchStateAlt becomes 74 with parity
                        // 0.
                        int next = branchState + 73;
                        branchStateAlt = next % 128;
                        int parity = next % 2;
                        index = 75;
                    }
                    break;
                case 1992394620: {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (methodName.equals(decodeString(11 - (zoomControlsTimeout < 0L
                            ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                            (char) (Color.green(0) + 45534),
                            204 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())) {
                        index = 14;
                    }
                    break;
                }
                case 1993407379: {
                    int charCount = 12 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                    char xorKey = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 60353);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (methodName.equals(decodeString(charCount, xorKey,
                            1158 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern())) {
                        index = 62;
                    }
                    break;
                }
                case 2034588468:
                    if (methodName.equals(decodeString(AndroidCharacter.getMirror('0') - 35,
                            (char) (Color.argb(0, 0, 0, 0) + 13139),
                            (byte) KeyEvent.getModifierMetaStateMask() + 1278).intern())) {
                        // From branchState 89, next is 138 and branchStateAlt wraps to 10; from
                        // branchState 1 it is 50.
                        int next = branchState + 49;
                        branchStateAlt = next % 128;
                        int parity = next % 2;
                        index = 69;
                    }
                    break;
                // Any other hash leaves index at -1, which the second switch's default reports.
                default:
                    break;
            }

            // Each index calls exactly one handler and returns its result directly, so no case
            // falls through. Cases written as Class.method are static and use no dispatcher state;
            // cases on a group field go through this dispatcher's own object.
            switch (index) {
                case 0:
                    // Indices 0 to 3 reach JsonBridge statically. Index 2 passes only the context,
                    // and index 3 passes the context with the arguments.
                    return JsonBridge.mergeJson(arguments);
                case 1:
                    return JsonBridge.getJsonOption(arguments);
                case 2:
                    return JsonBridge.getJsonData(bridgeContext);
                case 3:
                    return JsonBridge.setJsonData(bridgeContext, arguments);
                case 4:
                    // Indices 4 to 12 are static WebViewBridge and FieldLookup calls. Index 12
                    // takes no input, so its result does not depend on the call's arguments.
                    return WebViewBridge.createWebView(arguments);
                case 5:
                    return WebViewBridge.isViewLoaded(arguments);
                case 6:
                    return WebViewBridge.findViewOfClass(arguments);
                case 7:
                    return WebViewBridge.getRootView(arguments);
                case 8:
                    return FieldLookup.getDeclaredField(arguments);
                case 9:
                    return FieldLookup.getDeclaredFields(arguments);
                case 10:
                    return FieldLookup.findField(arguments);
                case 11:
                    return FieldLookup.getFieldByName(arguments);
                case 12:
                    return FieldLookup.getFieldCache();
                case 13:
                    // Indices 13 to 19 are static MethodBridge and PromiseBridge calls. Index 15
                    // takes no input at all.
                    return MethodBridge.findMethod(arguments);
                case 14:
                    return MethodBridge.findMethods(arguments);
                case 15:
                    return MethodBridge.newMethodFilterBuilder();
                case 16:
                    return PromiseBridge.queryString(arguments);
                case 17:
                    return PromiseBridge.createPromiseArgs(arguments);
                case 18:
                    return PromiseBridge.invokePromise(arguments);
                case 19:
                    return PromiseBridge.invokeMethods(arguments);
                case 20:
                    // Indices 20 to 23 also need the call request, which the promise handler takes
                    // as its first parameter.
                    return fifthGroup.createPromise(callRequest, bridgeContext, arguments);
                case 21:
                    return fifthGroup.awaitResult(callRequest, bridgeContext, arguments);
                case 22:
                    return fifthGroup.createPromises(callRequest, bridgeContext, arguments);
                case 23:
                    return fifthGroup.awaitResults(callRequest, bridgeContext, arguments);
                case 24:
                    // Indices 24 to 27 are static StringBridge calls that receive only the
                    // argument list.
                    return StringBridge.indexOfString(arguments);
                case 25:
                    return StringBridge.fetchStringList(arguments);
                case 26:
                    return StringBridge.splitString(arguments);
                case 27:
                    return StringBridge.encodeString(arguments);
                case 28:
                    // Indices 28 to 55 all go to the view handler's class. Whether the instance
                    // form or the static form runs is fixed per index, and the instance forms that
                    // take callRequest put it last.
                    return seventhGroup.loadView(bridgeContext, arguments, callRequest);
                case 29:
                    return AdViewHelper.hideView(arguments);
                case 30:
                    return AdViewHelper.showView(arguments);
                case 31:
                    // Same method name as index 32, but this is the one-argument overload.
                    // Changing which index maps here changes which overload runs.
                    return seventhGroup.focusView(arguments);
                case 32:
                    return seventhGroup.focusView(bridgeContext, arguments, callRequest);
                case 33:
                    return seventhGroup.resizeView(arguments);
                case 34:
                    // The static showView at index 30 takes only the arguments. This instance form
                    // also gets the context and the call request.
                    return seventhGroup.showView(bridgeContext, arguments, callRequest);
                case 35:
                    return AdViewHelper.getViewState(arguments);
                case 36:
                    return AdViewHelper.attachView(arguments);
                case 37:
                    return seventhGroup.hideView(bridgeContext, arguments, callRequest);
                case 38:
                    return seventhGroup.resizeView(bridgeContext, arguments, callRequest);
                case 39:
                    return seventhGroup.measureView(bridgeContext, arguments, callRequest);
                case 40:
                    return seventhGroup.layoutView(bridgeContext, arguments, callRequest);
                case 41:
                    return seventhGroup.attachView(bridgeContext, arguments, callRequest);
                case 42:
                    return seventhGroup.detachView(bridgeContext, arguments, callRequest);
                case 43:
                    return seventhGroup.clipView(arguments);
                case 44:
                    return seventhGroup.detachView(arguments);
                case 45:
                    return seventhGroup.layoutView(arguments);
                case 46:
                    return seventhGroup.measureView(arguments);
                case 47:
                    return AdViewHelper.clearView(arguments);
                case 48:
                    return seventhGroup.clipView(bridgeContext, arguments, callRequest);
                case 49:
                    // A two-argument hideView, distinct from the static one at index 29 and the
                    // three-argument instance one at index 37.
                    return seventhGroup.hideView(bridgeContext, arguments);
                case 50:
                    return AdViewHelper.getViewBounds(arguments);
                case 51:
                    return AdViewHelper.measureChild(arguments);
                case 52:
                    return AdViewHelper.layoutChild(arguments);
                case 53:
                    return AdViewHelper.attachChild(arguments);
                case 54:
                    return AdViewHelper.detachChild(arguments);
                case 55:
                    return AdViewHelper.removeChild(arguments);
                case 56:
                    // Index 56 gives the error reporter the context and arguments, and its result
                    // is returned like any other handler's.
                    return ErrorReporter.logError(bridgeContext, arguments);
                case 57:
                    return AdQualityFunctions.sendCallback(bridgeContext, arguments);
                case 58:
                    // Indices 57 to 82 reach AdQualityFunctions. Only 58 and 82 go through the
                    // ninthGroup instance. Several others take no input, so their results do not
                    // depend on the arguments.
                    return ninthGroup.addCallback(bridgeContext, arguments, callRequest);
                case 59:
                    return AdQualityFunctions.getAdSession(bridgeContext);
                case 60:
                    return AdQualityFunctions.getContext(bridgeContext);
                case 61:
                    return AdQualityFunctions.getTimestamp();
                case 62:
                    return AdQualityFunctions.getDeviceInfo();
                case 63:
                    return AdQualityFunctions.getSessionId();
                case 64:
                    return AdQualityFunctions.getCurrentActivity();
                case 65:
                    return AdQualityFunctions.createCollector();
                case 66:
                    return AdQualityFunctions.createTracker();
                case 67:
                    return AdQualityFunctions.createSender();
                case 68:
                    return AdQualityFunctions.createReporter();
                case 69:
                    return AdQualityFunctions.getAppKey(bridgeContext);
                case 70:
                    return AdQualityFunctions.getAdId(bridgeContext);
                case 71:
                    return AdQualityFunctions.getSdkVersion();
                case 72:
                    return AdQualityFunctions.getAdQualityConfig();
                case 73:
                    return AdQualityFunctions.getRequestParams(bridgeContext);
                case 74:
                    return AdQualityFunctions.getDeviceId(bridgeContext);
                case 75:
                    return AdQualityFunctions.logEvent(arguments);
                case 76:
                    return AdQualityFunctions.isAdQualityEnabled();
                case 77:
                    return AdQualityFunctions.getAdTypeName(arguments);
                case 78:
                    return AdQualityFunctions.getAppId(bridgeContext);
                case 79:
                    return AdQualityFunctions.getLocale(bridgeContext);
                case 80:
                    return AdQualityFunctions.isTestMode();
                case 81:
                    return AdQualityFunctions.getSampleRate();
                case 82:
                    return ninthGroup.dispatchEvent(arguments);
                case 83:
                    // Indices 83 to 86 are static ReflectInvoker calls. Only 83 also receives the
                    // context.
                    return ReflectInvoker.invokeMethod(bridgeContext, arguments);
                case 84:
                    return ReflectInvoker.toChar(arguments);
                case 85:
                    return ReflectInvoker.newArrayClass(arguments);
                case 86:
                    return ReflectInvoker.invokeSucceeded(arguments);
                case 87:
                    // Indices 87 to 93 go to the eleventhGroup instance with the context, the
                    // arguments and the call request.
                    return eleventhGroup.create(bridgeContext, arguments, callRequest);
                case 88:
                    return eleventhGroup.runFirst(bridgeContext, arguments, callRequest);
                case 89:
                    return eleventhGroup.runSecond(bridgeContext, arguments, callRequest);
                case 90:
                    return eleventhGroup.runThird(bridgeContext, arguments, callRequest);
                case 91:
                    return eleventhGroup.runFourth(bridgeContext, arguments, callRequest);
                case 92:
                    return eleventhGroup.runFifth(bridgeContext, arguments, callRequest);
                case 93:
                    return eleventhGroup.runSixth(bridgeContext, arguments, callRequest);
                case 94:
                    // Indices 94 to 100 are static AndroidFunctions calls. Index 100 takes no
                    // input.
                    return AndroidFunctions.queryContext(arguments);
                case 95:
                    return AndroidFunctions.registerReceiver(arguments);
                case 96:
                    return AndroidFunctions.unregisterReceiver(arguments);
                case 97:
                    return AndroidFunctions.getFirst(arguments);
                case 98:
                    return AndroidFunctions.getSecond(arguments);
                case 99:
                    return AndroidFunctions.getVideoView(arguments);
                case 100:
                    return AndroidFunctions.getElapsedTime();
                case 101:
                    // Indices 101 to 103 go to the thirteenthGroup instance with the context and
                    // the arguments.
                    return thirteenthGroup.mapValues(bridgeContext, arguments);
                case 102:
                    return thirteenthGroup.dispatchAll(bridgeContext, arguments);
                case 103:
                    return thirteenthGroup.filterList(bridgeContext, arguments);
                default:
                    // Reached only when index stayed -1. The message is two decoded fragments with
                    // methodName between them, logged under the context's tag with no exception.
                    // If decoding or getTag throws here, the catch below handles it.
                    ErrorLogger.log(bridgeContext.getTag(),
                            decodeString(23 - (ViewConfiguration.getScrollBarSize() >> 8),
                                    (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 12479),
                                    1884 - (byte) KeyEvent.getModifierMetaStateMask()).intern() + methodName
                                    + decodeString(22 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                    (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 64601),
                                    TextUtils.indexOf("", "") + 1908).intern(), null);
                    // A handler may also return null, so callers cannot tell an unknown name from
                    // a null result by the return value alone.
                    return null;
            }
        } catch (Exception e) {
            // Logs a decoded prefix followed by methodName, together with the caught exception.
            // This call sits outside the try, so anything it throws, such as a
            // NullPointerException from a null bridgeContext, leaves execute.
            ErrorLogger.log(bridgeContext.getTag(),
                    decodeString(TextUtils.indexOf("", "") + 23, (char) (TextUtils.getTrimmedLength("") + 12479),
                            View.MeasureSpec.getMode(0) + 1885).intern() + methodName, e);
            // The exception is not rethrown, so the caller sees only null and the log entry is the
            // only record of the failure.
            return null;
        }
    }

    // Decodes a string from the table: each char is XORed with the index-scaled key and the given key.
    private static String decodeString(int length, char key, int offset) {
        // Returns a new String of length chars. A length of 0 gives an empty string and a negative
        // length throws NegativeArraySizeException. If offset plus length runs past the table,
        // ArrayIndexOutOfBoundsException is thrown; in execute that is caught, except for the
        // catch block's own call.
        String decoded;
        // The loop counter is the shared field DecodeState2.index, not a local. The lock stops two
        // threads decoding at once from advancing or resetting each other's counter partway
        // through a string.
        synchronized (DecodeState2.lock) {
            // A fresh array is made on each call, so the returned string shares no storage with
            // the table.
            char[] resultStr = new char[length];
            // Reset on every call because the field still holds the previous call's final value,
            // which equals that call's length.
            DecodeState2.index = 0;
            while (DecodeState2.index < length) {
                // Char i comes from table[offset + i]. The XOR is done in long because DecodedKey
                // is a long, and the char cast keeps the low 16 bits. For i = 0 the product i *
                // DecodedKey is 0, so the first char is just table[offset] ^ key; each later
                // position mixes in a different multiple of the key. The product may overflow
                // long, which wraps silently.
                resultStr[DecodeState2.index] = (char) (DecodedString[DecodeState2.index + offset] ^ DecodeState2.index * DecodedKey ^ key);
                DecodeState2.index++;
            }
            // The String copies the local array, so later calls that build new arrays cannot
            // change a string already returned.
            decoded = new String(resultStr);
        }
        return decoded;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so no check runs at run time and the
        // original throwable is thrown as it is. This lets callers such as the static initializer
        // throw checked exceptions without declaring them; the declared RuntimeException return
        // value is never produced.
        throw (T) thrown;
    }
}

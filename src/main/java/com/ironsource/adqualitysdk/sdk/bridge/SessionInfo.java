/*
 * Holds twelve session-level strings and lets a bridge read and write them by method name.
 * `invoke` maps a name to an index in two steps: first by the name's `hashCode`, then by comparing
 * it with a name that `unscramble` or `unscrambleWithKey` rebuilds at run time. A second switch
 * then calls the matching private setter, getter or `toJson`. Setters take their value from
 * argument 0 through the inherited `getArgument` and return null, while getters return the stored
 * field. Most accessors, and the dispatch itself, also step the static counters `sequence` and
 * `offset`, which every instance shares.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits `getArgument` from `ArgumentReader`, which turns the untyped bridge argument list into
 * a typed value, and implements `Invokable` so a caller can reach every field knowing only a
 * string name.
 */
public class SessionInfo extends ArgumentReader implements Invokable {

    /**
     * Starts null and is written only through `invoke`; unlike the nine fields that `toJson`
     * emits, it is not included in the JSON object.
     */
    private String token;
    /**
     * Each field from here through `connectionType` starts null and is copied into the `toJson`
     * output under a key taken from `StringDecoder`; `putOpt` skips a null value, so an unset
     * field produces no key at all.
     */
    private String sessionId;
    private String appKey;
    private String deviceId;
    private String userAgent;
    private String packageName;
    private String osVersion;
    private String locale;
    private String timezone;
    private String connectionType;
    /**
     * Like `token`, this value is stored and returned through `invoke` but is not written by
     * `toJson`.
     */
    private String bundleId;
    /**
     * Also excluded from `toJson`; it can be read only through the getter, which is declared to
     * return `Object`.
     */
    private String advertisingId;

    /**
     * Stores whatever `getArgument` produced for index 0 without any check, so null or empty
     * values are kept as given and a later `toJson` omits a null.
     */
    private void setSessionId(String sessionId) {
        // Each counter step adds a constant and takes the result mod 128, so `sequence` and
        // `offset` stay within 0..127; for example, with the initial `sequence` of 1 this sets
        // `offset` to 18, and the later step sets `sequence` to (18 + 89) % 128 = 107.
        int i = sequence + 17;
        offset = i % 128;
        this.sessionId = sessionId;
        int i2 = offset + 89;
        sequence = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns the field itself; the counter updates around the read never change which value comes
     * back.
     */
    private String getSessionId() {
        int i = offset + 25;
        sequence = i % 128;
        String str = sessionId;
        int i2 = sequence + 105;
        offset = i2 % 128;
        return str;
    }

    /**
     * Uses the same pattern as the other setters: it steps `sequence` from `offset` and then
     * stores the argument unchanged.
     */
    private void setAppKey(String appKey) {
        int i = offset;
        int i2 = i + 11;
        sequence = i2 % 128;
        this.appKey = appKey;
        if (i2 % 2 == 0) {
            ((SessionInfo) null).superHashCode();
        }
    }

    /**
     * The counter step here writes `offset` from `sequence`, the reverse of the setter above, so
     * alternating setters and getters keeps handing the value back and forth between the two
     * counters.
     */
    private String getAppKey() {
        int i = sequence + 75;
        offset = i % 128;
        String str = appKey;
        if (i % 2 != 0) {
            int i2 = 82 / 0;
        }
        return str;
    }

    /**
     * Computes `(i + 35)` twice, once for the stored counter and once for its parity test, so the
     * test always matches the value just written.
     */
    private void setDeviceId(String deviceId) {
        int i = offset;
        sequence = (i + 35) % 128;
        this.deviceId = deviceId;
        if ((i + 35) % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * `sequence` becomes `(offset + 85) % 128`; for example, an `offset` of 22 gives 107 before
     * the field is read.
     */
    private String getDeviceId() {
        int i = offset;
        sequence = (i + 85) % 128;
        if ((i + 85) % 2 != 0) {
            return deviceId;
        }
        ((SessionInfo) null).superHashCode();
        return deviceId;
    }

    /**
     * The parity flag `i2` is captured before the assignment, so the field is already written when
     * the flag is tested.
     */
    private void setToken(String token) {
        int i = sequence + 33;
        offset = i % 128;
        int i2 = 0;
        if (i % 2 != 0) {
            i2 = 1;
        }
        this.token = token;
        if (i2 != 0) {
            ((SessionInfo) null).superHashCode();
        }
        // The second counter step chains from the `offset` written at the start of this method;
        // for example, an `offset` of 34 gives `sequence` (34 + 89) % 128 = 123.
        int i3 = offset;
        sequence = (i3 + 89) % 128;
        int i4 = i3 + 89;
    }

    /**
     * Declared as `Object` but returns the String field, so callers going through `invoke` get the
     * same Object-typed result as with any other getter.
     */
    private Object getToken() {
        int i = sequence;
        offset = (i + 123) % 128;
        String str = token;
        offset = (i + 59) % 128;
        if ((i + 59) % 2 != 0) {
            int i2 = 90 / 0;
        }
        return str;
    }

    /**
     * Same flag-then-store order as `setToken`, with the counter step taken from `sequence`
     * instead of `offset`.
     */
    private void setUserAgent(String userAgent) {
        int i = sequence;
        offset = (i + 109) % 128;
        int i2 = 0;
        if ((i + 109) % 2 != 0) {
            i2 = 1;
        }
        this.userAgent = userAgent;
        if (i2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Writes `offset` twice from the same starting `sequence`, and the second write wins; for
     * example, a `sequence` of 10 leaves `offset` at 65, not 3.
     */
    private String getUserAgent() {
        int i = sequence;
        offset = (i + 121) % 128;
        String str = userAgent;
        int i2 = i + 55;
        offset = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    /**
     * Performs two counter steps, one before and one after the store, and the second is based on
     * the `sequence` that the first one wrote.
     */
    private void setPackageName(String packageName) {
        int i = offset;
        sequence = (i + 39) % 128;
        int i2 = 0;
        if ((i + 39) % 2 == 0) {
            i2 = 1;
        }
        this.packageName = packageName;
        if (i2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i4 = sequence;
        offset = (i4 + 125) % 128;
        if ((i4 + 125) % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Reads the field before any branch is taken, so the value returned is the one present on
     * entry.
     */
    private String getPackageName() {
        int i = sequence;
        offset = (i + 45) % 128;
        String str = packageName;
        if ((i + 45) % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i2 = offset;
        sequence = (i2 + 97) % 128;
        if ((i2 + 97) % 2 != 0) {
            return str;
        }
        ((SessionInfo) null).superHashCode();
        return str;
    }

    /**
     * Stores the value before touching any counter, which no other setter here does. `offset` is
     * then written twice, with the second value kept; for example, a `sequence` of 10 gives 103
     * and then 47.
     */
    private void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        int i = sequence;
        offset = (i + 93) % 128;
        offset = (i + 37) % 128;
        int i2 = (i + 37) % 2;
    }

    /**
     * After the read, `sequence` advances from the `offset` this call just wrote, e.g. `offset` 73
     * gives 90.
     */
    private String getOsVersion() {
        int i = sequence;
        offset = (i + 63) % 128;
        String str = osVersion;
        if ((i + 63) % 2 != 0) {
            ((SessionInfo) null).superHashCode();
        }
        int i2 = offset;
        sequence = (i2 + 17) % 128;
        int i3 = i2 + 17;
        return str;
    }

    /**
     * Sets the flag from `offset`'s new parity, stores the locale, then takes a second step from
     * `offset` into `sequence`.
     */
    private void setLocale(String locale) {
        int i = sequence;
        offset = (i + 89) % 128;
        int i2 = 0;
        if ((i + 89) % 2 != 0) {
            i2 = 1;
        }
        this.locale = locale;
        if (i2 != 0) {
            int i3 = 7 / 0;
        }
        int i4 = offset;
        sequence = (i4 + 31) % 128;
        if ((i4 + 31) % 2 == 0) {
            ((SessionInfo) null).superHashCode();
        }
    }

    /**
     * `offset` is assigned twice from the same `sequence`, so only `(sequence + 13) % 128`
     * survives the call.
     */
    private String getLocale() {
        int i = sequence;
        offset = (i + 61) % 128;
        String str = locale;
        if ((i + 61) % 2 != 0) {
            int i3 = 18 / 0;
        }
        offset = (i + 13) % 128;
        int i2 = i + 13;
        return str;
    }

    /**
     * Unlike most setters it derives the flag from `offset`, writing `sequence` first.
     */
    private void setTimezone(String timezone) {
        int i = offset;
        sequence = (i + 107) % 128;
        int i2 = 0;
        if ((i + 107) % 2 == 0) {
            i2 = 1;
        }
        this.timezone = timezone;
        if (i2 != 0) {
            ((SessionInfo) null).superHashCode();
        }
    }

    /**
     * As in `getLocale`, only the second write to `offset` remains; a `sequence` of 5 yields 124
     * and then 92.
     */
    private String getTimezone() {
        int i = sequence;
        offset = (i + 119) % 128;
        String str = timezone;
        offset = (i + 87) % 128;
        int i2 = (i + 87) % 2;
        return str;
    }

    /**
     * Uses the same flag-then-store sequence as `setUserAgent`, with a step of 21.
     */
    private void setConnectionType(String connectionType) {
        int i = sequence;
        offset = (i + 21) % 128;
        int i2 = 0;
        if ((i + 21) % 2 != 0) {
            i2 = 1;
        }
        this.connectionType = connectionType;
        if (i2 != 0) {
            int i3 = 87 / 0;
        }
    }

    /**
     * The `sequence` update reads the `offset` written one line earlier; for example, `sequence` 3
     * gives `offset` 16 and then `sequence` 103.
     */
    private String getConnectionType() {
        int i = sequence;
        offset = (i + 13) % 128;
        String str = connectionType;
        sequence = (offset + 87) % 128;
        return str;
    }

    /**
     * Stores first and then checks parity twice, once on each counter, taking the second check
     * from the `offset` this call set.
     */
    private void setBundleId(String bundleId) {
        int i = sequence;
        offset = (i + 103) % 128;
        this.bundleId = bundleId;
        if ((i + 103) % 2 != 0) {
            ((SessionInfo) null).superHashCode();
        }
        int i2 = offset;
        sequence = (i2 + 21) % 128;
        if ((i2 + 21) % 2 != 0) {
            return;
        }
        int i3 = 52 / 0;
    }

    /**
     * Returns the String field typed as `Object`; its counter steps chain in the same way as in
     * `getConnectionType`.
     */
    private Object getBundleId() {
        int i = sequence;
        offset = (i + 19) % 128;
        String str = bundleId;
        sequence = (offset + 103) % 128;
        return str;
    }

    /**
     * A single step from `sequence` into `offset` happens before the value is stored.
     */
    private void setAdvertisingId(String advertisingId) {
        int i = sequence;
        offset = (i + 11) % 128;
        this.advertisingId = advertisingId;
        if ((i + 11) % 2 != 0) {
            ((SessionInfo) null).superHashCode();
        }
    }

    /**
     * Starts from `offset`, unlike most getters, and passes the new `sequence` straight into the
     * next step.
     */
    private Object getAdvertisingId() {
        int i = offset;
        sequence = (i + 37) % 128;
        String str = advertisingId;
        int i2 = sequence + 79;
        offset = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    /**
     * Builds a fresh object on every call, so changes to the returned JSON do not affect the
     * fields here.
     */
    private JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            // `putOpt` adds a pair only when the value is non-null, so unset fields simply leave
            // out their key rather than writing a JSON null.
            jSONObject.putOpt(StringDecoder.sessionIdKey, sessionId);
            jSONObject.putOpt(StringDecoder.appKeyKey, appKey);
            jSONObject.putOpt(StringDecoder.deviceIdKey, deviceId);
            jSONObject.putOpt(StringDecoder.userAgentKey, userAgent);
            jSONObject.putOpt(StringDecoder.packageNameKey, packageName);
            jSONObject.putOpt(StringDecoder.osVersionKey, osVersion);
            jSONObject.putOpt(StringDecoder.localeKey, locale);
            jSONObject.putOpt(StringDecoder.timezoneKey, timezone);
            jSONObject.putOpt(StringDecoder.connectionTypeKey, connectionType);
            // This counter step is reached only when every `putOpt` succeeds; a `JSONException`
            // skips it, and the partly filled object is still returned.
            int i = sequence + 61;
            offset = i % 128;
        } catch (JSONException e) {
        }
        // Runs whether or not the try block finished, so every call advances `offset` at least
        // once here.
        int i2 = sequence + 89;
        offset = i2 % 128;
        if (i2 % 2 != 0) {
            ((SessionInfo) null).superHashCode();
        }
        return jSONObject;
    }

    /**
     * Dispatches a bridge call by name: setters return null, getters return the field, index 24
     * returns `toJson()`, and any name that matches no case also returns null. `methodName` must
     * be non-null, because `hashCode` is called on it directly.
     */
    @Override // com.ironsource.adqualitysdk.sdk.bridge.Invokable
    public final Object invoke(String methodName, List<Object> arguments, HandlerContext context) {
        int i = offset + 45;
        sequence = i % 128;
        // 65535 is the "no match" marker; it falls through the second switch to the default case
        // and returns null.
        char c2 = 65535;
        // A match on the hash alone is not trusted: each case also calls `equals` against the
        // decoded name, so a different string with the same hash still leaves the marker
        // unchanged.
        switch (methodName.hashCode()) {
            case -2118395364: {
                long uptimeMillis;
                // `Color.green(0)` is 0, so the key is a fixed -1632851728; `uptimeMillis` is
                // positive on a running device, which makes the char argument 19826.
                int key = -1632851728 - Color.green(0);
                uptimeMillis = SystemClock.uptimeMillis();
                // `intern` returns an equal string, and `equals` compares content, so interning
                // does not change whether the name matches.
                if (methodName.equals(unscrambleWithKey("\0\0\0\0", key, "",
                        (char) (19827 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)), "").intern())) {
                    // Both parity branches assign 7, so the chosen method does not depend on the
                    // counter.
                    int i2 = sequence + 11;
                    offset = i2 % 128;
                    if (i2 % 2 != 0) {
                        c2 = 7;
                        break;
                    }
                    c2 = 7;
                    break;
                }
                break;
            }
            case -2061646392:
                // `makeMeasureSpec(0, 0)` and `normalizeMetaState(0)` both evaluate to 0 here, so
                // the key and char arguments are fixed.
                if (methodName.equals(unscrambleWithKey("\0\0\0\0", View.MeasureSpec.makeMeasureSpec(0, 0), "",
                        (char) KeyEvent.normalizeMetaState(0), "").intern())) {
                    c2 = '\f';
                    break;
                }
                break;
            case -1670022962:
                // Index 20 routes to `setBundleId`. Note that the index order in the second switch
                // does not follow the order of these hash cases.
                if (methodName.equals(unscrambleWithKey("\0\0\0\0",
                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 816376597, "",
                        (char) (-1 - TextUtils.indexOf("", '0', 0)), "").intern())) {
                    c2 = 20;
                    break;
                }
                break;
            case -1616003519:
                if (methodName.equals(unscrambleWithKey("\0\0\0\0",
                        1502385035 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), "",
                        (char) (27812 - TextUtils.indexOf("", "", 0, 0)), "").intern())) {
                    c2 = 3;
                    break;
                }
                break;
            case -1585083924:
                if (methodName.equals(unscrambleWithKey("\0\0\0\0",
                        1127510977 - android.os.Process.getGidForName(""), "",
                        (char) (29298 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)), "").intern())) {
                    c2 = 4;
                    break;
                }
                break;
            case -1581443134: {
                byte keyByte = (byte) ((ViewConfiguration.getEdgeSlop() >> 16) + 101);
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                // The packed position for child 0 of group 0 is 0, so its sign contributes nothing
                // and the length argument is 12.
                if (methodName.equals(unscramble(keyByte,
                        (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 12, "").intern())) {
                    c2 = 21;
                    break;
                }
                break;
            }
            case -1448564938:
                if (methodName.equals(unscramble((byte) (119 - View.getDefaultSize(0, 0)),
                        TextUtils.getOffsetAfter("", 0) + 16, "").intern())) {
                    c2 = 19;
                    break;
                }
                break;
            case -1295434132: {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (methodName.equals(unscramble(
                        (byte) (46 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                        ExpandableListView.getPackedPositionGroup(0L) + 14, "").intern())) {
                    c2 = 22;
                    break;
                }
                break;
            }
            case -1207642840:
                if (methodName.equals(unscramble((byte) (TextUtils.indexOf("", "", 0) + 6),
                        15 - TextUtils.getTrimmedLength(""), "").intern())) {
                    int i4 = offset + 87;
                    sequence = i4 % 128;
                    c2 = 6;
                    break;
                }
                break;
            case -1027873480: {
                // `indexOf("", '0')` is -1, so the key is 0. `complexToFraction` of 0 is 0.0, so
                // the char argument is 0 as well.
                int key = TextUtils.indexOf("", '0') + 1;
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                if (methodName.equals(unscrambleWithKey("\0\0\0\0", key, "",
                        (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), "").intern())) {
                    c2 = '\n';
                    break;
                }
                break;
            }
            case -869156349: {
                // `PointF.length(0, 0)` is 0, which makes the length argument 6.
                byte keyByte = (byte) (25 - KeyEvent.getDeadChar(0, 0));
                float length = PointF.length(0.0F, 0.0F);
                if (methodName.equals(unscramble(keyByte, 6 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                        "").intern())) {
                    int i5 = sequence + 105;
                    offset = i5 % 128;
                    int i6 = i5 % 2;
                    c2 = 24;
                    break;
                }
                break;
            }
            case -841872307:
                if (methodName.equals(unscrambleWithKey("\0\0\0\0", View.MeasureSpec.getSize(0) + 949948304, "",
                        (char) (22758 - TextUtils.indexOf("", '0')), "").intern())) {
                    int i5 = sequence + 105;
                    offset = i5 % 128;
                    int i6 = i5 % 2;
                    c2 = 2;
                    break;
                }
                break;
            case -587837303:
                if (methodName.equals(unscramble((byte) ((ViewConfiguration.getTouchSlop() >> 8) + 27),
                        (android.os.Process.myTid() >> 22) + 16, "").intern())) {
                    c2 = 16;
                    break;
                }
                break;
            case -75693804: {
                byte keyByte = (byte) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 45);
                float maxVolume = AudioTrack.getMaxVolume();
                if (methodName.equals(unscramble(keyByte, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 6,
                        "").intern())) {
                    c2 = 1;
                    break;
                }
                break;
            }
            case 476302072:
                if (methodName.equals(unscrambleWithKey("\0\0\0\0", -1 - TextUtils.lastIndexOf("", '0', 0), "",
                        (char) (4233 - (android.os.Process.myTid() >> 22)), "").intern())) {
                    int i7 = sequence + 61;
                    offset = i7 % 128;
                    if (i7 % 2 != 0) {
                        // Both branches select index 23, the advertising-id getter, whatever the
                        // counter parity.
                        c2 = 23;
                        break;
                    }
                    c2 = 23;
                    break;
                }
                break;
            case 684328276:
                if (methodName.equals(unscramble((byte) (TextUtils.indexOf("", '0') + 85),
                        (ViewConfiguration.getPressedStateDuration() >> 16) + 12, "").intern())) {
                    c2 = '\r';
                    break;
                }
                break;
            case 1014959530:
                if (methodName.equals(unscrambleWithKey("\0\0\0\0", ViewConfiguration.getPressedStateDuration() >> 16,
                        "", (char) (57828 - View.resolveSize(0, 0)), "").intern())) {
                    c2 = 18;
                    break;
                }
                break;
            case 1076166944: {
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (methodName.equals(unscrambleWithKey("\0\0\0\0",
                        (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 980811432, "",
                        (char) (966 - View.resolveSizeAndState(0, 0, 0)), "").intern())) {
                    c2 = '\t';
                    break;
                }
                break;
            }
            case 1243605525: {
                int key = TextUtils.lastIndexOf("", '0', 0) + 1;
                // Both the key and the length's sign are 0 here, so the char argument is 18991.
                float length = PointF.length(0.0F, 0.0F);
                if (methodName.equals(unscrambleWithKey("\0\0\0\0", key, "",
                        (char) (18991 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)), "").intern())) {
                    c2 = 17;
                    break;
                }
                break;
            }
            case 1330288580:
                if (methodName.equals(unscramble((byte) (122 - KeyEvent.normalizeMetaState(0)),
                        9 - android.os.Process.getGidForName(""), "").intern())) {
                    c2 = 11;
                    break;
                }
                break;
            case 1390601082:
                if (methodName.equals(unscramble((byte) (24 - TextUtils.lastIndexOf("", '0', 0, 0)),
                        8 - Color.argb(0, 0, 0, 0), "").intern())) {
                    c2 = 14;
                    break;
                }
                break;
            case 1799130848:
                if (methodName.equals(unscramble((byte) ((ViewConfiguration.getTapTimeout() >> 16) + 23),
                        15 - (ViewConfiguration.getWindowTouchSlop() >> 8), "").intern())) {
                    c2 = 5;
                    break;
                }
                break;
            case 1850298156:
                if (methodName.equals(unscramble((byte) (ImageFormat.getBitsPerPixel(0) + 50),
                        12 - ImageFormat.getBitsPerPixel(0), "").intern())) {
                    int i8 = offset + 121;
                    sequence = i8 % 128;
                    int i9 = i8 % 2;
                    c2 = '\b';
                    break;
                }
                break;
            case 1951713542: {
                byte keyByte = (byte) (111 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                float minVolume = AudioTrack.getMinVolume();
                if (methodName.equals(unscramble(keyByte, 8 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                        "").intern())) {
                    c2 = 15;
                    break;
                }
                break;
            }
            case 1984415776: {
                byte keyByte = (byte) (8 - TextUtils.getCapsMode("", 0, 0));
                float length = PointF.length(0.0F, 0.0F);
                if (methodName.equals(unscramble(keyByte, (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 7,
                        "").intern())) {
                    int i10 = offset + 99;
                    sequence = i10 % 128;
                    if (i10 % 2 == 0) {
                        // Index 0 is `setSessionId`; as in the other paired branches, both
                        // outcomes choose the same index.
                        c2 = 0;
                        break;
                    }
                    c2 = 0;
                    break;
                }
                break;
            }
        }
        // Indexes alternate by field: each even index below 24 stores argument 0 into a field, and
        // the odd index after it reads that field back; 24 serializes.
        switch (c2) {
            case 0:
                // `getArgument` pulls element 0 of `arguments` as a String. What it does when the
                // list is short or the element has another type is decided in `ArgumentReader`.
                setSessionId(getArgument(arguments, 0, String.class));
                return null;
            case 1:
                return getSessionId();
            case 2:
                setDeviceId(getArgument(arguments, 0, String.class));
                return null;
            case 3:
                return getDeviceId();
            case 4:
                setToken(getArgument(arguments, 0, String.class));
                return null;
            case 5:
                return getToken();
            case 6:
                setAppKey(getArgument(arguments, 0, String.class));
                return null;
            case 7:
                return getAppKey();
            case '\b':
                setUserAgent(getArgument(arguments, 0, String.class));
                return null;
            case '\t':
                return getUserAgent();
            case '\n':
                setPackageName(getArgument(arguments, 0, String.class));
                return null;
            case 11:
                return getPackageName();
            case '\f':
                setOsVersion(getArgument(arguments, 0, String.class));
                return null;
            case '\r':
                return getOsVersion();
            case 14:
                setLocale(getArgument(arguments, 0, String.class));
                return null;
            case 15:
                return getLocale();
            case 16:
                setTimezone(getArgument(arguments, 0, String.class));
                return null;
            case 17:
                return getTimezone();
            case 18:
                setConnectionType(getArgument(arguments, 0, String.class));
                return null;
            case 19:
                return getConnectionType();
            case 20:
                setBundleId(getArgument(arguments, 0, String.class));
                return null;
            case 21:
                return getBundleId();
            case 22:
                setAdvertisingId(getArgument(arguments, 0, String.class));
                return null;
            case 23:
                return getAdvertisingId();
            // Returns a new `JSONObject` holding only the nine fields that `toJson` writes.
            case 24:
                return toJson();
            // Reached when the marker is still 65535, i.e. the name matched no case.
            default:
                return null;
        }
    }

    /**
     * The two counters are static, so they are shared across every `SessionInfo` instance and
     * change on most accessor calls and on dispatch. Every update is taken mod 128.
     */
    private static int sequence = 1;
    private static int offset = 0;
    /**
     * Width of the grid that `unscramble` uses to split each char into a quotient (row) and a
     * remainder (column).
     */
    private static char separator = (char) 6;
    /**
     * Lookup grid read by `unscramble`; a cell's index is row × `separator` + column.
     */
    private static char[] table = {};
    /**
     * `seedLong`, `seedInt` and `mask` are XORed into every output char of `unscrambleWithKey`.
     */
    private static long seedLong = 0;
    private static int seedInt = 0;
    private static char mask = 14230;

    // Decodes a string by substituting character pairs through the lookup table.
    private static String unscramble(byte keyByte, int offset2, String encrypted) {
        int big;
        // A null `encrypted` leaves `chars` null, and the method fails as soon as it indexes it.
        // The input must hold at least `offset2` chars.
        char[] chars = (char[]) (encrypted != null ? encrypted.toCharArray() : encrypted);
        // The loop keeps its position and working values in static fields of `UnscrambleContext`,
        // so concurrent calls would overwrite each other; holding the lock for the whole decode
        // prevents that.
        synchronized (UnscrambleContext.lock) {
            // The static table and width are read once under the lock and used from these locals
            // afterwards.
            char[] cachedTable = table;
            char sep = separator;
            char[] buffer = new char[offset2];
            // An odd length is handled by shifting the last char by `keyByte` on its own and
            // shortening the pair loop; for example, a length of 5 fills `buffer[4]` here and the
            // loop covers indexes 0–3.
            if (offset2 % 2 != 0) {
                offset2--;
                buffer[offset2] = (char) (chars[offset2] - keyByte);
            }
            // Lengths 0 and 1 skip pair decoding entirely.
            if (offset2 > 1) {
                UnscrambleContext.index = 0;
                while (UnscrambleContext.index < offset2) {
                    UnscrambleContext.charA = chars[UnscrambleContext.index];
                    UnscrambleContext.charB = chars[UnscrambleContext.index + 1];
                    // Two equal chars cannot be placed as distinct cells, so each is simply
                    // shifted down by `keyByte`, like the odd tail.
                    if (UnscrambleContext.charA == UnscrambleContext.charB) {
                        buffer[UnscrambleContext.index] = (char) (UnscrambleContext.charA - keyByte);
                        buffer[UnscrambleContext.index + 1] = (char) (UnscrambleContext.charB - keyByte);
                    } else {
                        // With width 6, char 14 splits into row 2, column 2, and char 20 into row
                        // 3, column 2.
                        UnscrambleContext.quotientA = UnscrambleContext.charA / sep;
                        UnscrambleContext.remainderA = UnscrambleContext.charA % sep;
                        UnscrambleContext.quotientB = UnscrambleContext.charB / sep;
                        UnscrambleContext.remainderB = UnscrambleContext.charB % sep;
                        // Same column: each row steps back one with wraparound, so rows 2 and 3
                        // become 1 and 2, giving indexes 1×6+2 = 8 and 2×6+2 = 14. Row 0 wraps to
                        // (0+6-1)%6 = 5.
                        if (UnscrambleContext.remainderA == UnscrambleContext.remainderB) {
                            UnscrambleContext.quotientA = ((UnscrambleContext.quotientA + sep) - 1) % sep;
                            UnscrambleContext.quotientB = ((UnscrambleContext.quotientB + sep) - 1) % sep;
                            big = (UnscrambleContext.quotientA * sep) + UnscrambleContext.remainderA;
                            int big2 = (UnscrambleContext.quotientB * sep) + UnscrambleContext.remainderB;
                            buffer[UnscrambleContext.index] = cachedTable[big];
                            buffer[UnscrambleContext.index + 1] = cachedTable[big2];
                        } else if (UnscrambleContext.quotientA == UnscrambleContext.quotientB) {
                            UnscrambleContext.remainderA = ((UnscrambleContext.remainderA + sep) - 1) % sep;
                            UnscrambleContext.remainderB = ((UnscrambleContext.remainderB + sep) - 1) % sep;
                            big = (UnscrambleContext.quotientA * sep) + UnscrambleContext.remainderA;
                            int big3 = (UnscrambleContext.quotientB * sep) + UnscrambleContext.remainderB;
                            buffer[UnscrambleContext.index] = cachedTable[big];
                            buffer[UnscrambleContext.index + 1] = cachedTable[big3];
                        } else {
                            // Otherwise the two chars swap columns and keep their rows; chars 7
                            // (row 1, column 1) and 16 (row 2, column 4) map to indexes 1×6+4 = 10
                            // and 2×6+1 = 13.
                            big = (UnscrambleContext.quotientA * sep) + UnscrambleContext.remainderB;
                            int big4 = (UnscrambleContext.quotientB * sep) + UnscrambleContext.remainderA;
                            buffer[UnscrambleContext.index] = cachedTable[big];
                            buffer[UnscrambleContext.index + 1] = cachedTable[big4];
                        }
                    }
                    // Advances by a whole pair, so the loop ends exactly at the even length
                    // computed above.
                    UnscrambleContext.index += 2;
                }
            }
            // The result has the requested length, including any char filled by the odd-length
            // step.
            return new String(buffer);
        }
    }

    // Decodes a string by XOR-ing it with a keystream derived from the two seed strings.
    private static String unscrambleWithKey(String keyString, int key, String encrypted, char charKey, String s) {
        // `s` seeds a four-slot state and `keyString` a four-slot carry. Slot 2 of `keyString` is
        // always touched, and slots 0–3 of both are read once any char is decoded.
        char[] sChars = (char[]) (s != null ? s.toCharArray() : s);
        char[] encryptedChars = (char[]) (encrypted != null ? encrypted.toCharArray() : encrypted);
        char[] keyChars = (char[]) (keyString != null ? keyString.toCharArray() : keyString);
        // The index and the running value live in static fields of `KeyedUnscrambleContext`, so
        // the whole loop runs under its lock.
        synchronized (KeyedUnscrambleContext.lock) {
            // The state arrays are modified in place below, so working copies are made first.
            char[] sChars2 = (char[]) sChars.clone();
            char[] keyChars2 = (char[]) keyChars.clone();
            // Mixes `charKey` into the first state slot and `key` into the third carry slot, so
            // the same inputs with a different key pair give a different keystream.
            sChars2[0] = (char) (sChars2[0] ^ charKey);
            keyChars2[2] = (char) (keyChars2[2] + key);
            // The output length always equals the encrypted input's length.
            int length = encryptedChars.length;
            char[] buffer = new char[length];
            KeyedUnscrambleContext.index = 0;
            while (KeyedUnscrambleContext.index < length) {
                // The slots rotate with the index: at index 0, `i1` is 2 and `i2` is 3, and at
                // index 1 they are 3 and 0.
                int i1 = (KeyedUnscrambleContext.index + 2) % 4;
                int i2 = (KeyedUnscrambleContext.index + 3) % 4;
                // Multiplies a state slot by 32718 and adds a carry, reducing mod 65535 so the
                // value is 0..65534; with state 2 and carry 5, (65436 + 5) % 65535 = 65441.
                KeyedUnscrambleContext.value = (char) (((sChars2[KeyedUnscrambleContext.index % 4] * 32718) + keyChars2[i1]) % '\uffff');
                // The integer quotient becomes the next carry; with state 3 and carry 5, 98159 /
                // 65535 = 1.
                keyChars2[i2] = (char) (((sChars2[i2] * 32718) + keyChars2[i1]) / '\uffff');
                sChars2[i2] = KeyedUnscrambleContext.value;
                // XOR is its own inverse, so the same keystream turns an encoded char back into
                // the original and the other way round.
                buffer[KeyedUnscrambleContext.index] = (char) (sChars2[i2] ^ encryptedChars[KeyedUnscrambleContext.index] ^ seedLong ^ seedInt ^ mask);
                KeyedUnscrambleContext.index++;
            }
            return new String(buffer);
        }
    }

    /**
     * Calls the superclass's `hashCode`, bypassing any override declared in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}

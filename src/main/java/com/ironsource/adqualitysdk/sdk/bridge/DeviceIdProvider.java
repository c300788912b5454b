/*
 * Supplies a device identifier: getDeviceId reads a value from Android's secure settings through
 * the application context, and when that value is null it logs an event through sendEvent and
 * falls back to generateDeviceId. generateDeviceId returns an id kept in SharedPreferences,
 * creating a random UUID and committing it when none is stored, so later calls reuse it. Every
 * setting, preference and log name is produced at run time by decodeString, which serialises on a
 * shared lock because its loop index and seed live in static fields. The static counters
 * flowCounter and flowState are shared by all methods and are only assigned sums taken modulo 128,
 * so they stay in 0..127.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.UUID;

public final class DeviceIdProvider
{
    private static int flowCounter = 1;
    /**
     * XOR key applied to every character in decodeString; the char cast there keeps only the low
     * 16 bits of the combined long.
     */
    private static long key = -2953356476847057696L;
    private static int flowState;

    /**
     * Forwards tag and message to Logger2.logError2; the counter updates around it read flowState,
     * write flowCounter, and use the parity of each sum to choose a branch.
     */
    public static void trackEvent(String tag, String message)
    {
        // With flowState at 0 the sum is 23, so flowCounter becomes 23 and parity is 1.
        int i = flowState + 23;
        flowCounter = i % 128;
        int parity = i % 2;
        Logger2.logError2(tag, message);
        if (parity == 0)
        {
            int trap = 77 / 0;
        }
        int i2 = flowState + 77;
        flowCounter = i2 % 128;
        if (i2 % 2 == 0)
        {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Same forwarding as trackEvent but through Logger2.logError4, and it updates the counters in
     * the opposite direction, reading flowCounter and writing flowState.
     */
    public static void sendEvent(String tag, String message)
    {
        int i = flowCounter + 21;
        flowState = i % 128;
        Logger2.logError4(tag, message);
        int i2 = flowCounter + 105;
        flowState = i2 % 128;
    }

    public static String getDeviceId(Context context)
    {
        int i = flowCounter + 61;
        flowState = i % 128;
        // For any key repeat delay below 65536 ms the right shift by 16 yields 0, so the decode
        // seed is 55457; the application context is used so the lookup does not depend on the
        // caller's context.
        String deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                decodeString("", 55457 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern());
        // Only null triggers the fallback; an empty string from the settings provider is returned
        // as is.
        if (deviceId == null)
        {
            sendEvent(decodeString("", 2767 - ExpandableListView.getPackedPositionType(0L)).intern(),
                    decodeString("", (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1847).intern());
            deviceId = generateDeviceId(context);
            int i2 = flowState + 93;
            flowCounter = i2 % 128;
        }
        return deviceId;
    }

    // Returns the stored id, creating and persisting a random one when none exists yet.
    private static String generateDeviceId(Context context)
    {
        int i = flowState + 103;
        flowCounter = i % 128;
        // The preferences file is opened with mode 0, the private mode; the seed is 36241 whenever
        // the tap timeout is below 65536 ms.
        SharedPreferences preferences = context.getSharedPreferences(
                decodeString("", 36241 - (ViewConfiguration.getTapTimeout() >> 16)).intern(), 0);
        // PointF.length(0, 0) is 0, so the sign term below is 0 and the lookup key seed is 50207.
        float length = PointF.length(0.0F, 0.0F);
        String deviceId = preferences.getString(
                decodeString("", (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 50207).intern(), null);
        // TextUtils.isEmpty covers both a missing entry (null) and an empty stored string, so
        // either case produces a new id.
        if (TextUtils.isEmpty(deviceId))
        {
            int i2 = flowCounter + 69;
            flowState = i2 % 128;
            SharedPreferences.Editor editor;
            int seed;
            if (i2 % 2 == 0)
            {
                deviceId = UUID.randomUUID().toString();
                editor = preferences.edit();
                seed = (ViewConfiguration.getLongPressTimeout() >> 16) + 50207;
            }
            else
            {
                deviceId = UUID.randomUUID().toString();
                editor = preferences.edit();
                seed = 50207 << ViewConfiguration.getLongPressTimeout() * 10;
            }
            // commit writes synchronously, so the new id is on disk before it is returned.
            editor.putString(decodeString("", seed).intern(), deviceId).commit();
            int i3 = flowState + 65;
            flowCounter = i3 % 128;
        }
        int i4 = flowState + 27;
        flowCounter = i4 % 128;
        if (i4 % 2 == 0)
        {
            int trap = 28 / 0;
        }
        return deviceId;
    }

    // XOR-decodes an obfuscated string with the given seed.
    private static String decodeString(String encoded, int seed)
    {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String result;
        // The lock is needed because index and seed are static fields of CipherState; two threads
        // decoding at once would otherwise mix each other's positions and seeds.
        synchronized (CipherState.lock)
        {
            CipherState.seed = seed;
            char[] decoded = new char[chars.length];
            CipherState.index = 0;
            while (CipherState.index < chars.length)
            {
                // Each character is XORed with index times seed and with key; at index 0 the
                // product is 0, so the first character depends only on key.
                decoded[CipherState.index] = (char) (int) (chars[CipherState.index]
                        ^ CipherState.index * CipherState.seed ^ key);
                CipherState.index++;
            }
            result = new String(decoded);
        }
        return result;
    }
}

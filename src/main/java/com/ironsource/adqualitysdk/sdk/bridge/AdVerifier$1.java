/*
 * Checks one ad instance for one request and decides its fate by version. It first gets the
 * instance's status JSONObject, sets a flag in it and stores it in the owner's map under the
 * instance key. There are four outcomes: a version equal to a decoded constant, or a request id
 * the owner already knows, leads to a logged CACHED post. A version that access$32900 accepts
 * schedules AdVerifier$1$1 to initialize and verify the instance, and adds the instance to an
 * owner collection. Any other version is rejected: the flag goes false, REJECTED is posted, the
 * error is reported and the init listener is told the network version is not supported. Run ends
 * by removing one key from the status object; onError posts EXCEPTION and reports.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;

import org.json.JSONObject;

final class AdVerifier$1 extends BaseTask {
    /**
     * XOR key used by decodeStream; only its low 16 bits survive the cast to char.
     */
    private static long streamKey = -5309356766611477965L;
    private static int branchSeed;
    private static int branchState = 1;
    /**
     * Key mixed into every character by decodeMixed, scaled by the character's position.
     */
    private static long mixKey = 123299992223501934L;

    /**
     * Used only to build the rejection report message.
     */
    private String label;
    /**
     * These fields are package-visible because AdVerifier$1$1 reads them through its outer
     * reference.
     */
    final AdInstance instance;
    final String requestId;
    final AdVerifier owner;

    AdVerifier$1(AdVerifier owner, AdInstance instance, String requestId, String label) {
        this.owner = owner;
        this.instance = instance;
        this.requestId = requestId;
        this.label = label;
    }

    @Override
    public final void run() throws Exception {
        int i = branchState + 19;
        branchSeed = i % 128;
        int parity = i % 2;
        JSONObject statuses = AdVerifier.access$32600(owner, instance);
        statuses.put(decodeMixed("", -1 - TextUtils.lastIndexOf("", '0', 0)).intern(), true);
        // The status object goes into the owner's map before any branch runs, so the
        // AdVerifier$1$1 task scheduled below can find it by instance key.
        AdVerifier.access$30400(owner).put(instance.getKey(), statuses);
        String version = instance.getVersion();
        // The decoded constant is the receiver of equals, so a null version compares false instead
        // of throwing.
        if (decodeStream("", 16518 - ImageFormat.getBitsPerPixel(0)).intern()
                .equals(version)) {
            Logger2.logError(decodeMixed("",
                    ViewConfiguration.getLongPressTimeout() >> 16).intern(),
                    new StringBuilder().append(instance.getName())
                    .append(decodeStream("",
                    21839 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern()).toString());
            AdUnitRegistry registry = AdVerifier.access$32100(owner);
            String id = requestId;
            AdEventType.Status status = AdEventType.Status.CACHED;
            Scheduler.post(new AdUnitRegistry$3(registry, id, status));
            int i2 = branchState + 95;
            branchSeed = i2 % 128;
            int parity2 = i2 % 2;
        } else if (AdVerifier.access$32400(owner, requestId)) {
            Logger2.logError(decodeMixed("",
                    Color.argb(0, 0, 0, 0)).intern(),
                    new StringBuilder().append(instance.getName())
                    .append(decodeMixed("",
                    ViewConfiguration.getMaximumDrawingCacheSize() >> 24).intern()).toString());
            AdUnitRegistry registry = AdVerifier.access$32100(owner);
            String id = requestId;
            AdEventType.Status status = AdEventType.Status.CACHED;
            Scheduler.post(new AdUnitRegistry$3(registry, id, status));
            statuses.put(decodeStream("", 57119 - TextUtils.indexOf("", "", 0)).intern(), true);
        } else if (AdVerifier.access$32900(instance, version)) {
            // The verification task is handed to Scheduler.execute, and the instance joins the
            // owner's collection right after scheduling, without waiting for that task to finish.
            Scheduler.execute(new AdVerifier$1$1(this));
            AdVerifier.access$30900(owner).add(instance);
        } else {
            // Rejection path: the status flag records failure before the registry post, the report
            // and the listener call.
            statuses.put(decodeStream("", KeyEvent.getDeadChar(0, 0) + 19913).intern(), false);
            AdUnitRegistry registry = AdVerifier.access$32100(owner);
            String id = requestId;
            AdEventType.Reason reason = AdEventType.Reason.REJECTED;
            Scheduler.post(new AdUnitRegistry$2(registry, id, reason));
            ErrorReporter2.report(decodeMixed("",
                    View.getDefaultSize(0, 0)).intern(),
                    new StringBuilder().append(label)
                    .append(decodeStream("",
                    (ViewConfiguration.getTapTimeout() >> 16) + 16561).intern()).toString(), null, true, true, true);
            // The listener message is built from the instance name and its version read again from
            // the instance, with decoded text between them.
            owner.getInitListener()
                    .adQualitySdkInitFailed(ISAdQualityInitError.AD_NETWORK_VERSION_NOT_SUPPORTED_YET,
                    new StringBuilder().append(instance.getName())
                    .append(decodeStream("",
                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 39887).intern()).append(instance.getVersion())
                    .append(decodeStream("",
                    42071 - TextUtils.getCapsMode("", 0, 0)).intern()).toString());
        }
        statuses.remove(decodeMixed("", Color.blue(0)).intern());
    }

    @Override
    public final void onError(Throwable e) {
        // Any failure in run posts an EXCEPTION reason for the request and reports the throwable
        // with the request id in the message.
        AdUnitRegistry registry = AdVerifier.access$32100(owner);
        String id = requestId;
        AdEventType.Reason reason = AdEventType.Reason.EXCEPTION;
        Scheduler.post(new AdUnitRegistry$2(registry, id, reason));
        ErrorReporter2.report(decodeMixed("",
                ViewConfiguration.getLongPressTimeout() >> 16).intern(),
                new StringBuilder()
                .append(decodeStream("",
                1361 - (ViewConfiguration.getTouchSlop() >> 8)).intern()).append(requestId).toString(), e, true, true,
                true);
        int i = branchSeed + 59;
        branchState = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 0) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable thrown) {
                throw thrown;
            }
        }
    }

    // Decodes an obfuscated string constant with the shuffled-char scheme.
    private static String decodeMixed(String encryptedText, int seedValue) {
        // CharShuffler.prepare returns an array whose first four chars act as a header. Each later
        // char at index i is XORed with header char i % 4 and with (i - 4) * mixKey, truncated to
        // 16 bits. For example, index 5 uses header char 1 and offset 1, so it is XORed with
        // mixKey itself. The four header chars are left out of the result.
        char[] cs = encryptedText != null ? encryptedText.toCharArray() : null;
        String result;
        synchronized (CharShuffler.lock) {
            char[] chars = CharShuffler.prepare(mixKey, cs, seedValue);
            CharShuffler.index = 4;
            while (CharShuffler.index < chars.length) {
                CharShuffler.offset = CharShuffler.index - 4;
                chars[CharShuffler.index] = (char) (int) (chars[CharShuffler.index] ^ chars[CharShuffler.index % 4] ^ CharShuffler.offset * mixKey);
                CharShuffler.index++;
            }
            result = new String(chars, 4, chars.length - 4);
        }
        return result;
    }

    // Decodes an obfuscated string constant with a position-dependent xor.
    private static String decodeStream(String encryptedText, int seedValue) {
        // Output char i is cs[i] ^ i * seedValue ^ streamKey, cut to 16 bits; at i = 0 only
        // streamKey's low bits apply. seedValue is stored in the shared XorDecoder.key, which is
        // why the loop runs under XorDecoder.lock.
        char[] cs = encryptedText != null ? encryptedText.toCharArray() : null;
        String result;
        synchronized (XorDecoder.lock) {
            XorDecoder.key = seedValue;
            char[] out = new char[cs.length];
            XorDecoder.index = 0;
            while (XorDecoder.index < cs.length) {
                out[XorDecoder.index] = (char) (int) (cs[XorDecoder.index] ^ XorDecoder.index * XorDecoder.key ^ streamKey);
                XorDecoder.index++;
            }
            result = new String(out);
        }
        return result;
    }
}

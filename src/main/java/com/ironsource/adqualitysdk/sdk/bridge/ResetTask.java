/*
 * Runs as a BaseTask that checks the owning ConsentCallback's ConsentManager. When consent is
 * pending, it replaces the DeviceIdState user id with a decoded string and clears the pending
 * flag. Otherwise it returns and changes nothing.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

final class ResetTask extends BaseTask {
    private static int tick = 1;
    private static long key = -442132197922085680L;
    private static int sequence;
    /**
     * The callback whose consentManager is read on each run. It is set once by the constructor.
     */
    private ConsentCallback owner;

    ResetTask(ConsentCallback consentCallback) {
        this.owner = consentCallback;
    }
    @Override
    public final void run() throws Exception {
        int step = sequence + 115;
        tick = step % 128;
        if (step % 2 == 0) {
            boolean pending = ConsentManager.isConsentPending(this.owner.consentManager);
            int branch;
            try {
                ((ResetTask) null).superHashCode();
                branch = pending ? 35 : 45;
            } catch (Throwable th) {
                throw th;
            }
            if (branch == 45) {
                return;
            }
        } else if ((ConsentManager.isConsentPending(this.owner.consentManager) ? 1 : 0) == 0) {
            return;
        }
        // The user id is written before pending is cleared, so if decoding throws, pending stays
        // set for a later run.
        ConsentManager.getDeviceIdState(this.owner.consentManager)
                .setUserId(decode("",
                -1 - TextUtils.lastIndexOf("", '0', 0)).intern());
        ConsentManager.setConsentPending(this.owner.consentManager, false);
        int nextStep = sequence + 23;
        tick = nextStep % 128;
        int parity = nextStep % 2;
    }
    // Decodes an obfuscated string constant; the first four chars are the XOR seed.
    private static String decode(String str, int i) {
        // The input is first reordered with key, and the first four chars of the result act as a
        // seed. From index 4 on, each char is XORed with the seed char at index % 4 and with
        // (index - 4) * key, truncated to a char. Only the chars after the seed are returned.
        char[] data = str != null ? str.toCharArray() : null;
        String result;
        synchronized (CharShuffler.lock) {
            char[] data2 = CharShuffler.permuteChars(key, data, i);
            CharShuffler.sCounterB = 4;
            while (CharShuffler.sCounterB < data2.length) {
                CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
                data2[CharShuffler.sCounterB] = (char) (data2[CharShuffler.sCounterB] ^ data2[CharShuffler.sCounterB % 4] ^ CharShuffler.sCounterA * key);
                CharShuffler.sCounterB++;
            }
            result = new String(data2, 4, data2.length - 4);
        }
        return result;
    }
    private int superHashCode() {
        return super.hashCode();
    }
}

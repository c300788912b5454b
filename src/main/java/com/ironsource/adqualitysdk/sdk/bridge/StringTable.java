package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.ImageFormat;
import android.os.Process;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

public final class StringTable {
    private static int counterA = 1;
    private static int counterB;
    private String prefix = decode((byte) (81 - AndroidCharacter.getMirror('0')),
            ExpandableListView.getPackedPositionGroup(0L) + 24,
            "")
            .intern();
    private String middle;
    private String suffix;
    private static char[] decodeTable;
    private static char decodeBase;

    public StringTable() {
        float complexToFloat = TypedValue.complexToFloat(0);
        this.middle = decode((byte) (29 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                21 - ImageFormat.getBitsPerPixel(0),
                "")
                .intern();
        byte base = (byte) ((Process.myPid() >> 22) + 53);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        this.suffix = decode(base, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 14,
                "").intern();
    }
    public final String build(String str) {
        StringBuilder builder = new StringBuilder();
        String head = this.prefix;
        if ((head != null ? 13 : 93) != 93) {
            int step = counterB + 113;
            counterA = step % 128;
            int parity = step % 2;
        } else {
            int step = counterA + 117;
            counterB = step % 128;
            int parity = step % 2;
            head = "";
        }
        return builder.append(head)
            .append(decode((byte) (53 - KeyEvent.getDeadChar(0, 0)), TextUtils.getTrimmedLength("") + 1, "").intern())
            .append(str == null ? "" : str).toString();
    }
    public final String getPrefix() {
        int step = counterA + 69;
        int next = counterB = step % 128;
        int parity = step % 2;
        String result = this.prefix;
        int nextStep = next + 65;
        counterA = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }
    public final String getMiddle() {
        int current = counterA;
        int step = current + 69;
        counterB = step % 128;
        int parity = step % 2;
        String result = this.middle;
        int nextStep = current + 87;
        counterB = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }
    public final String getSuffix() {
        int step = counterA + 15;
        counterB = step % 128;
        String result;
        if ((step % 2 != 0 ? 34 : 75) != 34) {
            result = this.suffix;
        } else {
            result = this.suffix;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }
    // Decodes an obfuscated string constant through the character table.
    private static String decode(byte offset, int length, String hex) {
        char[] data = hex != null ? hex.toCharArray() : null;
        synchronized (DecodeContext.lock) {
            char[] table = decodeTable;
            char base = decodeBase;
            char[] output = new char[length];

            // Handle odd-length remainder
            int loopLen = length;
            if (loopLen % 2 != 0) {
                loopLen--;
                output[loopLen] = (char) (data[loopLen] - offset);
            }

            // Decode digraphs through the table
            if (loopLen > 1) {
                DecodeContext.index = 0;
                while (DecodeContext.index < loopLen) {
                    DecodeContext.charA = data[DecodeContext.index];
                    DecodeContext.charB = data[DecodeContext.index + 1];

                    if (DecodeContext.charA == DecodeContext.charB) {
                        output[DecodeContext.index] = (char) (DecodeContext.charA - offset);
                        output[DecodeContext.index + 1] = (char) (DecodeContext.charB - offset);
                    } else {
                        DecodeContext.rowA = DecodeContext.charA / base;
                        DecodeContext.colA = DecodeContext.charA % base;
                        DecodeContext.rowB = DecodeContext.charB / base;
                        DecodeContext.colB = DecodeContext.charB % base;

                        if (DecodeContext.colA == DecodeContext.colB) {
                            DecodeContext.rowA = (DecodeContext.rowA + base - 1) % base;
                            DecodeContext.rowB = (DecodeContext.rowB + base - 1) % base;
                            int indexA = DecodeContext.rowA * base + DecodeContext.colA;
                            int indexB = DecodeContext.rowB * base + DecodeContext.colB;
                            output[DecodeContext.index] = table[indexA];
                            output[DecodeContext.index + 1] = table[indexB];
                        } else if (DecodeContext.rowA == DecodeContext.rowB) {
                            DecodeContext.colA = (DecodeContext.colA + base - 1) % base;
                            DecodeContext.colB = (DecodeContext.colB + base - 1) % base;
                            int indexA = DecodeContext.rowA * base + DecodeContext.colA;
                            int indexB = DecodeContext.rowB * base + DecodeContext.colB;
                            output[DecodeContext.index] = table[indexA];
                            output[DecodeContext.index + 1] = table[indexB];
                        } else {
                            int indexA = DecodeContext.rowA * base + DecodeContext.colB;
                            int indexB = DecodeContext.rowB * base + DecodeContext.colA;
                            output[DecodeContext.index] = table[indexA];
                            output[DecodeContext.index + 1] = table[indexB];
                        }
                    }
                    DecodeContext.index += 2;
                }
            }

            return new String(output);
        }
    }

    static {
        initDecodeTables();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        decode((byte) (61 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                15 - KeyEvent.normalizeMetaState(0),
                "").intern();
        int step = counterA + 15;
        counterB = step % 128;
        if ((step % 2 == 0 ? 32 : 15) != 32) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    static void initDecodeTables() {
        decodeBase = '\u0006';
        decodeTable = new char[]{};
    }
}

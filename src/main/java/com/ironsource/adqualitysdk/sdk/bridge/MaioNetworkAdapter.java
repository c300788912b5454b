package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.maio.sdk.android.AdFullscreenActivity;
import jp.maio.sdk.android.HtmlBasedAdActivity;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsInstance;
import jp.maio.sdk.android.MaioAdsListener;
import jp.maio.sdk.android.MaioAdsListenerInterface;

public final class MaioNetworkAdapter extends BridgeBase {
    private static char charKey = '\u0006';
    private static char[] charTable = {};
    private static int lastCounter = 1;
    private static int opCounter = 0;

    static void access$30200(MaioAdsListenerInterface listener) {
        int step = lastCounter + 17;
        opCounter = step % 128;
        int check = step % 2 != 0 ? 3 : 18;
        setListener(listener);
        if (check != 18) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        int next = lastCounter + 25;
        opCounter = next % 128;
        int parity = next % 2;
    }

    public MaioNetworkAdapter(String str) {
        super(str);
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    public final String getVersion() {
        int step = opCounter + 37;
        lastCounter = step % 128;
        int parity = step % 2;
        String sdkVersion = MaioAds.getSdkVersion();
        int next = opCounter + 101;
        lastCounter = next % 128;
        int i = next % 2;
        return sdkVersion;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    final Class resolveClass(String str) {
        char c = 65535;
        switch (str.hashCode()) {
            case -1799290762:
                if (str.equals(decodeString((byte) (120 - TextUtils.lastIndexOf("", '0')), 7 - Color.red(0), "").intern())) {
                    c = 0;
                    break;
                }
                break;
            case -1455130644:
                if (str.equals(decodeString((byte) (92 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), 40 - Drawable.resolveOpacity(0, 0), "").intern())) {
                    c = 2;
                    break;
                }
                break;
            case -1303622385:
                if (str.equals(decodeString((byte) (48 - KeyEvent.keyCodeFromString("")), 23 - TextUtils.lastIndexOf("", '0', 0, 0), "").intern())) {
                    c = 7;
                    break;
                }
                break;
            case -1069735125:
                if (str.equals(decodeString((byte) (75 - View.MeasureSpec.getSize(0)), Color.green(0) + 15, "").intern())) {
                    int next = opCounter + 1;
                    lastCounter = next % 128;
                    int parity = next % 2;
                    c = 5;
                    break;
                }
                break;
            case -278703286:
                if (str.equals(decodeString((byte) (97 - View.MeasureSpec.makeMeasureSpec(0, 0)), KeyEvent.normalizeMetaState(0) + 15, "").intern())) {
                    c = 6;
                    break;
                }
                break;
            case 357386522:
                if (str.equals(decodeString((byte) (21 - View.getDefaultSize(0, 0)), Gravity.getAbsoluteGravity(0, 0) + 19, "").intern())) {
                    c = 3;
                    break;
                }
                break;
            case 1819361677:
                if (str.equals(decodeString((byte) (32 - android.os.Process.getGidForName("")), 20 - View.combineMeasuredStates(0, 0), "").intern())) {
                    int next = opCounter + 5;
                    lastCounter = next % 128;
                    int parity = next % 2;
                    c = 1;
                    break;
                }
                break;
            case 1914325723:
                if (str.equals(decodeString((byte) (TextUtils.getOffsetBefore("", 0) + 59), Color.green(0) + 39, "").intern())) {
                    c = 4;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return MaioAds.class;
            case 1:
            case 2:
                return AdFullscreenActivity.class;
            case 3:
            case 4:
                return HtmlBasedAdActivity.class;
            case 5:
                return MaioAdsInstance.class;
            case 6:
                return MaioAdsListener.class;
            case 7: {
                Class<MaioAdsListenerInterface> listenerClass = MaioAdsListenerInterface.class;
                int next = opCounter + 107;
                lastCounter = next % 128;
                int parity = next % 2;
                return listenerClass;
            }
            default:
                return null;
        }
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    final Map<String, BridgeBase.MethodHandler> getHandlers() {
        HashMap hashMap = new HashMap();
        hashMap.put(decodeString((byte) (24 - TextUtils.indexOf("", "", 0, 0)), Drawable.resolveOpacity(0, 0) + 18, "").intern(), new BridgeBase.MethodHandler() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase.MethodHandler
            public final Object invoke(List list, CallContext callContext) {
                MaioNetworkAdapter.access$30200((MaioAdsListenerInterface) list.get(0));
                return null;
            }
        });
        int step = lastCounter + 51;
        opCounter = step % 128;
        if (step % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
                return hashMap;
            } catch (Throwable th) {
                throw th;
            }
        }
        return hashMap;
    }

    private static void setListener(MaioAdsListenerInterface listener) {
        int step = lastCounter + 107;
        opCounter = step % 128;
        int parity = step % 2;
        MaioAds.setMaioAdsListener(listener);
        int next = opCounter + 111;
        lastCounter = next % 128;
        int i = next % 2;
    }

    // Decodes an obfuscated string constant by pairwise substitution over charTable (a charKey-wide grid).
    private static String decodeString(byte b, int keyParam, String str) {
        char[] chars = str != null ? str.toCharArray() : null;
        synchronized (CipherState.lock) {
            char[] table = charTable;
            char key = charKey;
            char[] buffer = new char[keyParam];
            if (keyParam % 2 != 0) {
                keyParam--;
                buffer[keyParam] = (char) (chars[keyParam] - b);
            }
            if (keyParam > 1) {
                CipherState.index = 0;
                while (CipherState.index < keyParam) {
                    CipherState.first = chars[CipherState.index];
                    CipherState.second = chars[CipherState.index + 1];
                    if (CipherState.first == CipherState.second) {
                        buffer[CipherState.index] = (char) (CipherState.first - b);
                        buffer[CipherState.index + 1] = (char) (CipherState.second - b);
                    } else {
                        CipherState.firstRow = CipherState.first / key;
                        CipherState.firstCol = CipherState.first % key;
                        CipherState.secondRow = CipherState.second / key;
                        CipherState.secondCol = CipherState.second % key;
                        if (CipherState.firstCol == CipherState.secondCol) {
                            CipherState.firstRow = ((CipherState.firstRow + key) - 1) % key;
                            CipherState.secondRow = ((CipherState.secondRow + key) - 1) % key;
                            buffer[CipherState.index] = table[(CipherState.firstRow * key) + CipherState.firstCol];
                            buffer[CipherState.index + 1] = table[(CipherState.secondRow * key) + CipherState.secondCol];
                        } else if (CipherState.firstRow == CipherState.secondRow) {
                            CipherState.firstCol = ((CipherState.firstCol + key) - 1) % key;
                            CipherState.secondCol = ((CipherState.secondCol + key) - 1) % key;
                            buffer[CipherState.index] = table[(CipherState.firstRow * key) + CipherState.firstCol];
                            buffer[CipherState.index + 1] = table[(CipherState.secondRow * key) + CipherState.secondCol];
                        } else {
                            buffer[CipherState.index] = table[(CipherState.firstRow * key) + CipherState.secondCol];
                            buffer[CipherState.index + 1] = table[(CipherState.secondRow * key) + CipherState.firstCol];
                        }
                    }
                    CipherState.index += 2;
                }
            }
            return new String(buffer);
        }
    }
}

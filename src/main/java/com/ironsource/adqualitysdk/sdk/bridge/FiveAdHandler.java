package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.five_corp.ad.CreativeType;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdViewEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FiveAdHandler extends NetworkAdapter {

    static FiveAd callGetFiveAdInstance() {
        int i = stepCounter + 59;
        stepIndex = i % 128;
        int i1 = i % 2;
        FiveAd ad = getFiveAdInstance();
        int i2 = stepIndex + 85;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
        return ad;
    }

    static String callGetSlotId(FiveAdInterface instance) {
        int i = stepIndex + 73;
        stepCounter = i % 128;
        boolean odd = i % 2 != 0;
        String str = getSlotId(instance);
        if (odd) {
            int i2 = 75 / 0;
        }
        return str;
    }

    static String callGetAdvertiserName(FiveAdCustomLayout layout) {
        int i = stepCounter + 83;
        stepIndex = i % 128;
        boolean even = i % 2 == 0;
        String str = getAdvertiserName(layout);
        if (even) {
            int i2 = 75 / 0;
        }
        int i2 = stepIndex + 81;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    static String callGetFiveAdTag(FiveAdInterface instance) {
        int i = stepCounter + 3;
        stepIndex = i % 128;
        int i1 = i % 2;
        String str = getFiveAdTag(instance);
        int i2 = stepIndex + 45;
        stepCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return str;
    }

    static void callSetLoadListener(FiveAdInterface instance, FiveAdLoadListener listener) {
        int i = stepIndex + 75;
        stepCounter = i % 128;
        int i1 = i % 2;
        setLoadListener(instance, listener);
        int i2 = stepIndex + 3;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    static CreativeType callGetCreativeType(FiveAdInterface instance) {
        int i = stepCounter + 59;
        stepIndex = i % 128;
        boolean even = i % 2 == 0;
        CreativeType type = getCreativeType(instance);
        if (even) {
            ((FiveAdHandler) null).superHashCode();
        }
        int i2 = stepIndex + 67;
        stepCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 78 / 0;
        }
        return type;
    }

    static void callSetListener(FiveAdInterface instance, FiveAdListener listener) {
        int i = stepCounter + 45;
        stepIndex = i % 128;
        boolean even = i % 2 == 0;
        setListener(instance, listener);
        if (even) {
            int i2 = 0 / 0;
        }
    }

    static void callSetViewEventListener(FiveAdInterface instance, FiveAdViewEventListener listener) {
        int i = stepIndex + 35;
        stepCounter = i % 128;
        int i1 = i % 2;
        setViewEventListener(instance, listener);
        int i2 = stepCounter + 29;
        stepIndex = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    static String callGetAdParameter(FiveAdInterface instance) {
        int i = stepCounter + 5;
        stepIndex = i % 128;
        int i1 = i % 2;
        String str = getAdParameter(instance);
        int i2 = stepCounter + 49;
        stepIndex = i2 % 128;
        if (i2 % 2 == 0) {
            ((FiveAdHandler) null).superHashCode();
        }
        return str;
    }

    static FiveAdListener callGetListener(FiveAdInterface instance) {
        int i = stepCounter + 65;
        stepIndex = i % 128;
        boolean even = i % 2 == 0;
        FiveAdListener listener = getListener(instance);
        if (even) {
            int i2 = 97 / 0;
        }
        int i2 = stepCounter + 113;
        stepIndex = i2 % 128;
        if (i2 % 2 != 0) {
            return listener;
        }
        ((FiveAdHandler) null).superHashCode();
        return listener;
    }

    static String callGetAppId(FiveAdConfig config) {
        int i = stepIndex + 25;
        stepCounter = i % 128;
        boolean odd = i % 2 != 0;
        String str = getAppId(config);
        if (odd) {
            ((FiveAdHandler) null).superHashCode();
        }
        int i2 = stepCounter + 59;
        stepIndex = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    public FiveAdHandler(String appKey) {
        super(appKey);
    }

    @Override
    public final String getSdkVersion() {
        int i = stepCounter + 39;
        stepIndex = i % 128;
        int i1 = i % 2;
        String sdkSemanticVersion = FiveAd.getSdkSemanticVersion();
        int i2 = stepIndex + 45;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
        return sdkSemanticVersion;
    }

    @Override
    final Class resolveClass(String name) {
        int c = -1;
        switch (name.hashCode()) {
            case -962125644:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", 1394979176 - TextUtils.indexOf("", '0'), "", (char) (android.os.Process.getThreadPriority(0) + 20 >> 6), "").intern())) {
                    c = 12;
                }
                break;
            case -939888073: {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", ((scrollFriction > 0.0f ? 1 : (scrollFriction == 0.0f ? 0 : -1)) - 1), "", (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), "").intern())) {
                    int step = stepCounter + 81;
                    stepIndex = step % 128;
                    c = 2;
                }
                break;
            }
            case -853874964:
                if (name.equals(decodeString(12 - (ViewConfiguration.getScrollDefaultDelay() >> 16), (char) (44685 - TextUtils.indexOf("", "")), View.MeasureSpec.makeMeasureSpec(0, 0) + 47).intern())) {
                    int step = stepCounter + 113;
                    stepIndex = step % 128;
                    c = 5;
                }
                break;
            case -624329424:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", ViewConfiguration.getEdgeSlop() >> 16, "", (char) (62037 - TextUtils.indexOf("", "", 0)), "").intern())) {
                    c = 3;
                }
                break;
            case -189625759:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", (-1) - TextUtils.lastIndexOf("", '0', 0, 0), "", (char) (ImageFormat.getBitsPerPixel(0) + 48160), "").intern())) {
                    c = 7;
                }
                break;
            case -6611420:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", View.getDefaultSize(0, 0) + 1564195541, "", (char) (View.MeasureSpec.getMode(0) + 8217), "").intern())) {
                    int step = stepIndex + 89;
                    stepCounter = step % 128;
                    c = 6;
                }
                break;
            case 636996201:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", ViewConfiguration.getFadingEdgeLength() >> 16, "", (char) (12200 + TextUtils.getOffsetAfter("", 0)), "").intern())) {
                    c = 8;
                }
                break;
            case 890103511:
                if (name.equals(decodeString(35 - Color.red(0), (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 12 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern())) {
                    int step = stepIndex + 111;
                    stepCounter = step % 128;
                    c = 4;
                }
                break;
            case 1252059573:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", 690053401 - ExpandableListView.getPackedPositionGroup(0L), "", (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 34438), "").intern())) {
                    int step = stepIndex + 1;
                    stepCounter = step % 128;
                    c = 9;
                }
                break;
            case 1508614908: {
                int length = 11 - TextUtils.getOffsetAfter("", 0);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                if (name.equals(decodeString(length, (char) (complexToFraction > 0.0f ? 1 : (complexToFraction == 0.0f ? 0 : -1)), (android.os.Process.myTid() >> 22) + 59).intern())) {
                    c = 10;
                    int step = stepCounter + 29;
                    stepIndex = step % 128;
                }
                break;
            }
            case 1835584239:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", ViewConfiguration.getTouchSlop() >> 8, "", (char) (52748 - Color.alpha(0)), "").intern())) {
                    c = 11;
                }
                break;
            case 1942443945: {
                int length = 12 - (android.os.Process.myPid() >> 22);
                float complexToFloat = TypedValue.complexToFloat(0);
                if (name.equals(decodeString(length, (char) (complexToFloat > 0.0f ? 1 : (complexToFloat == 0.0f ? 0 : -1)), ViewConfiguration.getScrollDefaultDelay() >> 16).intern())) {
                    c = 1;
                }
                break;
            }
            case 2104624789:
                if (name.equals(decryptString("\u0000\u0000\u0000\u0000", android.os.Process.myPid() >> 22, "", (char) (Color.alpha(0) + 14185), "").intern())) {
                    int step = stepCounter + 15;
                    stepIndex = step % 128;
                    c = 0;
                }
                break;
        }
        switch (c) {
            case 0:
                return FiveAd.class;
            case 1:
                return CreativeType.class;
            case 2:
                return FiveAdConfig.class;
            case 3:
            case 4:
                return FiveAdCustomLayout.class;
            case 5:
                return FiveAdFormat.class;
            case 6:
                return FiveAdInterface.class;
            case 7:
                return FiveAdInterstitial.class;
            case 8:
                return FiveAdListener.class;
            case 9: {
                Class<FiveAdVideoReward> videoRewardClass = FiveAdVideoReward.class;
                int step = stepIndex + 23;
                stepCounter = step % 128;
                int i6 = step % 2;
                return videoRewardClass;
            }
            case 10:
                return FiveAdState.class;
            case 11:
                return FiveAdLoadListener.class;
            case 12:
                return FiveAdViewEventListener.class;
            default:
                return null;
        }
    }

    @Override
    final Map<String, MethodHandler> createHandlerMap() {
        Map<String, MethodHandler> handlerMap = new HashMap<>();
        FiveAdHandler handler = this;
        handlerMap.put(decodeString(20 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), (char) (58400 + TextUtils.indexOf("", "", 0, 0)), (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 70).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetAppId((FiveAdConfig) args.get(0));
            }
        });
        handlerMap.put(decryptString("\u0000\u0000\u0000\u0000", TextUtils.indexOf("", "", 0), "", (char) (ViewConfiguration.getTapTimeout() >> 16), "").intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetSlotId((FiveAdInterface) args.get(0));
            }
        });
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        handlerMap.put(decodeString(21 + (ViewConfiguration.getFadingEdgeLength() >> 16), (char) View.resolveSize(0, 0), 91 - (currentThreadTimeMillis < -1L ? -1 : (currentThreadTimeMillis == -1L ? 0 : 1))).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetFiveAdTag((FiveAdInterface) args.get(0));
            }
        });
        handlerMap.put(decodeString(30 - Gravity.getAbsoluteGravity(0, 0), (char) (30199 + Drawable.resolveOpacity(0, 0)), 111 - TextUtils.getOffsetBefore("", 0)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetCreativeType((FiveAdInterface) args.get(0));
            }
        });
        int adParameterOffset = TextUtils.indexOf("", '0', 0, 0) - 1142084630;
        float complexToFloat = TypedValue.complexToFloat(0);
        handlerMap.put(decryptString("\u0000\u0000\u0000\u0000", adParameterOffset, "", (char) (65145 - (complexToFloat > 0.0f ? 1 : (complexToFloat == 0.0f ? 0 : -1))), "").intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetAdParameter((FiveAdInterface) args.get(0));
            }
        });
        handlerMap.put(decodeString(View.MeasureSpec.getSize(0) + 26, (char) (35734 - TextUtils.indexOf("", '0', 0)), 142 + android.os.Process.getGidForName("")).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetListener((FiveAdInterface) args.get(0));
            }
        });
        int setListenerLength = 26 + TextUtils.indexOf("", "", 0);
        char setListenerMask = (char) (android.os.Process.myTid() >> 22);
        float complexToFloat1 = TypedValue.complexToFloat(0);
        handlerMap.put(decodeString(setListenerLength, setListenerMask, 167 - (complexToFloat1 > 0.0f ? 1 : (complexToFloat1 == 0.0f ? 0 : -1))).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                FiveAdHandler.callSetListener((FiveAdInterface) args.get(0), (FiveAdListener) args.get(1));
                return null;
            }
        });
        handlerMap.put(decodeString(17 - TextUtils.indexOf("", '0', 0, 0), (char) (10203 - (ViewConfiguration.getFadingEdgeLength() >> 16)), 193 + View.MeasureSpec.getMode(0)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetFiveAdInstance();
            }
        });
        handlerMap.put(decryptString("\u0000\u0000\u0000\u0000", 28972120 - ((byte) KeyEvent.getModifierMetaStateMask()), "", (char) ExpandableListView.getPackedPositionGroup(0L), "").intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                return FiveAdHandler.callGetAdvertiserName((FiveAdCustomLayout) args.get(0));
            }
        });
        handlerMap.put(decodeString(15 + View.getDefaultSize(0, 0), (char) View.getDefaultSize(0, 0), 211 + (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                FiveAdHandler.callSetLoadListener((FiveAdInterface) args.get(0), (FiveAdLoadListener) args.get(1));
                return null;
            }
        });
        long uptimeMillis = SystemClock.uptimeMillis();
        handlerMap.put(decodeString(21 - (uptimeMillis < 0L ? -1 : (uptimeMillis == 0L ? 0 : 1)), (char) (TextUtils.indexOf("", "") + 50760), View.resolveSizeAndState(0, 0, 0) + 226).intern(), new MethodHandler() {
            @Override
            public final Object invoke(List<Object> args, HandlerContext handlerContext) {
                FiveAdHandler.callSetViewEventListener((FiveAdInterface) args.get(0), (FiveAdViewEventListener) args.get(1));
                return null;
            }
        });
        int i = stepIndex + 21;
        stepCounter = i % 128;
        int i1 = i % 2;
        return handlerMap;
    }

    private static String getAppId(FiveAdConfig instance) {
        int i = stepIndex + 15;
        stepCounter = i % 128;
        int i2 = i % 2;
        String str = instance.appId;
        int i3 = stepIndex + 39;
        stepCounter = i3 % 128;
        if (i3 % 2 == 0) {
            return str;
        }
        int length = ((Object[]) null).length;
        return str;
    }

    private static String getSlotId(FiveAdInterface instance) {
        int i = stepCounter + 7;
        stepIndex = i % 128;
        boolean even = i % 2 == 0;
        String str = instance.getSlotId();
        if (even) {
            int i1 = 89 / 0;
        }
        int i2 = stepIndex + 101;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    private static String getFiveAdTag(FiveAdInterface instance) {
        int i = stepCounter + 105;
        stepIndex = i % 128;
        int i1 = i % 2;
        String fiveAdTag = instance.getFiveAdTag();
        int i2 = stepIndex + 57;
        stepCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 8 / 0;
        }
        return fiveAdTag;
    }

    private static CreativeType getCreativeType(FiveAdInterface instance) {
        int i = stepIndex + 15;
        stepCounter = i % 128;
        boolean odd = i % 2 != 0;
        CreativeType creativeType = instance.getCreativeType();
        if (odd) {
            int i1 = 73 / 0;
        }
        int i2 = stepIndex + 77;
        stepCounter = i2 % 128;
        int i3 = i2 % 2;
        return creativeType;
    }

    private static String getAdParameter(FiveAdInterface instance) {
        int i = stepCounter + 85;
        stepIndex = i % 128;
        boolean even = i % 2 == 0;
        String adParameter = instance.getAdParameter();
        if (even) {
            ((FiveAdHandler) null).superHashCode();
        }
        int i2 = stepIndex + 101;
        stepCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return adParameter;
        }
        int length = ((Object[]) null).length;
        return adParameter;
    }

    private static FiveAdListener getListener(FiveAdInterface instance) {
        int i = stepIndex + 97;
        stepCounter = i % 128;
        boolean z = i % 2 != 0;
        FiveAdListener listener = instance.getListener();
        if (z) {
            int i2 = 71 / 0;
        }
        int i3 = stepIndex + 99;
        stepCounter = i3 % 128;
        if (i3 % 2 == 0) {
            return listener;
        }
        int length = ((Object[]) null).length;
        return listener;
    }

    private static void setListener(FiveAdInterface instance, FiveAdListener value) {
        int i = stepIndex + 17;
        stepCounter = i % 128;
        int i1 = i % 2;
        instance.setListener(value);
        int i2 = stepCounter + 7;
        stepIndex = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 30 / 0;
        }
    }

    private static FiveAd getFiveAdInstance() {
        int i = stepIndex + 103;
        stepCounter = i % 128;
        int i1 = i % 2;
        FiveAd singleton = FiveAd.getSingleton();
        int i3 = stepIndex + 25;
        stepCounter = i3 % 128;
        int i4 = i3 % 2;
        return singleton;
    }

    private static String getAdvertiserName(FiveAdCustomLayout instance) {
        int i = stepCounter + 23;
        stepIndex = i % 128;
        boolean even = i % 2 == 0;
        String advertiserName = instance.getAdvertiserName();
        if (even) {
            ((FiveAdHandler) null).superHashCode();
        }
        return advertiserName;
    }

    private static void setViewEventListener(FiveAdInterface instance, FiveAdViewEventListener value) {
        int i = stepIndex + 9;
        stepCounter = i % 128;
        int i1 = i % 2;
        instance.setViewEventListener(value);
        int i2 = stepCounter + 55;
        stepIndex = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        ((FiveAdHandler) null).superHashCode();
    }

    private static void setLoadListener(FiveAdInterface instance, FiveAdLoadListener value) {
        int i = stepCounter + 1;
        stepIndex = i % 128;
        boolean z = i % 2 == 0;
        instance.setLoadListener(value);
        if (z) {
            ((FiveAdHandler) null).superHashCode();
        }
        int i2 = stepCounter + 95;
        stepIndex = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        ((FiveAdHandler) null).superHashCode();
    }

    private static char[] keyChars = {};
    private static long keyLong;
    private static char keyChar = '\ude39';
    private static int keyInt = 0;
    private static long keySeed = -4525420034949737599L;
    private static int stepCounter = 0;
    private static int stepIndex = 1;

    private static String decryptString(String stateText, int offset, String input, char seed, String keyText) {
        char[] key = keyText != null ? keyText.toCharArray() : null;
        char[] data = input != null ? input.toCharArray() : null;
        char[] state = stateText != null ? stateText.toCharArray() : null;
        String result;
        synchronized (CipherState.lock) {
            char[] operatingKey = key.clone();
            char[] operatingState = state.clone();
            operatingKey[0] = (char) (seed ^ operatingKey[0]);
            operatingState[2] += (char) offset;
            int length = data.length;
            char[] chars = new char[length];
            CipherState.index = 0;
            while (CipherState.index < length) {
                int i3 = (CipherState.index + 2) % 4;
                int i4 = (CipherState.index + 3) % 4;
                CipherState.nextKey = (char) ((operatingKey[CipherState.index % 4] * 32718 + operatingState[i3]) % 65535);
                operatingState[i4] = (char) ((operatingKey[i4] * 32718 + operatingState[i3]) / 65535);
                operatingKey[i4] = CipherState.nextKey;
                chars[CipherState.index] = (char) (int) (operatingKey[i4] ^ data[CipherState.index] ^ keyLong ^ keyInt ^ keyChar);
                CipherState.index++;
            }
            result = new String(chars);
        }
        return result;
    }

    private static String decodeString(int length, char mask, int offset) {
        String result;
        synchronized (DecodeState.lock) {
            char[] value = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
                value[DecodeState.index] = (char) (int) (keyChars[DecodeState.index + offset] ^ DecodeState.index * keySeed ^ mask);
                DecodeState.index++;
            }
            result = new String(value);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

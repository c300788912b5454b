/*
 * Evaluates indexed access by evaluating the key first and then the target, and reading by the
 * target's type. JSONObject takes a String key, JSONArray and List take an int position, Map takes
 * the raw key, and object arrays take an int index. Any other type, or any exception thrown while
 * reading, is logged, and the result is then null.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IndexAccess extends AccessExpression {
    public IndexAccess(Expression object, Expression key, TaggedValue tag) {
        super(object, key, tag);
    }

    @Override
    public final EvalResult evaluate(CallRequest call, BridgeContext context) {
        // The key is evaluated outside the try, so an exception here is not caught or logged by
        // this method.
        EvalResult index = getIndexExpression().evaluateValue(call, context);

        try {
            Object target = getTargetExpression().evaluateValue(call, context).getValue();
            if (target instanceof JSONObject) {
                // A key that is not a String throws ClassCastException, which is caught and logged
                // below; opt returns null for a missing name.
                return new EvalResult(((JSONObject) target).opt((String) index.getValue()));
            }
            if (target instanceof JSONArray) {
                // JSONArray.opt returns null when the position is out of range, while List.get
                // below throws and ends in the catch.
                return new EvalResult(((JSONArray) target).opt(index.getNumber().intValue()));
            }
            if (target instanceof Map) {
                return new EvalResult(((Map<?, ?>) target).get(index.getValue()));
            }
            if (target instanceof List) {
                return new EvalResult(((List<?>) target).get(index.getNumber().intValue()));
            }
            // A null target throws at getClass, and a primitive array such as int[] fails the
            // Object[] cast; both are caught and logged.
            if (target.getClass().isArray()) {
                return new EvalResult(((Object[]) target)[index.getNumber().intValue()]);
            }
            // The message joins a decoded prefix, this node, describe(), a decoded separator and
            // the target, and no exception is passed.
            ErrorLogger.log(context.getSource(), decrypt(42 - (ViewConfiguration.getEdgeSlop() >> 16), (char) (61308 - TextUtils.getCapsMode("", 0, 0)), View.MeasureSpec.makeMeasureSpec(0, 0)).intern() + this + describe() + decrypt(TextUtils.indexOf("", "", 0) + 41, (char) TextUtils.getTrimmedLength(""), TextUtils.getOffsetAfter("", 0) + 42).intern() + target, null);
        } catch (Exception e) {
            ErrorLogger.log(context.getSource(), decrypt(42 - Color.alpha(0), (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 61308), ViewConfiguration.getLongPressTimeout() >> 16).intern() + this + describe(), e);
        }
        // Reached only after one of the two log calls.
        return new EvalResult((Object) null);
    }
    private static char[] encodedChars = {

    };
    private static long cipherKey = 6370048267723459841L;

    // Decodes an obfuscated string constant.
    private static String decrypt(int length, char mask, int offset) {
        synchronized (TeaCipher3.alreadyCalled) {
            char[] stringDecode = new char[length];
            TeaCipher3.count = 0;
            while (TeaCipher3.count < length) {
                // Output char i is encodedChars[i + offset] XOR i * cipherKey XOR mask, cut to 16
                // bits; at i = 0 only the mask applies.
                stringDecode[TeaCipher3.count] = ((char) (encodedChars[TeaCipher3.count + offset] ^ (TeaCipher3.count * cipherKey) ^ mask));
                TeaCipher3.count += 1;
            }
            return new String(stringDecode);
        }
    }

}

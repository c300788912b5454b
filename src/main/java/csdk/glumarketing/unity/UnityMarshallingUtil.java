/*
 * Static bridges called from Unity that turn its arguments (JSON strings and primitives) into the
 * types IMarketing and ICrossPromoLogic take. JSON objects go through toMap, several string
 * arguments pass through Common.emptyToNull, primitives are boxed, and the cross-promo helpers
 * accept a null logic object.
 */
package csdk.glumarketing.unity;

import android.text.TextUtils;

import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UnityMarshallingUtil {

    public static void logEvent(IMarketing marketing, String eventName, String extraJson) {
        marketing.logEvent(Common.emptyToNull(eventName), toMap(extraJson));
    }

    /**
     * price is boxed to a Double for the interface call.
     */
    public static void logInAppPurchaseInUsd(IMarketing marketing, String productId, double price, String extraJson) {
        marketing.logInAppPurchaseInUsd(Common.emptyToNull(productId), price, toMap(extraJson));
    }

    /**
     * name and value are passed unchanged here, unlike key and value in setUserAttribute.
     */
    public static void setAlias(IMarketing marketing, String name, String value) {
        marketing.setAlias(name, value);
    }

    public static void setEmail(IMarketing marketing, String email) {
        marketing.setEmail(email);
    }

    public static void setSubscriptionStatus(IMarketing marketing, String channel, String status) {
        marketing.setSubscriptionStatus(channel, status);
    }

    public static void setUserAttribute(IMarketing marketing, String key, String value) {
        marketing.setUserAttribute(Common.emptyToNull(key), Common.emptyToNull(value));
    }

    public static void setUserAttribute(IMarketing marketing, String key, long value) {
        marketing.setUserAttribute(Common.emptyToNull(key), Long.valueOf(value));
    }

    public static void setUserAttribute(IMarketing marketing, String key, double value) {
        marketing.setUserAttribute(Common.emptyToNull(key), Double.valueOf(value));
    }

    public static void setUserAttribute(IMarketing marketing, String key, boolean value) {
        marketing.setUserAttribute(Common.emptyToNull(key), Boolean.valueOf(value));
    }

    /**
     * value is a JSON array; when JsonUtil.toList yields null, a null array is passed on. Example:
     * ["a","b"] becomes a String[] of length 2 holding a and b.
     */
    public static void setUserAttributeArray(IMarketing marketing, String key, String value) {
        String[] arr = null;
        List<Object> objArr = JsonUtil.toList(value);
        if (objArr != null) {
            // Sized to the list, so toArray fills this array in place; an element that is not a
            // String makes toArray throw ArrayStoreException.
            arr = new String[objArr.size()];
            objArr.toArray(arr);
        }

        marketing.setUserAttribute(Common.emptyToNull(key), arr);
    }

    public static void setUserID(IMarketing marketing, String userID) {
        marketing.setUserID(Common.emptyToNull(userID));
    }

    public static void setUserSocialData(IMarketing marketing, String userSocialDataJson, String socialNetwork) {
        marketing.setUserSocialData(toMap(userSocialDataJson), socialNetwork);
    }

    public static void showContentCards(IMarketing marketing, String title) {
        marketing.showContentCards(title);
    }

    public static void requestContentCardsRefresh(IMarketing marketing) {
        marketing.requestContentCardsRefresh();
    }

    public static long getContentCardUnviewedCount(IMarketing marketing) {
        return marketing.getContentCardUnviewedCount();
    }

    /**
     * A null logic, as QueuingMarketing.crossPromoLogic returns when no host is set, makes these
     * helpers do nothing.
     */
    public static void logImpression(ICrossPromoLogic crossPromoLogic) {
        if (crossPromoLogic != null) {
            crossPromoLogic.logImpression();
        }
    }

    public static void handleClick(ICrossPromoLogic crossPromoLogic, String userData) {
        if (crossPromoLogic != null) {
            crossPromoLogic.handleClick(userData);
        }
    }

    public static String dynamicLink(ICrossPromoLogic crossPromoLogic, String userData) {
        if (crossPromoLogic != null) {
            return crossPromoLogic.dynamicLink(userData);
        }

        // An empty string, not null, when there is no logic object.
        return "";
    }

    /**
     * Null or empty input gives null rather than an empty map; malformed JSON is rethrown through
     * Common.propagate.
     */
    private static Map<String, Object> toMap(String jsonMap) {
        Map<String, Object> extra = null;

        if (!TextUtils.isEmpty(jsonMap)) {
            try {
                extra = JsonUtil.parseJsonObject(jsonMap);
            } catch (JSONException e) {
                throw Common.propagate(e);
            }
        }
        return extra;
    }
}

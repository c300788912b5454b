/*
 * Static bridge from Unity string arguments to IGluCustomerSupport calls. JSON strings become maps
 * or lists through JsonUtil. Each show variant picks a show type, and two of them also add an
 * option key. setMetadata reshapes each field string into a type/value map before passing it on.
 * logUserAction and clearUserActions do nothing.
 */
package csdk.glucustomersupport.unity;

import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.JsonUtil;

import java.util.Map;

public class UnityMarshallingUtil {
    public static void login(IGluCustomerSupport customerSupport, String jsonUser) {
        customerSupport.login(JsonUtil.toMap(jsonUser));
    }

    public static void logout(IGluCustomerSupport customerSupport) {
        customerSupport.logout();
    }

    public static void queryNotificationCount(IGluCustomerSupport customerSupport) {
        customerSupport.queryNotificationCount();
    }

    public static void showDefault(IGluCustomerSupport customerSupport, String jsonOptions) {
        // Options go to show exactly as JsonUtil.toMap returns them, possibly null, because no key
        // is added here.
        customerSupport.show("GCC_SHOW_TYPE_DEFAULT", JsonUtil.toMap(jsonOptions));
    }

    public static void showFAQs(IGluCustomerSupport customerSupport, String jsonOptions) {
        customerSupport.show("GCC_SHOW_TYPE_FAQ", JsonUtil.toMap(jsonOptions));
    }

    public static void showSingleFAQ(IGluCustomerSupport customerSupport, String faqID, String jsonOptions) {
        Map<String, Object> options = toMap(jsonOptions);
        // toMap returns a modifiable map, since the FAQ id is added to it.
        options.put("GCC_SHOW_OPTION_FAQ_ID", faqID);
        customerSupport.show("GCC_SHOW_TYPE_FAQ", options);
    }

    public static void showFAQSection(IGluCustomerSupport customerSupport, String section, String jsonOptions) {
        Map<String, Object> options = toMap(jsonOptions);
        // Section requests share the FAQ show type and differ only by this option key.
        options.put("GCC_SHOW_OPTION_FAQ_SECTION", section);
        customerSupport.show("GCC_SHOW_TYPE_FAQ", options);
    }

    public static void showConversation(IGluCustomerSupport customerSupport, String jsonOptions) {
        customerSupport.show("GCC_SHOW_TYPE_CHAT", JsonUtil.toMap(jsonOptions));
    }

    public static void close(IGluCustomerSupport customerSupport) {
        customerSupport.close();
    }

    public static void logUserAction(IGluCustomerSupport customerSupport, String action) {
    }

    public static void clearUserActions(IGluCustomerSupport customerSupport) {
    }

    public static void setMetadata(IGluCustomerSupport customerSupport, String jsonMetadata, String jsonTags, String jsonFields) {
        // Every fields value must be a String, or the cast when splitting throws
        // ClassCastException.
        Map<String, Object> mapFields = toMap(jsonFields);
        Map<String, Object> fields = GluUtil.createMap();
        for (Map.Entry<String, Object> e : mapFields.entrySet()) {
            Map<String, Object> value = GluUtil.createMap();
            // Limit 2 splits at the first colon only: "number:3:4" gives type "number" and value
            // "3:4", while an entry with no colon is skipped.
            String[] pair = ((String)e.getValue()).split(":", 2);
            if(2 != pair.length) {
                // each field value must have the form "type:value"
                continue;
            }
            String type = pair[0];
            String fieldValue = pair[1];
            value.put("type", type);
            value.put("value", fieldValue);
            fields.put(e.getKey(), value);
        }
        // Metadata and tags go to setMetadata unwrapped, so either can be null when its JSON is
        // empty.
        customerSupport.setMetadata(JsonUtil.toMap(jsonMetadata), JsonUtil.toList(jsonTags), fields);
    }

    public static void setLanguageCode(IGluCustomerSupport customerSupport, String languageCode) {
        customerSupport.setLanguageCode(languageCode);
    }

    /** Empty JSON gives an empty map, where the options or fields are added to. */
    private static Map<String, Object> toMap(String json) {
        Map<String, Object> map = JsonUtil.toMap(json);
        return map != null ? map : GluUtil.<String, Object>createMap();
    }
}

/*
 * Shared base for customer-support implementations. The constructor fixes the activity, reads the
 * debug flag and reads the LTV tier thresholds from config. getMetadata takes tags from the
 * explicit list, or else from the metadata's "hs-tags" entry, and reads "ltv". It then builds a
 * lowercase tag set with a store tag and a "tierN" tag, and fills the metadata map with user and
 * StringStore values. The tier field is set as a side effect of that call. The to* helpers convert
 * loosely typed values and return null when the type does not match.
 */
package csdk.glucustomersupport.impl;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.IGluCustomerSupportListener;
import csdk.glucustomersupport.eventbus.GluEventHandler;
import csdk.glucustomersupport.util.ConfigUtil;
import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.StringStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class GluImplBase implements IGluCustomerSupport {
    protected IGluCustomerSupportListener mListener;
    protected GluEventHandler mEventHandler;

    protected String mUserID;
    protected String mUserName;
    protected String mUserEmail;
    /**
     * Stays 0 until updateTags sees a non-null LTV, then holds the index of the last computed
     * tier.
     */
    protected int tier;

    protected Activity mActivity;
    private List<Object> ltvTiers;
    protected boolean mIsDebug;
    private String mLogName;

    protected GluImplBase(Callable<Activity> activityGetter, Map<String, Object> config, String logName) {
        // GluUtil.call runs the getter once here, so later methods such as getStore use this one
        // activity.
        mActivity = GluUtil.call(activityGetter);
        mIsDebug = ConfigUtil.getBoolean(config, "csdk.gluCustomerSupport.debug.all", false);
        mLogName = logName;
        // Thresholds must be ascending numbers, since updateTags converts them into a Double array
        // and stops at the first one above the LTV.
        ltvTiers = ConfigUtil.getList(config, "csdk.gluCustomerSupport.ltvTiers", Arrays.asList(new Object[]{0.01, 50.0, 100.0, 500.0, 2000.0, 10000.0, 25000.0, 50000.0}));

        tier = 0;
    }

    @Override
    public void init(GluEventHandler eventHandler) {
        mEventHandler = eventHandler;
        // A null handler is accepted; mEventHandler is then null and destroy skips onDestroy.
        if(eventHandler != null)
            eventHandler.onInit("3.0.0-4eda47a");
    }

    @Override
    public void destroy() {
        log("m", "destroy");
        if (mEventHandler != null) {
            mEventHandler.onDestroy();
        }
        // StringStore is shared static state read by updateMetadata, so it is torn down along with
        // the handler.
        StringStore.destroy();
    }

    @Override
    public void setListener(IGluCustomerSupportListener listener) {
        mListener = listener;
    }

    @Override
    public void close() {
        log("m", "close");
    }

    protected void log(Object... plist) {
        GluUtil.log(mIsDebug, mLogName, plist);
    }

    protected Pair<Map<String, Object>, Set<String>> getMetadata(Map<String, Object> metadata, List<Object> tags) {
        Double ltv = null;
        // Explicit tags take precedence. Only when tags is null are they read from "hs-tags", and
        // a non-list value there gives null tags.
        if (tags == null) {
            tags = (metadata == null) ? null : toList(metadata.get("hs-tags"));
        }
        if (metadata != null) {
            ltv = toDouble(metadata.get("ltv"));
        }
        Set<String> set = updateTags(tags, ltv);
        // The tags were read before updateMetadata removes "hs-tags", and the caller's map is
        // changed in place when it is not null.
        return Pair.create(updateMetadata(metadata), set);
    }

    private Map<String, Object> updateMetadata(Map<String, Object> metadata) {
        if (metadata == null) {
            metadata = new HashMap<>();
        }
        // These keys are always overwritten, so caller values under the same names are replaced.
        metadata.put("analytics_id", StringStore.get(StringStore.Key.ANALYTICS_ID));
        metadata.put("player_id", mUserID);
        metadata.put("user_name", mUserName);
        metadata.put("country_code", StringStore.get(StringStore.Key.LOCATION_ISO_CODE));
        metadata.put("identity_pin", StringStore.get(StringStore.Key.IDENTITY_PIN));
        metadata.put("under_age_user", StringStore.get(StringStore.Key.UNDER_AGE_USER));
        metadata.put("preexisting_under_age_user", StringStore.get(StringStore.Key.PREEXISTING_UNDER_AGE_USER));

        metadata.remove("hs-tags");
        if (!metadata.containsKey("ltv")) {
            // A missing ltv is only logged; the map is still returned.
            log("m", "ltv is missing");
        }
        return metadata;
    }

    private Set<String> updateTags(List<Object> tags, Double ltv) {
        Set<String> set = new HashSet<>();
        if (tags != null) {
            for(Object obj : tags) {
                // Non-string entries are skipped and tags are lowercased, so "Google" matches the
                // store check below and case-only duplicates collapse.
                String tag = toString(obj);
                if (tag != null) {
                    set.add(tag.toLowerCase());
                }
            }
        }
        // Store
        if (set.contains("google") || set.contains("amazon")) {
        } else {
            // The installer-based store tag is added only when the caller supplied neither
            // "google" nor "amazon".
            set.add(getStore());
        }
        // Tier
        if(ltv != null) {
            Double[] tiers = new Double[ltvTiers.size()];
            for (int j = 0; j < tiers.length; ++j) {
                // Each threshold must be a Number, or the cast throws ClassCastException.
                tiers[j] = ((Number) ltvTiers.get(j)).doubleValue();
            }
            int i = 0;
            // i counts the thresholds at or below ltv. With the defaults, 75.0 passes 0.01 and
            // 50.0 and stops at 100.0, giving "tier2"; 0 gives "tier0" and 60000 gives "tier8".
            for(; i < tiers.length; ++i) {
                if(ltv < tiers[i])
                    break;
            }
            set.add("tier" + i);
            tier = i;
        }
        return set;
    }

    protected Boolean toBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean)obj;
        } else if("true".equals(obj)) {
            return true;
        } else if("false".equals(obj)) {
            return false;
        } else {
            return null;
        }
    }

    protected String toString(Object obj) {
        if (obj instanceof String) {
            return (String)obj;
        } else {
            return null;
        }
    }

    protected Integer toInteger(Object obj) {
        if (obj instanceof Number) {
            // intValue truncates, so 2.9 becomes 2.
            return ((Number)obj).intValue();
        } else {
            return null;
        }
    }

    protected Double toDouble(Object obj) {
        if(obj instanceof Double) {
            return (Double)obj;
        } else if(obj instanceof Long) {
            return new Double(((Long)obj).longValue());
        } else {
            return null;
        }
    }

    protected List<Object> toList(Object obj) {
        if (obj instanceof List) {
            return (List<Object>)obj;
        } else {
            return null;
        }
    }

    protected String getStore() {
        // Stays "google" when the installer does not match or any lookup throws.
        String result = "google";
        PackageManager pm = mActivity.getPackageManager();
        ApplicationInfo inf = null;
        try {
            inf = pm.getApplicationInfo(mActivity.getPackageName(), 0);
            String installer;
            // API 30 and newer use getInstallSourceInfo; older releases use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30) {
                installer = pm.getInstallSourceInfo(inf.packageName).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(inf.packageName);
            }
            if ("com.amazon.venezia".equals(installer)) {
                result = "amazon";
            }
        } catch (Exception e) {
            log("Exception", e);
        }
        return result;
    }
}

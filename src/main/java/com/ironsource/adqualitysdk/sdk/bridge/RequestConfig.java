/*
 * Keeps limits and switches in one ConfigValues object and answers each threshold check by testing
 * value >= threshold. A Builder writes every setting into a single RequestConfig, and build
 * attaches the providers, keys and limit before returning that same instance, so builder setters
 * called afterwards still change the built config. The threshold a check reads is fixed by the
 * code, not by the method name: isLevelEnabled reads size and isSizeAllowed reads depth.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

/**
 * Configuration built around a provider, with threshold checks on its values.
 * Built through {@link Builder}.
 */
public final class RequestConfig {
    private ConfigValues values = new ConfigValues();
    private Provider secondaryProvider;
    private SecondaryProvider primaryProvider;

    private RequestConfig() {
    }

    /**
     * Returns the Provider passed first to build; getSecondaryProvider returns the optional
     * SecondaryProvider, which is null after the three-argument build.
     */
    public final Provider getPrimaryProvider() {
        return secondaryProvider;
    }

    public final SecondaryProvider getSecondaryProvider() {
        return primaryProvider;
    }

    public final List<String> getKeys() {
        return values.keys;
    }

    public final int getLimit() {
        return values.limit;
    }

    public final boolean isAboveFirstLimit(int value) {
        return isAtLeast(value, values.firstLimit);
    }

    /**
     * With secondLimit 3 and level 2, getLevel(5) gives 2 and getLevel(1) gives 0; at the
     * defaults, both -1, any value from -1 up returns -1.
     */
    public final int getLevel(int value) {
        return isAtLeast(value, values.secondLimit) ? values.level : 0;
    }

    public final boolean isLevelEnabled(int value) {
        return isAtLeast(value, values.size);
    }

    /**
     * count and depth default to Integer.MAX_VALUE, so isCountAllowed and isSizeAllowed fail for
     * every input except Integer.MAX_VALUE until a setter or flag lowers them; firstLimit,
     * secondLimit and size default to -1 and pass any value of -1 or more.
     */
    public final boolean isSizeAllowed(int value) {
        return isAtLeast(value, values.depth);
    }

    public final boolean isCountAllowed(int value) {
        return isAtLeast(value, values.count);
    }

    public final boolean isEnabled() {
        return values.enabled;
    }

    /**
     * Stores the class in the shared values and returns that same ConfigValues object, which from
     * then on also carries the type into equals and hashCode.
     */
    public final ConfigValues withType(Class c) {
        values.targetType = c;
        return values;
    }

    /**
     * The comparison is inclusive: a value equal to the threshold passes, e.g. isAtLeast(5, 5) is
     * true.
     */
    private static boolean isAtLeast(int value, int threshold) {
        return value >= threshold;
    }

    public static final class Builder {
        private RequestConfig config = new RequestConfig();

        public final Builder setFirstLimit(int v) {
            config.values.firstLimit = v;
            return this;
        }

        public final Builder setSecondLimit(int v) {
            config.values.secondLimit = v;
            return this;
        }

        public final Builder setLevelLimit(int v) {
            config.values.level = v;
            return this;
        }

        public final Builder setSizeLimit(int v) {
            config.values.size = v;
            return this;
        }

        public final Builder setCountLimit(int v) {
            config.values.count = v;
            return this;
        }

        public final Builder setDepthLimit(int v) {
            config.values.depth = v;
            return this;
        }

        public final Builder setEnabled(boolean e) {
            config.values.enabled = e;
            return this;
        }

        public final Builder setExtra(Object v) {
            config.values.extra = v;
            return this;
        }

        public final RequestConfig build(Provider provider, List<String> keys, int limit) {
            return build(provider, null, keys, limit);
        }

        /**
         * provider must not be null, because its class is read for primaryType; provider2 may be
         * null, which leaves secondaryType null. Calling build twice returns the same object
         * carrying the later providers and keys.
         */
        public final RequestConfig build(Provider provider, SecondaryProvider provider2, List<String> keys, int limit) {
            config.secondaryProvider = provider;
            config.primaryProvider = provider2;
            config.values.keys = keys;
            config.values.limit = limit;
            config.values.primaryType = provider.getClass();
            config.values.secondaryType = (provider2 != null) ? provider2.getClass() : null;
            return config;
        }

        // Flag-style setters: true → -1 (check always passes), false → Integer.MAX_VALUE
        public final Builder setFirstFlag(boolean v) {
            // After true, only inputs below -1 fail, and after false, only Integer.MAX_VALUE
            // passes; this flag drives isSizeAllowed through depth.
            config.values.depth = v ? -1 : Integer.MAX_VALUE;
            return this;
        }

        public final Builder setSecondFlag(boolean v) {
            config.values.secondLimit = v ? -1 : Integer.MAX_VALUE;
            return this;
        }

        public final Builder setThirdFlag(boolean v) {
            config.values.size = v ? -1 : Integer.MAX_VALUE;
            return this;
        }

        public final Builder setFourthFlag(boolean v) {
            config.values.count = v ? -1 : Integer.MAX_VALUE;
            return this;
        }
    }

    /**
     * equals compares all thirteen fields, with null-safe checks on the object ones, and hashCode
     * folds the same fields with multiplier 31, so equal values always hash alike.
     */
    static final class ConfigValues {
        private Class targetType;
        private Class primaryType;
        private Class secondaryType;
        private List<String> keys;
        private int limit;
        private int firstLimit = -1;
        private int secondLimit = -1;
        private int level = -1;
        private int size = -1;
        private int count = Integer.MAX_VALUE;
        private int depth = Integer.MAX_VALUE;
        private boolean enabled = true;
        private Object extra;

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ConfigValues that = (ConfigValues) o;

            if (limit != that.limit) return false;
            if (firstLimit != that.firstLimit) return false;
            if (secondLimit != that.secondLimit) return false;
            if (level != that.level) return false;
            if (size != that.size) return false;
            if (count != that.count) return false;
            if (depth != that.depth) return false;
            if (enabled != that.enabled) return false;
            if (targetType != null ? !targetType.equals(that.targetType) : that.targetType != null)
                return false;
            if (primaryType != null ? !primaryType.equals(that.primaryType) : that.primaryType != null)
                return false;
            if (secondaryType != null ? !secondaryType.equals(that.secondaryType) : that.secondaryType != null)
                return false;
            if (keys != null ? !keys.equals(that.keys) : that.keys != null)
                return false;
            return extra != null ? extra.equals(that.extra) : that.extra == null;
        }

        @Override
        public final int hashCode() {
            int result = targetType != null ? targetType.hashCode() : 0;
            result = 31 * result + (primaryType != null ? primaryType.hashCode() : 0);
            result = 31 * result + (secondaryType != null ? secondaryType.hashCode() : 0);
            result = 31 * result + (keys != null ? keys.hashCode() : 0);
            result = 31 * result + limit;
            result = 31 * result + firstLimit;
            result = 31 * result + secondLimit;
            result = 31 * result + level;
            result = 31 * result + size;
            result = 31 * result + count;
            result = 31 * result + depth;
            result = 31 * result + (enabled ? 1 : 0);
            result = 31 * result + (extra != null ? extra.hashCode() : 0);
            return result;
        }
    }
}

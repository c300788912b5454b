/*
 * Base state for reflective search criteria: modifier bitmasks that must be present or absent, and
 * whether and how far to walk superclasses. Subclasses extend reset, and the builders set these
 * protected fields directly.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class SearchOptions extends ArgumentReader {

    protected int requiredModifiers;
    protected int excludedModifiers;
    protected boolean searchSuperclasses;
    protected int superclassDepth;

    /**
     * Restores the defaults of no modifier constraints and no superclass walk.
     */
    protected void reset() {
        this.requiredModifiers = 0;
        this.excludedModifiers = 0;

        this.searchSuperclasses = false;
        this.superclassDepth = 0;
    }

    public final int getRequiredModifiers() {
        return this.requiredModifiers;
    }

    public final int getExcludedModifiers() {
        return this.excludedModifiers;
    }

    public final boolean isSearchSuperclasses() {
        return this.searchSuperclasses;
    }

    public final int getSuperclassDepth() {
        return this.superclassDepth;
    }

    public static abstract class OptionsBuilder extends ArgumentReader {}

}

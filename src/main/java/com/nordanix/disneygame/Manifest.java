/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.nordanix.disneygame;

public final class Manifest {
    public static final class permission {
        public final static java.lang.String C2D_MESSAGE="com.nordanix.disneygame.permission.C2D_MESSAGE";
    }
}

/*
 * Exposes one permission name string as a compile-time constant for lookups.
 */
package com.zenmebex.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ca.bdo.gd.canadanationalevents.permission.C2D_MESSAGE";
    }

}

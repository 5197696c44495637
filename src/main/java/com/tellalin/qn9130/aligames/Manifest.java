/*
 * Exposes one permission name, prefixed with this package name, as a compile-time string constant.
 */
package com.tellalin.qn9130.aligames;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE = "com.tellalin.qn9130.aligames.permission.MIPUSH_RECEIVE";
    }
}

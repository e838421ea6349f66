/*
 * Holds the permission name string used for cloud-to-device messaging.
 */
package com.a.one.nnww;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.a.one.nnt.permission.C2D_MESSAGE";
    }
}

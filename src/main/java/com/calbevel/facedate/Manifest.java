/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.calbevel.facedate;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calbevel.facedate.permission.C2D_MESSAGE";
    }
}

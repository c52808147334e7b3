/*
 * Holds the app's package-prefixed custom permission names as string constants inside a nested
 * permission class.
 */
package com.mitatia.app4403024;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mitatia.app4403024.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.mitatia.app4403024.permission.MAPS_RECEIVE";
    }
}

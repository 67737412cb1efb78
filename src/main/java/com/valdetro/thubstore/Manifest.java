/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.valdetro.thubstore;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valdetro.thubstore.permission.C2D_MESSAGE";
    }
}

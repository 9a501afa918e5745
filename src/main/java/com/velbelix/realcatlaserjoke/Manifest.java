/*
 * Holds one string constant naming this package's C2D_MESSAGE permission.
 */
package com.velbelix.realcatlaserjoke;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velbelix.realcatlaserjoke.permission.C2D_MESSAGE";
    }
}

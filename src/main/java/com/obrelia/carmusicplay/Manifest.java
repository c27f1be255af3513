/*
 * Holds the string constant for a cloud message permission name.
 */
package com.obrelia.carmusicplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obrelia.music.powerplay.permission.C2D_MESSAGE";
    }
}

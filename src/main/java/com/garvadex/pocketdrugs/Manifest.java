/*
 * Holds the app's custom GCM C2D_MESSAGE permission name as a constant.
 */
package com.garvadex.pocketdrugs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garvadex.pocketdrugs.permission.C2D_MESSAGE" ;
    }
}

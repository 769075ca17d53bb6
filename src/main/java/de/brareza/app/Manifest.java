/*
 * Holds the package-qualified C2D_MESSAGE permission name as a constant.
 */
package de.brareza.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.brareza.kiosk.app.lite.permission.C2D_MESSAGE";
    }
}

/*
 * Holds one permission name string as a constant under Manifest.permission.
 */
package net.dalrolix.world.numberbook;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.dalrolix.world.oldone.permission.C2D_MESSAGE";
    }
}

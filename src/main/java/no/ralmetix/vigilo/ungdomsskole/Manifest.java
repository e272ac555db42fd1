/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package no.ralmetix.vigilo.ungdomsskole;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "no.ralmetix.vigilo.ungdomsskole.permission.C2D_MESSAGE";
    }
}

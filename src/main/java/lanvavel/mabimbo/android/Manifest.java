/*
 * Holds the name string of the app's C2D_MESSAGE permission as a constant.
 */
package lanvavel.mabimbo.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "lanvavel.mabimbo.android.permission.C2D_MESSAGE";
  }
}

package lanvavel.mabimbo.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import lanvavel.mabimbo.android.old.lib.U;

/**
 * Stand-in for the device's GL driver on the host (robolectric.properties): the host has no EGL, so
 * the largest texture side that U asks the driver for is a common device's.
 */
@Implements(U.class)
public class ShadowTextureSize {

    @Implementation
    protected static int[] getMaxTextureSize() {
        return new int[]{4096};
    }
}

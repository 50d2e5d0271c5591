// Stand-in for the vendor framework's one-handed mode ("screen drag"): whether the screen is
// shrunk and moved, with its scale and offset, kept in memory.
package android.view;

public class OplusScreenDragUtil {
    private static volatile boolean sOffsetState;
    private static volatile float sScale = 1f;
    private static volatile float sOffsetX;
    private static volatile float sOffsetY;

    public static boolean isOffsetState() {
        return sOffsetState;
    }

    public static float getScale() {
        return sScale;
    }

    public static float getOffsetX() {
        return sOffsetX;
    }

    public static float getOffsetY() {
        return sOffsetY;
    }

    /** Enters one-handed mode with this scale and offset, or leaves it when scale is 1. */
    public static void setOffset(float scale, float offsetX, float offsetY) {
        sScale = scale;
        sOffsetX = offsetX;
        sOffsetY = offsetY;
        sOffsetState = scale != 1f;
    }
}

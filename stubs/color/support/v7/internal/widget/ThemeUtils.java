// Stand-in for the vendor UI library's ThemeUtils: state sets and theme colour lookups used by
// TintManager.
package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

final class ThemeUtils {
    static final int[] DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};
    static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
    static final int[] NOT_PRESSED_OR_FOCUSED_STATE_SET =
            new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};

    private ThemeUtils() {
    }

    static int getThemeAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The attribute's colour at the theme's disabled alpha. */
    static int getDisabledThemeAttrColor(Context context, int attr) {
        int color = getThemeAttrColor(context, attr);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        float alpha;
        try {
            alpha = a.getFloat(0, 0.5f);
        } finally {
            a.recycle();
        }
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color),
                Color.green(color), Color.blue(color));
    }
}

// Stand-in for the vendor UI library's app bar: a vertical LinearLayout that holds the status bar
// strip, the toolbar and the divider at the top of a settings screen.
package color.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ColorAppBarLayout extends LinearLayout {

    public ColorAppBarLayout(Context context) {
        this(context, null);
    }

    public ColorAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** How far the bar scales as content scrolls under it: its height, negative (upwards). */
    public int getTotalScaleRange() {
        return -getMeasuredHeight();
    }

    /** Lays the bar out again after its scroll offset changed. */
    public void e() {
        requestLayout();
        invalidate();
    }
}

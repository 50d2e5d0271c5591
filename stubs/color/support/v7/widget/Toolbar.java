// Stand-in for the vendor UI library's toolbar: AndroidX's Toolbar.
package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends androidx.appcompat.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lines the title up with the navigation icon, with no extra start inset. */
    public void ar() {
        setContentInsetStartWithNavigation(0);
    }
}

// Stand-in for the vendor UI library's card view: a FrameLayout that clips its content to a
// rounded outline.
package color.support.v7.widget.cardview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class ColorCardView extends FrameLayout {

    public ColorCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 16 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}

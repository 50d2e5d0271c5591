/*
 * Image view that applies the background and src attributes itself, read from its attributes and
 * style, and loads images set by resource id through the per-Context TintManager, so registered
 * resources come back tinted.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TintTypedArray;

public class TintImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Order matters: index 0 of the typed array is background and index 1 is src.
     */
    private static final int[] TINT_ATTRS = {
            android.R.attr.background, android.R.attr.src
    };

    private final TintManager tintManager;

    public TintImageView(Context context) {
        this(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                TINT_ATTRS, defStyle, 0);
        if (typedArray.length() > 0) {
            if (typedArray.hasValue(0)) {
                setBackgroundDrawable(typedArray.getDrawable(0));
            }
            if (typedArray.hasValue(1)) {
                setImageDrawable(typedArray.getDrawable(1));
            }
        }
        // Recycled only after both reads, since the array may not be used once recycled.
        typedArray.recycle();
        tintManager = TintManager.getInstance(context);
    }

    @Override
    public void setImageResource(int resId) {
        // If TintManager returns null, setImageDrawable(null) clears the image.
        setImageDrawable(tintManager.getDrawable(resId));
    }
}

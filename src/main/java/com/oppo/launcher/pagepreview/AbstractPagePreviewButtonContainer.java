/*
 * Base class for the page-preview button bar. It centers its children, and on every orientation
 * change it clears them and inflates the subclass's landscape or portrait button layout. The
 * buttons stack vertically in landscape and horizontally in portrait. After each inflation the
 * onButtonLayoutInflateFinished hook runs so the subclass can find and wire the new buttons.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.oppo.launcher.views.AdaptiveScreenRotateLinearLayout;

public abstract class AbstractPagePreviewButtonContainer extends AdaptiveScreenRotateLinearLayout {
    private static final String TAG = "AbstractPagePreviewButtonContainer";

    private LayoutInflater mLayoutInflater;

    public AbstractPagePreviewButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPagePreviewButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onOrientationChanged(boolean isOri) {
        super.onOrientationChanged(isOri);
        reInflateView(isOri);
    }

    protected void reInflateView(boolean isOri) {
        // Clears the old buttons first so the new layout replaces them instead of adding to them;
        // views the subclass held are stale until the hook runs.
        removeAllViewsInLayout();
        if (isOri) {
            mLayoutInflater.inflate(getLandScapeChildLayout(), this);
            // The hook runs before the orientation is set, so it sees the new children but the old
            // stacking direction.
            onButtonLayoutInflateFinished();
            setOrientation(VERTICAL);
        } else {
            mLayoutInflater.inflate(getPortraitChildLayout(), this);
            onButtonLayoutInflateFinished();
            setOrientation(HORIZONTAL);
        }
    }

    public abstract int getLandScapeChildLayout();

    public abstract int getPortraitChildLayout();

    public abstract void onButtonLayoutInflateFinished();

}

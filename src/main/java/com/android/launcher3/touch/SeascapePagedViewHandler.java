/*
 * Reuses the landscape handler's y-based scroll and layout math for content turned the other way.
 * It overrides only the sign of displacements, the rotation, the direction of the primary
 * translation, and the side used for dismissal, the snapshot margin and the header.
 */
package com.android.launcher3.touch;

import android.graphics.PointF;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

/** The content turned a quarter the other way: the top of the content is on the screen's left. */
public class SeascapePagedViewHandler extends LandscapePagedViewHandler {

    @Override
    public boolean isNegative(float displacement, boolean isRtl) {
        // Flips the landscape answer. The zero check is needed because landscape reports false for
        // 0, which negated alone would make 0 count as negative.
        return !super.isNegative(displacement, isRtl) && displacement != 0;
    }

    @Override
    public boolean isPositive(float displacement, boolean isRtl) {
        return !super.isPositive(displacement, isRtl) && displacement != 0;
    }

    @Override
    public int getRotation() {
        return Surface.ROTATION_270;
    }

    @Override
    public int getDegreesRotated() {
        return 270;
    }

    @Override
    public void setPrimaryTranslate(View view, float translation, int displayRotation) {
        view.setTranslationX(translation);
    }

    @Override
    public int getTaskDismissDirectionFactor() {
        return -1;
    }

    @Override
    public int getDismissTaskOffset(View view) {
        // The page's right edge; with factor -1, moving left that far clears the screen's left
        // side.
        return view.getRight();
    }

    @Override
    public void getAdjacentTaskViewAnimDisplacement(PointF out, float displacement, boolean ltr) {
        out.set(0, ltr ? -displacement : displacement);
    }

    @Override
    public void setLayoutParamsForSnapshotView(FrameLayout.LayoutParams lp, int snapshotMargin) {
        lp.setMargins(snapshotMargin, 0, 0, 0);
    }

    @Override
    public void setLayoutParamsForTaskHeader(FrameLayout.LayoutParams lp, int taskHeight,
            int taskWidth, int textMargin, boolean isRtl) {
        lp.width = taskHeight;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // Mirrors landscape: anchored top-left, moved down by textMargin, and pushed textMargin
        // past the left edge.
        lp.setMargins(-textMargin, textMargin, 0, 0);
    }
}

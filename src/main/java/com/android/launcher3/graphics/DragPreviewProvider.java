package com.android.launcher3.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;

/**
 * Makes the picture that follows the finger while a view is dragged: the view drawn with some
 * padding around it, and where that picture goes in the drag layer.
 */
public class DragPreviewProvider {

    private final Rect mTempRect = new Rect();

    protected final View mView;

    // The padding added to the drag view during the preview generation.
    public final int previewPadding;

    public DragPreviewProvider(View view) {
        mView = view;
        previewPadding = 2 * Math.round(view.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the {@link #mView} into the given {@param destCanvas}.
     */
    protected void drawDragView(Canvas destCanvas, float scale) {
        int saveCount = destCanvas.save();
        destCanvas.scale(scale, scale);
        destCanvas.translate(-mView.getScrollX() + previewPadding / 2,
                -mView.getScrollY() + previewPadding / 2);
        mView.draw(destCanvas);
        destCanvas.restoreToCount(saveCount);
    }

    /**
     * Returns a new bitmap to show when the {@link #mView} is being dragged around.
     * Responsibility for the bitmap is transferred to the caller.
     */
    public Bitmap createDragBitmap() {
        int width = Math.max(mView.getWidth(), 1);
        int height = Math.max(mView.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(width + previewPadding, height + previewPadding,
                Bitmap.Config.ARGB_8888);
        drawDragView(new Canvas(b), 1f);
        return b;
    }

    /**
     * The scale of the view in the drag layer, with the top left of the preview bitmap there
     * written to outPos.
     */
    public float getScaleAndPosition(Bitmap preview, int[] outPos) {
        float scale = Launcher.getLauncher(mView.getContext())
                .getDragLayer().getLocationInDragLayer(mView, outPos);
        if (mView instanceof BubbleTextView) {
            ((BubbleTextView) mView).getIconBounds(mTempRect);
        }
        outPos[0] = Math.round(outPos[0]
                - (preview.getWidth() - scale * mView.getWidth()) / 2);
        outPos[1] = Math.round(outPos[1]
                - (preview.getHeight() - scale * mView.getHeight()) / 2);
        return scale;
    }
}

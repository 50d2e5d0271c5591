package com.android.launcher3.widget;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.Launcher;
import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.dragndrop.DragOptions;

/**
 * Starts the drag of an item from a picker cell: the cell's preview bitmap follows the finger,
 * carrying the cell's pending item.
 */
public class PendingItemDragHelper {

    private final View mView;
    private final PendingAddItemInfo mAddInfo;

    public PendingItemDragHelper(View view) {
        mView = view;
        mAddInfo = (PendingAddItemInfo) view.getTag();
    }

    /**
     * @param previewBounds where the preview is drawn in its image view
     * @param previewBitmapWidth the width of the preview bitmap
     * @param previewViewWidth the width of the image view that shows it
     * @param screenPos the image view's position in the drag layer
     */
    public void startDrag(Rect previewBounds, int previewBitmapWidth, int previewViewWidth,
            Point screenPos, DragSource source, DragOptions options) {
        Launcher launcher = Launcher.getLauncher(mView.getContext());
        Bitmap preview = ((WidgetCell) mView).getWidgetView().getBitmap();
        float scale = previewBitmapWidth == 0 ? 1f : (float) previewBounds.width() / previewBitmapWidth;
        int dragLayerX = screenPos.x + previewBounds.left;
        int dragLayerY = screenPos.y + previewBounds.top;
        Rect dragRegion = new Rect(0, 0, preview.getWidth(), preview.getHeight());
        launcher.getDragController().startDrag(preview, dragLayerX, dragLayerY, source, mAddInfo,
                null, dragRegion, scale, scale, options);
    }
}

/*
 * Lets a user drag widget previews out of the toggle bar list. beginDraggingWidget turns a
 * ColorWidgetCell's preview image into a drag through PendingItemDragHelper and names this view as
 * the drag source. The view also acts as a drop target that is enabled but refuses every drop, so
 * drags can pass over it but never land here. setLauncher must be called first, because hit
 * testing and drag start both read the drag layer from the launcher.
 */
package com.oppo.launcher.toggleBar.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.userevent.nano.LauncherLogProto;
import com.android.launcher3.widget.ColorWidgetCell;
import com.android.launcher3.widget.PendingItemDragHelper;
import com.android.launcher3.widget.WidgetImageView;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;

import java.util.ArrayList;

/**
 * This view is used to support dragging widgets out of the toggle bar.
 */

public class ToggleBarWidgetRecyclerView extends ToggleBarRecyclerView
        implements DragSource, DropTarget {

    private static final String TAG = "ToggleBarDragRecyclerView";

    /**
     * Supplies the drag layer and stays null until setLauncher runs, so a hit-rect query or a drag
     * started before then cannot reach the drag layer.
     */
    private Launcher mLauncher;

    public ToggleBarWidgetRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarWidgetRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // Maps this view's bounds into the drag layer's coordinate space and writes the result
        // into outRect.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    public void beginDraggingWidget(View v) {
        if (!(v instanceof ColorWidgetCell)) {
            DebugLog.w(TAG, "view not widget cell!");
            return;
        }
        ColorWidgetCell widgetCell = (ColorWidgetCell) v;
        WidgetImageView image = widgetCell.getWidgetView();
        // A cell whose preview has no bitmap yet cannot supply a drag image, so the drag is
        // skipped instead of being started with nothing to show.
        if (image.getBitmap() == null) {
            DebugLog.w(TAG, "beginDraggingWidget, can not get bitmap!");
            return;
        }
        int[] loc = new int[2];
        // The preview's position inside the drag layer becomes the drag's starting point; for
        // example, loc = {120, 480} gives Point(120, 480).
        mLauncher.getDragLayer().getLocationInDragLayer(image, loc);

        final PendingItemDragHelper dragHelper = new PendingItemDragHelper(widgetCell);
        Point p = new Point(loc[0], loc[1]);
        // Both the bitmap's width and the on-screen image view's width are passed, because the
        // preview may be drawn at a different size than its bitmap.
        dragHelper.startDrag(image.getBitmapBounds(), image.getBitmap().getWidth(), image.getWidth(),
                p, this, new DragOptions());
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        /**
         * not accept drop when entered.
         */
        return false;
    }

    @Override
    public boolean isDropEnabled() {
        // Enabled, yet acceptDrop always answers false, so drags can pass over this view but none
        // finish on it.
        return true;
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
    }

    @Override
    public void onDragOver(DropTarget.DragObject dragObject) {
    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
    }

    @Override
    public void onDrop(DropTarget.DragObject dragObject, DragOptions options) {
    }


    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
    }

    @Override
    public void fillInLogContainerData(ItemInfo v,
            LauncherLogProto.Target target,
            ArrayList<LauncherLogProto.Target> targetList) {
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

}

/*
 * Text button that can act as a drop target in the launcher's drag system. enableDrop and
 * disableDrop add it to or remove it from the DragController. While registered, a drag entering it
 * presses the view and vibrates, and a drag leaving it releases the press. A drop is accepted only
 * while the view is enabled and still pressed. On drop it reports completion to the drag source
 * with success set to true and does nothing else.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.launcher3.DropTarget;
import com.android.launcher3.dragndrop.DragOptions;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.VibratorUtils;

public class PagePreviewDropTextView extends TextView implements DropTarget {
    private Launcher mLauncher;

    public PagePreviewDropTextView(Context context) {
        this(context, null);
    }

    public PagePreviewDropTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagePreviewDropTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PagePreviewDropTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The context must resolve to a Launcher, since registering for drops and hit testing both
        // go through it.
        mLauncher = (Launcher) Launcher.fromContext(context);
    }

    public void enableDrop() {
        mLauncher.getDragController().addDropTarget(this);
    }

    public void disableDrop() {
        mLauncher.getDragController().removeDropTarget(this);
    }

    @Override
    public boolean isDropEnabled() {
        return this.isEnabled();
    }

    @Override
    public void onDrop(DragObject dragObject, DragOptions options) {
        if (dragObject.dragSource != null) {
            dragObject.dragSource.onDropCompleted(this, dragObject, true);
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
        // The pressed look marks the button as the current target and is what acceptDrop checks.
        setPressed(true);
        VibratorUtils.vibrate(mLauncher, 1);
    }

    @Override
    public void onDragOver(DragObject d) {

    }

    @Override
    public void onDragExit(DragObject d) {
        setPressed(false);
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // onDragEnter sets the pressed state and onDragExit clears it, so a drop counts only while
        // the drag is over the button.
        return this.isEnabled() && this.isPressed();
    }

    @Override
    public void prepareAccessibilityDrop() {

    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // The rectangle is given in drag-layer coordinates so the drag controller can test it
        // against drag positions.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }
}

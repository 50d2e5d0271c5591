/*
 * Shows one widget item in a list cell: its label, its span as text and a preview bitmap fetched
 * from a WidgetPreviewLoader. onFinishInflate must run first, since clear, applyFromCellItem and
 * ensurePreview all use the child views it finds. applyFromCellItem fills the text, may set the
 * cell's width and then calls ensurePreview. ensurePreview asks the loader for a square preview
 * and keeps the returned CancellationSignal. applyPreview takes a bitmap into the image view, and
 * clear cancels any pending load so the cell can be rebound to another item.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CancellationSignal;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.WidgetPreviewLoader;
import com.android.launcher3.model.WidgetItem;

/**
 * A cell of the widget list: the widget's preview, its name and its size in cells.
 */
public class WidgetCell extends LinearLayout {

    protected int mCellSize;
    protected int mPresetPreviewSize;

    protected WidgetImageView mWidgetImage;
    protected TextView mWidgetName;
    protected TextView mWidgetDims;

    protected WidgetItem mItem;
    private WidgetPreviewLoader mWidgetPreviewLoader;
    /**
     * Non-null once a preview load has been issued; ensurePreview asks nothing more while it is
     * set, and clear cancels it and nulls it so the next bind starts a fresh load.
     */
    private CancellationSignal mActiveRequest;

    public WidgetCell(Context context) {
        this(context, null);
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The sizes are read here, before inflation, so they are ready for applyFromCellItem and
        // ensurePreview.
        setContainerWidth();
        setWillNotDraw(false);
        setClipToPadding(false);
    }

    protected void setContainerWidth() {
        mCellSize = getResources().getDimensionPixelSize(R.dimen.toggle_bar_widget_item_width);
        // The requested preview is a square at 80% of the cell width, e.g. a 200px cell asks for
        // 160x160.
        mPresetPreviewSize = (int) (mCellSize * 0.8f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWidgetImage = findViewById(R.id.widget_preview);
        mWidgetName = findViewById(R.id.widget_name);
        mWidgetDims = findViewById(R.id.widget_dims);
    }

    /** Drops the preview and stops its loading, before the cell shows another widget. */
    public void clear() {
        // Any running fade on the preview is stopped before its bitmap is dropped.
        mWidgetImage.animate().cancel();
        mWidgetImage.setBitmap(null, null);
        mWidgetName.setText(null);
        mWidgetDims.setText(null);
        if (mActiveRequest != null) {
            mActiveRequest.cancel();
            mActiveRequest = null;
        }
    }

    public void applyFromCellItem(WidgetItem item, WidgetPreviewLoader loader) {
        mItem = item;
        mWidgetPreviewLoader = loader;
        mWidgetName.setText(item.label);
        mWidgetDims.setText(getContext().getString(R.string.widget_dims_format,
                item.spanX, item.spanY));
        mWidgetDims.setContentDescription(getContext().getString(
                R.string.widget_accessible_dims_format, item.spanX, item.spanY));
        setContentDescription(item.label);
        // The layout params are null while the cell has no parent; its width is then left as it
        // is.
        if (layoutSizeUseCellSize()) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.width = mCellSize;
                setLayoutParams(lp);
            }
        }
        ensurePreview();
    }

    /** Whether the cell takes the cell size as its width. */
    protected boolean layoutSizeUseCellSize() {
        return true;
    }

    public WidgetImageView getWidgetView() {
        return mWidgetImage;
    }

    public void ensurePreview() {
        // Nothing is done while a load is pending or before an item is bound.
        if (mActiveRequest != null || mItem == null) {
            return;
        }
        // The cell itself is handed to the loader along with the item and the square size.
        mActiveRequest = mWidgetPreviewLoader.getPreview(mItem, mPresetPreviewSize,
                mPresetPreviewSize, this);
    }

    public void applyPreview(Bitmap bitmap) {
        // A null bitmap leaves the preview that is already shown.
        if (bitmap != null) {
            mWidgetImage.setBitmap(bitmap, null);
        }
    }
}

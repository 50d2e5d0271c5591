/*
 * Runs an abstract floating sheet that lists addable widgets. The constructor builds the list
 * adapter from the launcher's widget and icon caches and hands the sheet itself to it, and
 * onFinishInflate attaches that adapter to the recycler view. open marks the sheet open, refills
 * the adapter with every widget from the popup data provider and slides the content up;
 * handleClose slides it down. A long press on a cell whose preview has loaded measures where the
 * preview is drawn and starts a drag of that cell's pending item through PendingItemDragHelper.
 */
package com.android.launcher3.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DragSource;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.popup.PopupDataProvider;

/**
 * The sheet that lists the widgets that can be added: it slides in over the launcher, and a long
 * press on a cell starts dragging that widget. What a click does, and what happens when a drag
 * ends, is the subclass's.
 */
public abstract class WidgetsFullSheet extends AbstractFloatingView implements
        View.OnClickListener, View.OnLongClickListener, DragSource, Insettable,
        PopupDataProvider.PopupDataChangeListener {

    /**
     * The same 267 ms is used for both sliding in and sliding out.
     */
    private static final int DEFAULT_OPEN_DURATION = 267;

    protected final Launcher mLauncher;
    /** The dim layer behind the sheet; the subclass places it. */
    protected final View mColorScrim;
    protected WidgetsListAdapter mAdapter;
    /** The sliding part of the sheet. */
    protected View mContent;
    private WidgetsRecyclerView mRecyclerView;

    public WidgetsFullSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = Launcher.getLauncher(context);
        LauncherAppState apps = LauncherAppState.getInstance(context);
        mAdapter = new WidgetsListAdapter(context, LayoutInflater.from(context),
                apps.getWidgetCache(), apps.getIconCache(), this, this);
        mColorScrim = new View(context);
        mColorScrim.setBackgroundColor(Color.BLACK);
        // The scrim starts out invisible; nothing in this class shows it.
        mColorScrim.setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.container);
        mRecyclerView = findViewById(R.id.widgets_list_view);
        mRecyclerView.setAdapter(mAdapter);
    }

    /** Shows the sheet with the widgets bound so far. */
    public void open(boolean animate) {
        // Opening a sheet that is already open does nothing.
        if (mIsOpen) {
            return;
        }
        mIsOpen = true;
        setVisibility(VISIBLE);
        // The list is refilled before the slide starts, so the sheet comes in showing the current
        // widgets.
        onWidgetsBound();
        if (animate) {
            // The shift runs from 1 to 0, so the content starts one full height below its place
            // and rises into view.
            ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
            anim.setDuration(DEFAULT_OPEN_DURATION);
            anim.addUpdateListener(a -> setTranslationShift((float) a.getAnimatedValue()));
            anim.start();
        } else {
            setTranslationShift(0f);
        }
    }

    @Override
    protected void handleClose(boolean animate) {
        if (animate) {
            // Closing runs the same slide in reverse, from 0 to 1.
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setDuration(DEFAULT_OPEN_DURATION);
            anim.addUpdateListener(a -> setTranslationShift((float) a.getAnimatedValue()));
            anim.start();
        } else {
            setTranslationShift(1f);
        }
    }

    /** 0 shows the content, 1 has it slid down out of sight. */
    protected void setTranslationShift(float translationShift) {
        // Before inflation mContent is null and nothing moves. For example, with content 1000px
        // tall, a shift of 0.5 gives translationY 500.
        if (mContent != null) {
            mContent.setTranslationY(translationShift * mContent.getHeight());
        }
    }

    @Override
    public void setInsets(Rect insets) {
        // Only the bottom inset is applied, and it replaces the bottom padding; the other three
        // sides keep their padding.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), insets.bottom);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false lets the press go to other handlers, which happens for views that aren't
        // cells and while the workspace is still loading.
        if (!(v instanceof WidgetCell) || mLauncher.isWorkspaceLoading()) {
            return false;
        }
        WidgetImageView image = ((WidgetCell) v).getWidgetView();
        // A cell whose preview hasn't loaded yet has nothing to drag.
        if (image.getBitmap() == null) {
            return false;
        }
        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(image, loc);
        // The bounds are in the image's coordinates and the helper adds the image's drag-layer
        // position to them. The helper scales by drawn width over bitmap width, e.g. a 400px
        // bitmap drawn 200px wide drags at 0.5.
        new PendingItemDragHelper(v).startDrag(image.getBitmapBounds(),
                image.getBitmap().getWidth(), image.getWidth(), new Point(loc[0], loc[1]),
                this, new DragOptions());
        return true;
    }

    @Override
    public void onWidgetsBound() {
        // The adapter's whole list is replaced with every widget from the popup data provider.
        mAdapter.setWidgets(mLauncher.getPopupDataProvider().getAllWidgets());
    }

    @Override
    public void logActionCommand(int command) {
    }

    @Override
    protected boolean isOfType(int type) {
        // The type is tested as a bit mask, so a query that combines several types still matches
        // this sheet.
        return (type & TYPE_WIDGETS_FULL_SHEET) != 0;
    }
}

package com.oppo.launcher.pagepreview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget.DragObject;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Workspace;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.ItemInfo;

/**
 * One thumbnail of the page preview: a workspace page drawn scaled down, framed when it is the
 * chosen page. An item dragged onto it moves to the first free cells of that page.
 */
public class PagePreviewItemView extends View {

    private static final long SELECT_ANIM_DURATION = 200;
    private static final float FRAME_WIDTH_DP = 2;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CellLayout mCellLayout;
    private int mScreenIndex = -1;
    private float mSelectProgress;
    private ValueAnimator mSelectAnimator;
    private final int[] mTargetCell = new int[2];
    private boolean mDragOver;

    public PagePreviewItemView(Context context) {
        this(context, null);
    }

    public PagePreviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(FRAME_WIDTH_DP * getResources().getDisplayMetrics().density);
        mFramePaint.setColor(0xFF2F6FE4);
    }

    /** Shows the page {@code cellLayout}, which is the workspace's page {@code screenIndex}. */
    public void setCellLayout(CellLayout cellLayout, int screenIndex) {
        mCellLayout = cellLayout;
        mScreenIndex = screenIndex;
        invalidate();
    }

    public CellLayout getCellLayout() {
        return mCellLayout;
    }

    public int getScreenIndex() {
        return mScreenIndex;
    }

    /** Frames (or unframes) the thumbnail as the chosen page, animated. */
    public void animatePreviewToSelected(boolean selected) {
        setSelected(selected);
        float target = selected ? 1f : 0f;
        if (mSelectAnimator != null) {
            mSelectAnimator.cancel();
        }
        mSelectAnimator = ValueAnimator.ofFloat(mSelectProgress, target);
        mSelectAnimator.setDuration(SELECT_ANIM_DURATION);
        mSelectAnimator.addUpdateListener(a -> {
            mSelectProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        mSelectAnimator.start();
    }

    /** Redraws the thumbnail after {@code iconView}, an icon on its page, was (un)selected. */
    public void switchIconSelectState(View iconView) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCellLayout != null && mCellLayout.getWidth() > 0 && mCellLayout.getHeight() > 0) {
            float scale = Math.min(getWidth() / (float) mCellLayout.getWidth(),
                    getHeight() / (float) mCellLayout.getHeight());
            int save = canvas.save();
            canvas.translate((getWidth() - mCellLayout.getWidth() * scale) / 2,
                    (getHeight() - mCellLayout.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            mCellLayout.draw(canvas);
            canvas.restoreToCount(save);
        }
        float frame = mDragOver ? 1f : mSelectProgress;
        if (frame > 0) {
            mFramePaint.setAlpha((int) (255 * frame));
            float inset = mFramePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFramePaint);
        }
    }

    /** Whether the page has room for the dragged item. */
    public boolean acceptDrop(DragObject d) {
        return mCellLayout != null && d.dragInfo != null
                && mCellLayout.findCellForSpan(mTargetCell, d.dragInfo.spanX, d.dragInfo.spanY);
    }

    public void onDragEnter(DragObject d) {
        mDragOver = true;
        invalidate();
    }

    public void onDragExit() {
        mDragOver = false;
        invalidate();
    }

    /** Moves the dragged item's view from its page to the first free cells of this one. */
    public void onDrop(DragObject d, DragOptions options) {
        mDragOver = false;
        if (!acceptDrop(d)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher(getContext());
        Workspace workspace = launcher.getWorkspace();
        View view = d.originalView != null ? d.originalView
                : workspace.getHomescreenIconByItemId(d.dragInfo.id);
        if (view == null) {
            return;
        }
        ItemInfo info = view.getTag() instanceof ItemInfo ? (ItemInfo) view.getTag() : d.dragInfo;
        CellLayout from = workspace.getParentCellLayoutForView(view);
        if (from != null) {
            from.removeView(view);
        }
        int screenId = workspace.getIdForScreen(mCellLayout);
        if (screenId == Workspace.EXTRA_EMPTY_SCREEN_ID) {
            // The drag's extra empty page becomes a real page, as on a drop on it in the workspace.
            screenId = workspace.commitExtraEmptyScreen();
        }
        launcher.getModelWriter().modifyItemInDatabase(info,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, mTargetCell[0],
                mTargetCell[1], info.spanX, info.spanY);
        workspace.addInScreen(view, info);
        view.setVisibility(VISIBLE);
        invalidate();
    }
}

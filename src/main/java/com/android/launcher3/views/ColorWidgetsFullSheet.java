/*
 * Presents the widget picker as a rounded, height-capped sheet. It can open or close with or
 * without animation, and can show a black scrim behind it that reports clicks outside the sheet.
 * Clicks, long presses and drop results on widget rows are cast to PendingAddWidgetInfo and
 * forwarded to two optional listener interfaces. A long press starts a drag only when the click
 * listener approves it. onMeasure caps the height at mMaxHeight, onLayout rebuilds the rounded
 * clip path, and dispatchDraw clips children to that path. mIsWidgetPanelShowed is set by opening
 * and cleared by closing, so a second animated close is ignored. Closing removes the sheet from
 * its parent.
 */
package com.android.launcher3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.launcher3.widget.WidgetsFullSheet;
import com.android.launcher3.widget.WidgetsRecyclerView;
import com.color.support.util.ColorRoundRectUtil;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.pagepreview.PagePreviewDropTextView;
import com.oppo.launcher.pagepreview.PagePreviewListView;
import com.oppo.launcher.toggleBar.ToggleBarRootView;

public class ColorWidgetsFullSheet extends WidgetsFullSheet {
    private static final String TAG = "ColorWidgetsFullSheet";
    /**
     * Durations in milliseconds: 250 for the panel's exit fade and slide, 500 for the scrim fade
     * in either direction.
     */
    private static final int ANIMATION_TIME_250 = 250;
    private static final int ANIMATION_TIME_500 = 500;
    private static final float ALPHA_0 = 0.0f;
    /**
     * Scrim alpha when the panel is fully shown.
     */
    private static final float ALPHA_0_7 = 0.7f;

    private WidgetsRecyclerView mWidgetRecyclerView;

    /**
     * When false, no scrim is added or animated, and the outside-click callback cannot fire
     * through the scrim.
     */
    private boolean mIsColorScrimEnabled;
    private boolean mIsWidgetPanelShowed;
    /**
     * Downward distance in pixels that the list slides during the exit animation; progress 0.5
     * with a 100 px value gives 50 px.
     */
    private float mPanelExitAnimTranslateY;

    private OnClickWidgetListener mOnClickWidgetListener;
    private OnDragDropWidgetListener mOnDragDropWidgetListener;

    /**
     * Height cap from XML in pixels; 0, the default when the attribute is missing, disables the
     * cap in onMeasure.
     */
    private int mMaxHeight;
    private int mBoundRadius;
    private RectF mBoundRect = new RectF();
    /**
     * Rounded outline rebuilt in each onLayout from mBoundRect and mBoundRadius, and used as the
     * clip in dispatchDraw.
     */
    private Path mBoundPath = new Path();

    public ColorWidgetsFullSheet(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LauncherAppState apps = LauncherAppState.getInstance(context);
        // Replaces the adapter created by the superclass constructor, and passes this sheet as its
        // click and long-click handler.
        mAdapter = new ColorWidgetsListAdapter(context, LayoutInflater.from(context),
                apps.getWidgetCache(), apps.getIconCache(), this, this);
        mPanelExitAnimTranslateY = getResources().getDimensionPixelSize(
                R.dimen.widget_popup_list_exit_anim_translate_y);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.ColorWidgetsFullSheet);
        // Both dimensions default to 0 when the attribute is absent; the array is recycled right
        // after reading.
        mMaxHeight = styledAttrs.getDimensionPixelOffset(R.styleable.ColorWidgetsFullSheet_widgetSheetMaxHeight, 0);
        mBoundRadius = styledAttrs.getDimensionPixelOffset(R.styleable.ColorWidgetsFullSheet_widgetSheetBoundRadius, 0);
        styledAttrs.recycle();
    }

    public ColorWidgetsFullSheet(Context context,
            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Measures the sheet before it is laid out and returns the container's height, which callers
     * can use to size an entry animation. As a side effect, the container is shifted by
     * measuredHeight - mMaxHeight; with 800 measured and a 1000 cap it moves 200 px up.
     */
    public int getContentViewHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View parentView = (View) getParent();

        int width = 0;
        if (parentView != null) {
            width = parentView.getWidth();
        } else {
            DebugLog.d(TAG, "getContentViewHeight parentView is null, width = 0");
        }
        // Both an absent parent and a parent not yet laid out report width 0; the display width is
        // used instead.
        if (width <= 0) {
            width = dm.widthPixels;
        }
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST);
        // Goes through onMeasure, so the height cap applies to this measurement as well.
        measure(widthMeasureSpec, heightMeasureSpec);
        View contentLayout = findViewById(R.id.container);
        int measuredHeight = contentLayout.getMeasuredHeight();
        contentLayout.setTranslationY(measuredHeight - mMaxHeight);
        return measuredHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWidgetRecyclerView = findViewById(R.id.widgets_list_view);
        // Rows are separated by the spacing drawable defined below, with no gap after the last
        // row.
        mWidgetRecyclerView.addItemDecoration(new WidgetDividerItemDecoration(getContext()));
    }

    public WidgetsRecyclerView getWidgetsRecyclerView() {
        return mWidgetRecyclerView;
    }

    public void setOnDragDropWidgetListener(OnDragDropWidgetListener l) {
        mOnDragDropWidgetListener = l;
    }

    public void setOnClickWidgetListener(OnClickWidgetListener l) {
        mOnClickWidgetListener = l;
    }

    public void setColorScrimEnabled(boolean isEnabled) {
        mIsColorScrimEnabled = isEnabled;
    }

    /**
     * The immediate path adds the scrim and shows it at alpha 0.7; the animated path fades it in
     * from 0 over 500 ms. In both cases the sheet opens without animation.
     */
    public void openPanel(boolean isNeedAnim) {
        if (isNeedAnim) {
            startOpenAnim();
        } else {
            open(false);
            addScrimView();
            mIsWidgetPanelShowed = true;
            // addScrimView returns early when the scrim is disabled, so this check keeps a
            // detached scrim from being touched.
            if (mIsColorScrimEnabled) {
                mColorScrim.setAlpha(ALPHA_0_7);
                mColorScrim.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The immediate path skips the mIsWidgetPanelShowed check that startCloseAnim performs, so it
     * always removes the sheet.
     */
    public void closePanel(boolean isNeedAnim) {
        if (isNeedAnim) {
            startCloseAnim();
        } else {
            mIsWidgetPanelShowed = false;
            if (mIsColorScrimEnabled) {
                mColorScrim.setAlpha(0.0f);
                mColorScrim.setVisibility(INVISIBLE);
                removeScrimView();
            }
            removeWidgetPanel();
        }
    }

    private void startOpenAnim() {
        // The sheet itself opens without animation; only the scrim alpha is animated here.
        open(false);
        mIsWidgetPanelShowed = true;
        if (mIsColorScrimEnabled) {
            mColorScrim.setAlpha(0.0f);
            addScrimView();
            // Alpha starts at 0 and the scrim turns visible in onAnimationStart, so it never
            // flashes at a previous alpha.
            ValueAnimator va = ValueAnimator.ofFloat(ALPHA_0, ALPHA_0_7);
            va.setDuration(ANIMATION_TIME_500);
            va.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_2);
            va.addUpdateListener(animation -> {
                float alpha = (float) animation.getAnimatedValue();
                mColorScrim.setAlpha(alpha);
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mColorScrim.setVisibility(VISIBLE);
                }
            });
            va.start();
        }
    }

    private void addScrimView() {
        // Detaching first allows a re-add without an IllegalStateException from adding a view that
        // already has a parent. It also moves the scrim to the current parent.
        ViewGroup colorScrimParent = (ViewGroup) mColorScrim.getParent();
        if (colorScrimParent != null) {
            colorScrimParent.removeView(mColorScrim);
        }
        if (!mIsColorScrimEnabled) {
            return;
        }
        // The index defaults to one below the drag layer's current last child. If a
        // ToggleBarRootView is found among the grandparent's first count children, the scrim is
        // inserted just below it instead, so the toggle bar stays on top.
        ViewGroup parent = (ViewGroup) getParent().getParent();
        int index = mLauncher.getDragLayer().getChildCount() - 1;
        int count = mLauncher.getDragLayer().getChildCount();
        for (int i = 0; i < count; i++) {
            if (parent.getChildAt(i) instanceof ToggleBarRootView) {
                index = i;
                break;
            }
        }
        mColorScrim.setBackgroundColor(Color.BLACK);
        mColorScrim.setVisibility(INVISIBLE);
        mLauncher.getDragLayer().addView(mColorScrim, index);
        // The scrim covers the area outside the sheet, so any click on it is reported as a click
        // outside.
        mColorScrim.setOnClickListener(v -> {
            notifyOnClickOutside();
        });
    }

    private void startCloseAnim() {
        // Guards against closing twice, and against closing a panel that was never opened.
        if (!mIsWidgetPanelShowed) {
            return;
        }
        close(false);
        mIsWidgetPanelShowed = false;
        if (mIsColorScrimEnabled) {
            mColorScrim.setAlpha(ALPHA_0_7);
            ValueAnimator va = ValueAnimator.ofFloat(ALPHA_0_7, ALPHA_0);
            va.setDuration(ANIMATION_TIME_500);
            va.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_2);
            va.addUpdateListener(animation -> {
                float alpha = (float) animation.getAnimatedValue();
                mColorScrim.setAlpha(alpha);
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mColorScrim.setVisibility(INVISIBLE);
                    removeScrimView();
                }
            });
            va.start();
        }
        // Translate panel and fade out the children.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.setDuration(ANIMATION_TIME_250);
        alphaAnim.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_3);
        alphaAnim.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            float alpha = 1.0f - progress;
            dispatchChildrenAlpha(this, alpha);
            mWidgetRecyclerView.setTranslationY(mPanelExitAnimTranslateY * progress);
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeWidgetPanel();
            }
        });
        alphaAnim.start();
    }

    /**
     * Sets alpha only on visible leaf views, walking into visible child groups. Hidden views and
     * their subtrees are skipped, and the groups keep their own alpha, so the fade does not
     * compound through nested groups.
     */
    private void dispatchChildrenAlpha(ViewGroup viewGroup, float alpha) {
        if (viewGroup.getVisibility() != VISIBLE) {
            return;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child instanceof ViewGroup) {
                dispatchChildrenAlpha((ViewGroup) child, alpha);
            } else {
                child.setAlpha(alpha);
            }
        }
    }

    private void removeScrimView() {
        ViewGroup parent = (ViewGroup) mColorScrim.getParent();
        if (parent != null) {
            parent.removeView(mColorScrim);
        }
        // Dropping the listener stops a detached scrim from still reporting outside clicks.
        mColorScrim.setOnClickListener(null);
    }

    private void removeWidgetPanel() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
    }

    @Override
    public void setInsets(Rect insets) { }

    @Override
    protected void setTranslationShift(float translationShift) { }

    @Override
    public void onClick(View v) {
        // The row's tag must be a PendingAddWidgetInfo, or the cast throws ClassCastException.
        notifyOnClickWidget((PendingAddWidgetInfo) v.getTag());
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a click listener the result is false, so no drag starts. The base long-click
        // runs only after the listener approves, and the drag-start callback fires only if that
        // also succeeds.
        boolean result = notifyOnLongClickWidget((PendingAddWidgetInfo) v.getTag());
        if (result) {
            result = super.onLongClick(v);
        }
        if (result) {
            notifyOnDragWidgetStart();
        }
        return result;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // Dropping on the page preview's drop text view counts as a cancel. Dropping on the
        // preview list passes the screen id from the drag info. Any other target is reported as a
        // desktop drop with its success flag.
        if (target instanceof PagePreviewDropTextView) {
            notifyOnDragWidgetCancel();
        } else if (target instanceof PagePreviewListView) {
            notifyOnDropWidgetToPagePreview(d.dragInfo.screenId,
                    (PendingAddWidgetInfo) d.dragInfo);
        } else {
            notifyOnDropWidgetToDesktop(success);
        }
    }

    @Override
    public void onWidgetsBound() {
        super.onWidgetsBound();
        // Refreshes this sheet's own adapter, which replaced the superclass's in the constructor.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Children are clipped to the rounded outline; before the first layout the path is empty.
        canvas.clipPath(mBoundPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size is capped and the mode is kept; for example, AT_MOST 2000 with a 1200 cap
        // becomes AT_MOST 1200.
        if (mMaxHeight > 0 && heightSize > mMaxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content is measured again against the capped spec, and the sheet then takes the full
        // spec size, whatever the content measured.
        measureChildWithMargins(mContent,
                widthMeasureSpec, 0, heightMeasureSpec, 0);
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mBoundRect.setEmpty();
        mBoundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mBoundPath.reset();
        // The outline covers the full measured bounds from (0,0), with corners of mBoundRadius
        // pixels.
        mBoundPath.set(ColorRoundRectUtil.getInstance()
                .getPath(mBoundRect, mBoundRadius));
    }

    /**
     * Implemented by the host to react to taps outside the sheet, taps on a widget row, and long
     * presses that may start a drag.
     */
    public interface OnClickWidgetListener {
        void onClickOutside();
        void onClickWidget(PendingAddWidgetInfo widgetInfo);
        boolean onLongClickWidget(PendingAddWidgetInfo widgetInfo);
    }

    private void notifyOnClickOutside() {
        if (mOnClickWidgetListener != null) {
            mOnClickWidgetListener.onClickOutside();
        }
    }

    private void notifyOnClickWidget(PendingAddWidgetInfo widgetInfo) {
        if (mOnClickWidgetListener != null) {
            mOnClickWidgetListener.onClickWidget(widgetInfo);
        }
    }

    private boolean notifyOnLongClickWidget(PendingAddWidgetInfo widgetInfo) {
        boolean result = false;
        if (mOnClickWidgetListener != null) {
            result = mOnClickWidgetListener.onLongClickWidget(widgetInfo);
        }
        return result;
    }

    /**
     * Reports the drag lifecycle started by an approved long press, and where the widget was
     * dropped.
     */
    public interface OnDragDropWidgetListener {
        void onDragWidgetStart();
        void onDragWidgetCancel();
        void onDropWidgetToDesktop(boolean success);
        void onDropWidgetToPagePreview(int screenId, PendingAddWidgetInfo widgetInfo);
    }

    private void notifyOnDragWidgetStart() {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDragWidgetStart();
        }
    }

    private void notifyOnDragWidgetCancel() {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDragWidgetCancel();
        }
    }

    private void notifyOnDropWidgetToDesktop(boolean success) {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDropWidgetToDesktop(success);
        }
    }

    private void notifyOnDropWidgetToPagePreview(int screenId,
            PendingAddWidgetInfo widgetInfo) {
        if (mOnDragDropWidgetListener != null) {
            mOnDragDropWidgetListener.onDropWidgetToPagePreview(screenId, widgetInfo);
        }
    }

    /**
     * Transparent divider between the widget list items, without one after the last item.
     */
    private static class WidgetDividerItemDecoration extends DividerItemDecoration {

        private WidgetDividerItemDecoration(Context context) {
            super(context, DividerItemDecoration.VERTICAL);
            // The divider's thickness comes from getIntrinsicHeight, read from resources each time
            // it is asked for.
            setDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicHeight() {
                    return context.getResources()
                            .getDimensionPixelSize(R.dimen.widget_popup_list_divider_height);
                }
            });
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Skip the last divider.
            if (position >= state.getItemCount() - 1) {
                outRect.setEmpty();
                return;
            }
            super.getItemOffsets(outRect, view, parent, state);
        }

    }

}

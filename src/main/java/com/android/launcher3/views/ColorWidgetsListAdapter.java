/*
 * Plays a staggered slide-up and fade-in on the first rows the widgets list shows.
 * onBindViewHolder hides a row that is still eligible, and onViewAttachedToWindow then tags it,
 * makes it visible and animates its title and scroll container. mAnimatedIndex is shared by all
 * rows and grows by one per animated view. It sets each view's start delay and stops new rows from
 * animating once it reaches MAX_ANIMATED_INDEX.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.WidgetPreviewLoader;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.widget.WidgetsListAdapter;
import com.android.launcher3.widget.WidgetsRowViewHolder;
import com.oppo.launcher.animation.AnimationConstant;

@SuppressWarnings("all")
public class ColorWidgetsListAdapter extends WidgetsListAdapter {
    /**
     * Compared against mAnimatedIndex, which grows by two per animated row (title plus container),
     * so rows animate only while it is 0 or 2. That means the first two attached rows.
     */
    private static final int MAX_ANIMATED_INDEX = 4;
    /**
     * Delay step in milliseconds per animated view: the first row's title and container start at 0
     * and 50 ms, and the second row's at 100 and 150 ms.
     */
    private static final int ITEM_ANIM_START_OFFSET = 50;
    private static final int ITEM_ANIM_TRANSLATE_DURATION = 500;
    private int mAnimatedIndex = 0;
    /**
     * Pixel distance each animated view starts below its resting translation, read once from
     * resources in the constructor.
     */
    private float mAnimTranslateDeltaY;

    public ColorWidgetsListAdapter(Context context, LayoutInflater layoutInflater,
                                   WidgetPreviewLoader widgetPreviewLoader,
                                   IconCache iconCache, View.OnClickListener onClickListener,
                                   View.OnLongClickListener onLongClickListener) {
        super(context, layoutInflater, widgetPreviewLoader, iconCache, onClickListener,
                onLongClickListener);
        mAnimTranslateDeltaY = context.getResources()
                .getDimensionPixelSize(R.dimen.toggle_bar_widget_item_anim_translate_y);
    }

    @Override
    public void onBindViewHolder(WidgetsRowViewHolder holder, int pos) {
        super.onBindViewHolder(holder, pos);
        // A row that will animate is bound invisible so it does not appear at rest before its
        // attach-time animation starts.
        boolean shouldShowEntryAnimation = shouldShowEntryAnimation(holder);
        holder.itemView.setVisibility(shouldShowEntryAnimation ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A row qualifies while the cap is not reached and its itemView has no tag. The tag set on
     * attach keeps a recycled view from animating a second time.
     */
    private boolean shouldShowEntryAnimation(WidgetsRowViewHolder holder) {
        return mAnimatedIndex < MAX_ANIMATED_INDEX
                && holder.itemView.getTag() == null;
    }

    @Override
    public void onViewAttachedToWindow(WidgetsRowViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        boolean shouldShowEntryAnimation = shouldShowEntryAnimation(holder);
        if (shouldShowEntryAnimation) {
            // Any non-null tag marks the view as already animated for later binds and attaches.
            holder.itemView.setTag(Boolean.valueOf(true));
            // The row bound hidden shows now; its title and container fade in from alpha 0.
            holder.itemView.setVisibility(View.VISIBLE);
            BubbleTextView title = holder.title;
            View textContainer = holder.itemView.findViewById(R.id.widgets_scroll_container);
            startEntryAnimation(title);
            startEntryAnimation(textContainer);
        }
    }

    /**
     * Offsets v downward by mAnimTranslateDeltaY and sets it fully transparent. It then animates
     * translation back and alpha from 0 to 1 over 500 ms, both with the delay taken from the
     * current mAnimatedIndex.
     */
    private void startEntryAnimation(View v) {
        long startDelay = (long) (mAnimatedIndex * ITEM_ANIM_START_OFFSET);
        float deltaY = mAnimTranslateDeltaY;
        // The existing translation is captured before offsetting, so the view returns to where it
        // was rather than to zero.
        float mTranslationY = v.getTranslationY();
        v.setTranslationY(deltaY + mTranslationY);
        ViewCompat.animate(v).translationY(mTranslationY).setStartDelay(startDelay)
                .setDuration(ITEM_ANIM_TRANSLATE_DURATION)
                .setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        v.setAlpha(0);
        ViewCompat.animate(v).alpha(1.0f).setStartDelay(startDelay)
                .setDuration(ITEM_ANIM_TRANSLATE_DURATION)
                .setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        // Advanced only after both animations read the delay, so the next view, such as this row's
        // container after its title, starts 50 ms later.
        mAnimatedIndex = mAnimatedIndex + 1;
    }
}

package com.coloros.quickstep.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.quickstep.util.RecentsOrientedState;
import com.android.quickstep.views.RecentsView;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.oppo.launcher.R;

/**
 * The panel below the tasks in recents: the memory that is free (when the lock settings' switch
 * shows it) and the clear all button, which reads "deep clear" when a deep clear needs no choice.
 * It fades in and out with recents and turns with the tasks.
 */
public class ColorClearAllPanelView extends LinearLayout {
    private static final long SHOW_DURATION = 150;
    private static final float BYTES_PER_GB = 1024f * 1024f * 1024f;

    public static final FloatProperty<ColorClearAllPanelView> VISIBILITY_ALPHA =
            new FloatProperty<ColorClearAllPanelView>("visibilityAlpha") {
                @Override
                public void setValue(ColorClearAllPanelView view, float alpha) {
                    view.setVisibilityAlpha(alpha);
                }

                @Override
                public Float get(ColorClearAllPanelView view) {
                    return view.mVisibilityAlpha;
                }
            };

    private TextView mMemInfo;
    private TextView mClearAllButton;
    private float mVisibilityAlpha = 1f;
    private Animator mShowAnimator;

    public ColorClearAllPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMemInfo = findViewById(R.id.meminfo);
        mClearAllButton = findViewById(R.id.clear_all);
    }

    public void setOnClearAllClickListener(OnClickListener listener) {
        mClearAllButton.setOnClickListener(listener);
    }

    /** Shows the free and the total memory, or nothing when the switch is off. */
    public void updateMeminfo() {
        MemoryInfoManager manager = MemoryInfoManager.getInstance(getContext());
        if (manager.getMemoDisplaySwitch() != 1) {
            mMemInfo.setVisibility(GONE);
            return;
        }
        ActivityManager.MemoryInfo info = manager.getMemoryInfo();
        float expand = manager.getExpandMemory() * 1024f * 1024f;
        mMemInfo.setText(getResources().getString(R.string.recents_meminfo,
                info.availMem / BYTES_PER_GB, (info.totalMem + expand) / BYTES_PER_GB));
        mMemInfo.setVisibility(VISIBLE);
    }

    /** The button reads "deep clear" when a clear stops every background app at once. */
    public void setShouldDeepClearOneKey(boolean oneKey) {
        mClearAllButton.setText(oneKey ? R.string.recents_deep_clear_all : R.string.recents_clear_all);
    }

    /** Shows or hides the panel, fading when animated. */
    public void show(boolean animate, boolean visible) {
        if (mShowAnimator != null) {
            mShowAnimator.cancel();
            mShowAnimator = null;
        }
        float alpha = visible ? 1f : 0f;
        if (animate) {
            mShowAnimator = ObjectAnimator.ofFloat(this, VISIBILITY_ALPHA, alpha)
                    .setDuration(SHOW_DURATION);
            mShowAnimator.start();
        } else {
            setVisibilityAlpha(alpha);
        }
    }

    /** Puts the panel in the given state at once, unless a fade is on its way there. */
    public void correctVisibility(boolean visible) {
        if (mShowAnimator == null || !mShowAnimator.isRunning()) {
            setVisibilityAlpha(visible ? 1f : 0f);
        }
    }

    public void setVisibilityAlpha(float alpha) {
        mVisibilityAlpha = alpha;
        setAlpha(alpha);
        setVisibility(alpha > 0 ? VISIBLE : INVISIBLE);
    }

    /** Follows recents' scroll: the panel turns with the tasks. */
    public void onPageScroll(RecentsView.ScrollState scrollState,
            RecentsOrientedState orientedState) {
        setRotation(orientedState.getOrientationHandler().getDegreesRotated());
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /** The clear all button, e.g. for a test's tap. */
    public View getClearAllButton() {
        return mClearAllButton;
    }
}

/*
 * A divider row for the floating header that appears only when tabs are shown and the launcher
 * mode manager reports that indicated apps are enabled for drawer mode. setup resolves both
 * conditions into one flag and sets visibility from it. That flag then gates the fade animation
 * and the scroll handling. Like a plain decoration row, it reports no content. Its expected height
 * is zero while GONE and otherwise its measured height plus vertical padding.
 */
package com.android.launcher3.appprediction;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.allapps.FloatingHeaderRow;
import com.android.launcher3.allapps.FloatingHeaderView;
import com.android.launcher3.anim.PropertySetter;
import com.oppo.launcher.LauncherModeManager;

public class AerPredictionDividerView extends RelativeLayout
        implements FloatingHeaderRow {
    private static final float FLOAT_0 = 0f;
    private static final float FLOAT_1 = 1f;
    /**
     * False until setup finds both tabs shown and the mode enabled; while false, the view keeps
     * the visibility setup gave it.
     */
    private boolean mPredictionsEnabled = false;

    public AerPredictionDividerView(Context context) {
        this(context, null);
    }

    public AerPredictionDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AerPredictionDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setup(FloatingHeaderView parent, FloatingHeaderRow[] rows, boolean tabsHidden) {
        // Hidden tabs skip the mode lookup, and both the hidden-tabs case and the disabled-mode
        // case fall through to GONE.
        if (tabsHidden) {
            mPredictionsEnabled = false;
        } else {
            mPredictionsEnabled = LauncherModeManager.getInstance()
                    .isShowIndicatedAppForDrawerMode();
            if (mPredictionsEnabled) {
                // Returns early, so the GONE below is reached only when predictions are off.
                setVisibility(View.VISIBLE);
                return;
            }
        }
        setVisibility(View.GONE);
    }

    @Override
    public void setInsets(Rect insets, DeviceProfile grid) {
    }

    @Override
    public Class<? extends FloatingHeaderRow> getTypeClass() {
        return AerPredictionDividerView.class;
    }

    @Override
    public boolean hasVisibleContent() {
        return false;
    }

    @Override
    public int getExpectedHeight() {
        if (getVisibility() == View.GONE) {
            return 0;
        }
        // Example: a measured height of 3 with 6 padding on top and 6 on the bottom gives 15.
        return getMeasuredHeight() + getPaddingBottom() + getPaddingTop();
    }

    @Override
    public boolean shouldDraw() {
        // This checks visibility alone. After setup it matches the flag, since setup makes the
        // view GONE whenever the flag is false.
        return getVisibility() != View.GONE;
    }

    @Override
    public void setContentVisibility(boolean hasTabsHidden, boolean visible,
                                     PropertySetter setter, Interpolator fadeInterpolator,
                                     Interpolator translationInterpolator) {
        if (mPredictionsEnabled) {
            // Fades between fully opaque and fully transparent using the fade interpolator.
            setter.setFloat(this, LauncherAnimUtils.VIEW_ALPHA, visible ? FLOAT_1 : FLOAT_0, fadeInterpolator);
        }
    }

    @Override
    public void setVerticalScroll(int scroll, boolean isScrolledOut) {
        // Guarded so that scrolling cannot bring a GONE divider back to VISIBLE.
        if (mPredictionsEnabled) {
            setTranslationY(scroll);
            // Becomes INVISIBLE rather than GONE once scrolled out, so getExpectedHeight still
            // counts its height.
            setVisibility(isScrolledOut ? View.INVISIBLE : View.VISIBLE);
        }
    }
}

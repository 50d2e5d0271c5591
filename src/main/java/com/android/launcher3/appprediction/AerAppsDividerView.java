/*
 * A divider row for the floating header whose visibility follows whether tabs are shown. setup
 * stores the tabs-hidden flag and sets visibility from it. That stored flag then gates the alpha
 * animation and the scroll handling, so those calls do nothing until setup has reported visible
 * tabs. The row reports no content of its own, but while not GONE it adds its measured height plus
 * vertical padding to the header.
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

public class AerAppsDividerView extends RelativeLayout
        implements FloatingHeaderRow {
    /**
     * Starts true so scroll and alpha updates are ignored until setup reports visible tabs.
     */
    private boolean mTabsHidden = true;

    public AerAppsDividerView(Context context) {
        this(context, null);
    }

    public AerAppsDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AerAppsDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setup(FloatingHeaderView parent, FloatingHeaderRow[] rows, boolean tabsHidden) {
        mTabsHidden = tabsHidden;
        // GONE rather than INVISIBLE, so getExpectedHeight returns 0 and the divider takes no
        // header space.
        setVisibility(tabsHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setInsets(Rect insets, DeviceProfile grid) {
    }

    @Override
    public Class<? extends FloatingHeaderRow> getTypeClass() {
        return AerAppsDividerView.class;
    }

    @Override
    public boolean hasVisibleContent() {
        // The divider is decoration, so it never counts as visible header content.
        return false;
    }

    @Override
    public int getExpectedHeight() {
        if (getVisibility() == View.GONE) {
            return 0;
        }
        // Example: a measured height of 2 with 4 padding on top and 4 on the bottom gives 10.
        return getMeasuredHeight() + getPaddingBottom() + getPaddingTop();
    }

    @Override
    public boolean shouldDraw() {
        // An INVISIBLE divider that has been scrolled out still passes this check, because only
        // GONE fails it.
        return !mTabsHidden && getVisibility() != View.GONE;
    }

    @Override
    public void setContentVisibility(boolean hasTabsHidden, boolean visible,
            PropertySetter setter, Interpolator fadeInterpolator,
            Interpolator translationInterpolator) {
        if (!mTabsHidden) {
            setter.setFloat(this, LauncherAnimUtils.VIEW_ALPHA, visible ? 1 : 0, translationInterpolator);
        }
    }

    @Override
    public void setVerticalScroll(int scroll, boolean isScrolledOut) {
        // Guarded so that scrolling cannot switch a divider hidden by setup from GONE back to
        // VISIBLE.
        if (!mTabsHidden) {
            setTranslationY(scroll);
            setVisibility(isScrolledOut ? View.INVISIBLE : View.VISIBLE);
        }
    }
}

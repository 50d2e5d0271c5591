/*
 * Hosts a two-page pager whose pages, videos and buttons come from MultiFingerPageAdapter, and
 * shows it only in the NORMAL launcher state. Two indicator images mark which page is current. The
 * first page's button moves the pager to page 1. The second page's button finishes the guide and
 * turns off its preference. Each page selection makes the adapter play that page's video and pause
 * the other, and setInsets lifts the indicators above the bottom inset.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.LauncherState;
import com.oplus.widget.OplusViewPager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

public class MultiFingerGuidePage extends AbsGuideView implements MultiFingerPageAdapter.OnButtonClickListener {
    private static final String TAG = "MultiFingerGuidePage";

    private MultiFingerPageAdapter mPageAdapter;
    private OplusViewPager mViewPager;

    private ImageView mLeftIndicator;
    private ImageView mRightIndicator;

    public MultiFingerGuidePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiFingerGuidePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The adapter and its listener are set up in the constructor, so they exist before
        // initViews attaches them to the pager.
        mPageAdapter = new MultiFingerPageAdapter(context);
        mPageAdapter.setOnButtonClickListener(this);
    }

    @Override
    protected void initViews() {
        mLeftIndicator = findViewById(R.id.left_indicator);
        mRightIndicator = findViewById(R.id.right_indicator);
        // The indicators are set for page 0 before the pager is configured, to match
        // setCurrentItem(0) below.
        updatePageInfo(0);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(0);
        // playVideo skips any page whose VideoView has not been created yet; the first page also
        // starts itself 200 ms after it is instantiated.
        mPageAdapter.playVideo(0);
        mViewPager.setOnPageChangeListener(new OplusViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPageAdapter.onPageSelected(position);
                updatePageInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only positions 0 and 1 change the indicators; any other position leaves them as they are.
     */
    private void updatePageInfo(int position) {
        if (position == 0) {
            mLeftIndicator.setBackgroundResource(R.drawable.guide_page_indicator_focused);
            mRightIndicator.setBackgroundResource(R.drawable.guide_page_indicator_normal);
        } else if (1 == position) {
            mLeftIndicator.setBackgroundResource(R.drawable.guide_page_indicator_normal);
            mRightIndicator.setBackgroundResource(R.drawable.guide_page_indicator_focused);
        }
    }

    @Override
    public void release() {
        if (mPageAdapter != null) {
            mPageAdapter.release();
        }
    }

    @Override
    public boolean showInState(LauncherState state) {
        return state == LauncherState.NORMAL;
    }

    @Override
    public void finishGuide(String reason) {
        // Only an explicit OK or close stores false, so the guide can appear again after it ends
        // for other reasons.
        if ("click_ok_or_x".equals(reason)) {
            GuidePrefUtils.setShowMultiFingerOperationGuide(getContext(), false);
        }
        super.finishGuide(reason);
    }

    @Override
    public void onButtonClick(boolean isOk) {
        DebugLog.d(TAG, "onButtonClick: isOk: " + isOk);
        if (isOk) {
            finishGuide("click_ok_or_x");
        } else {
            if (mPageAdapter != null && mViewPager != null) {
                mViewPager.setCurrentItem(1);
                mPageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setInsets(Rect rect) {
        setIndicatorViewPosition(rect);
    }

    /**
     * The bottom margin is the inset plus a dimension, for example rect.bottom 48 plus 24 gives 72
     * px. The cast needs indicator_container to sit inside a LinearLayout.
     */
    private void setIndicatorViewPosition(Rect rect) {
        View indicatorContainer = findViewById(R.id.indicator_container);

        Resources res = getContext().getResources();
        int indicatorContainerMarginBottom = res.getDimensionPixelOffset(
                R.dimen.guide_indicator_container_margin_bottom);
        int indicatorContainerMarginBottomWithRect = rect.bottom + indicatorContainerMarginBottom;

        LinearLayout.LayoutParams indicatorContainerParams =
                (LinearLayout.LayoutParams) indicatorContainer.getLayoutParams();

        indicatorContainerParams.setMargins(0, 0, 0, indicatorContainerMarginBottomWithRect);
        indicatorContainer.setLayoutParams(indicatorContainerParams);
    }
}

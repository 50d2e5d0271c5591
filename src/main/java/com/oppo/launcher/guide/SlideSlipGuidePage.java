/*
 * Hosts a gesture guide. It picks one of two page adapters by type and wires the pager, indicator
 * dots and close view to children already inflated inside it, then reports completion through
 * GestureGuideListener. initViews must run after those children exist, because every step looks
 * them up by id, and the adapter is created first because the indicator and pager steps read it.
 * The shared action button moves one page forward or, on the last page, finishes. The close view
 * finishes from any page but is hidden on the last one. Pause, resume and release pass straight to
 * the adapter.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oplus.screenshot.OplusLongshotUnsupported;
import com.oplus.widget.OplusViewPager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

public class SlideSlipGuidePage extends LinearLayout implements OplusLongshotUnsupported {
    private static final String TAG = "SlidSlipGuidePage";

    public static final int TYPE_SLIDE_SLIP = 0;
    public static final int TYPE_SLIDE_UP = 1;

    private View mCloseView;

    public interface GestureGuideListener {
        void onGestureGuideFinished();
    }

    private ImageView[] mIndicators;

    private BaseSlideGuideAdapter mSlideGuideAdapter;

    private OplusViewPager mViewPager;

    private GestureGuideListener mGestureGuideListener;

    public SlideSlipGuidePage(Context context) {
        super(context, null);
    }

    public SlideSlipGuidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSlipGuidePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Order matters: initIndicators and initViewPage both dereference the adapter that initAdapter
     * creates.
     */
    public void initViews(int type) {
        initAdapter(type);
        initIndicators();
        initViewPage();
        initBtn();
    }

    public void setGestureGuideFinishListener(GestureGuideListener listener) {
        mGestureGuideListener = listener;
    }

    private void initAdapter(int type) {
        // Any type other than TYPE_SLIDE_SLIP, including TYPE_SLIDE_UP, gets the slide-up adapter.
        if (type == TYPE_SLIDE_SLIP) {
            mSlideGuideAdapter = new SlideSlipGuideAdapter(getContext());
        } else {
            mSlideGuideAdapter = new SlideUpGuideAdapter(getContext());
        }
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DebugLog.debug(TAG, "initBtn mActionOkBtn onClick");
                int currentPosition = mViewPager.getCurrentItem();
                // With a three-page adapter, a tap on page 2 calls the finish listener, while a
                // tap on page 0 moves to page 1.
                if (currentPosition == mSlideGuideAdapter.getCount() - 1) {
                    if (mGestureGuideListener != null) {
                        mGestureGuideListener.onGestureGuideFinished();
                    }
                } else {
                    mViewPager.setCurrentItem(++currentPosition);
                }
            }
        };
        mSlideGuideAdapter.setButtonListener(listener);
    }

    private void initBtn() {
        mCloseView = findViewById(R.id.close_text);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.debug(TAG, "initBtn close btn onClick");
                if (mGestureGuideListener != null) {
                    mGestureGuideListener.onGestureGuideFinished();
                }
            }
        });
    }

    private void initViewPage() {
        mViewPager = (OplusViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSlideGuideAdapter);
        OplusViewPager.OnPageChangeListener listener = new OplusViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                mSlideGuideAdapter.onPageSelected(position);
                // INVISIBLE rather than GONE keeps the close view's space, so the surrounding
                // layout does not reflow on the last page.
                mCloseView.setVisibility((position == mSlideGuideAdapter.getCount() - 1) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        mViewPager.setOnPageChangeListener(listener);
        // Jumps to the first page without a scroll animation.
        mViewPager.setCurrentItem(0, false);
    }

    private void initIndicators() {
        // One dot per page. The first three ids are looked up unconditionally, so the layout needs
        // indicator1 to indicator3 and the adapter at least three pages.
        mIndicators = new ImageView[mSlideGuideAdapter.getCount()];
        mIndicators[0] = (ImageView) findViewById(R.id.indicator1);
        mIndicators[1] = (ImageView) findViewById(R.id.indicator2);
        mIndicators[2] = (ImageView) findViewById(R.id.indicator3);
        // Only a four-page adapter uses indicator4; otherwise it is set GONE and left out of the
        // array.
        if (mSlideGuideAdapter.getCount() == SlideSlipGuideAdapter.SLID_SLIP_SIZE) {
            mIndicators[3] = (ImageView) findViewById(R.id.indicator4);
            mIndicators[3].setVisibility(View.VISIBLE);
        } else {
            View view = findViewById(R.id.indicator4);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Focuses dot i and resets all the others, so i must be below the adapter's page count.
     */
    private void updateIndicator(int i) {
        for (int j = 0; j < mSlideGuideAdapter.getCount(); j++) {
            if (i == j) {
                mIndicators[j]
                        .setImageResource(R.drawable.guide_page_indicator_focused);
            } else {
                mIndicators[j].setImageResource(R.drawable.guide_page_indicator_normal);
            }
        }
    }

    public void release() {
        mSlideGuideAdapter.onRelease();
    }

    /**
     * Restarts the animation of whichever page the pager currently shows.
     */
    public void onResume() {
        mSlideGuideAdapter.onResume(mViewPager.getCurrentItem());
    }

    public void onPause() {
        mSlideGuideAdapter.onPause();
    }

    @Override
    public boolean isLongshotUnsupported() {
        return true;
    }
}

/*
 * Supplies the four pages of a gesture guide to a pager. Each page is one layout with a frame
 * animation, a title, an explanation and an action button. The first time a position is built, its
 * animation is loaded on a pool thread, cached per position, then attached and started through a
 * Handler; later builds reuse the cached animation. The page-selected, pause, resume and release
 * callbacks walk the same cache: a page change starts the chosen page's animation and stops the
 * others, and pause or release stops every loaded one.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.pool.ThreadPoolManager;

public class SlideSlipGuideAdapter extends BaseSlideGuideAdapter {
    private static final String TAG = "SlideSlipGuideAdapter";

    /**
     * Page count. SlideSlipGuidePage also reads it and shows a fourth indicator only when an
     * adapter reports exactly this many pages.
     */
    public static final int SLID_SLIP_SIZE = 4;

    /**
     * Indexed by page position, so it needs SLID_SLIP_SIZE entries, and each resource must load as
     * an AnimationDrawable because the loader casts it.
     */
    private int[] mGuideDrawables = {
            R.drawable.slid_back,
            R.drawable.return_to_desktop,
            R.drawable.multi_tasks,
            R.drawable.app_switch
    };

    /**
     * Every slot starts null and is filled by the pool thread on the first build of that position;
     * each loop below skips null slots.
     */
    private AnimationDrawable[] mAnimationDrawables = new AnimationDrawable[SLID_SLIP_SIZE];

    /**
     * Created with no looper argument, so posted work runs on the thread that built the adapter.
     */
    private Handler mHandler;

    private String[] mGuideExplain;

    private String[] mGuideTitle;

    public SlideSlipGuideAdapter(Context context) {
        super(context);
        Resources res = context.getResources();
        // Titles and explanations are matched to pages by index; a shorter array leaves later
        // pages with the layout's own text.
        mGuideExplain = res.getStringArray(R.array.slidslip_desc_res);
        mGuideTitle = res.getStringArray(R.array.slidslip_title_res);
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        return SLID_SLIP_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        long startTime = System.currentTimeMillis();
        DebugLog.debug(TAG, "instantiateItem start position = " + position);
        View itemView = mInflater.inflate(R.layout.guide_slidslip_one_page,
                container, false);
        final ImageView guideImage = (ImageView) itemView.findViewById(R.id.page_guide_view);
        Button actionOkBtn = (Button) itemView.findViewById(R.id.action_ok);
        updateBtton(actionOkBtn, position);
        final TextView title = (TextView) itemView.findViewById(R.id.page_title);
        final TextView explain = (TextView) itemView.findViewById(R.id.page_guide_explain);
        // A cache hit attaches and starts the animation at once; a miss returns the page
        // immediately and sets the image later.
        AnimationDrawable drawable = mAnimationDrawables[position];
        if (drawable == null) {
            // Load the animation off the main thread, then apply it on the UI thread.
            ThreadPoolManager.getInstance().start(new Runnable() {

                @Override
                public void run() {
                    final AnimationDrawable drawable = (AnimationDrawable) mContext.getResources().getDrawable(mGuideDrawables[position]);
                    // Cached before posting so a later build or page change at this position finds
                    // it without reloading.
                    mAnimationDrawables[position] = drawable;
                    // The image view is updated through the Handler rather than from the pool
                    // thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            guideImage.setBackgroundDrawable(drawable);
                            if (!drawable.isRunning()) {
                                drawable.start();
                            }
                            DebugLog.debug(TAG, "instantiateItem end set  position = "
                                    + position);
                        }
                    });
                }
            });
        } else {
            guideImage.setBackgroundDrawable(drawable);
            if (!drawable.isRunning()) {
                drawable.start();
            }
        }
        if (mGuideTitle != null && position < mGuideTitle.length) {
            title.setText(mGuideTitle[position]);
        }
        if (mGuideExplain != null && position < mGuideExplain.length) {
            explain.setText(mGuideExplain[position]);
        }
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem removes that same object.
        container.addView(itemView);
        DebugLog.debug(TAG, "instantiateItem end use position = " + position + "time = "
                + (System.currentTimeMillis() - startTime));
        return itemView;
    }

    @Override
    public void onPageSelected(int position) {
        // For example, selecting position 2 starts slot 2 if it is idle and stops whichever of
        // slots 0, 1 and 3 are running; slots not yet loaded are left alone.
        for (int i = 0; i < SLID_SLIP_SIZE; i++) {
            AnimationDrawable drawable = mAnimationDrawables[i];
            if (drawable == null) {
                continue;
            }
            if (position == i) {
                if (!drawable.isRunning()) {
                    drawable.start();
                }
            } else {
                if (drawable.isRunning()) {
                    drawable.stop();
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed and the cached animation stays, so rebuilding this position
        // later takes the synchronous branch.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < SLID_SLIP_SIZE; i++) {
            AnimationDrawable drawable = mAnimationDrawables[i];
            if (drawable == null) {
                continue;
            }
            drawable.stop();
        }
    }

    @Override
    public void onResume(int currentPosition) {
        // currentPosition must lie in 0 to SLID_SLIP_SIZE - 1; an unloaded slot means there is
        // nothing to resume.
        AnimationDrawable drawable = mAnimationDrawables[currentPosition];
        if (drawable == null) {
            return;
        }
        drawable.start();
    }

    @Override
    public void onRelease() {
        for (int i = 0; i < SLID_SLIP_SIZE; i++) {
            AnimationDrawable drawable = mAnimationDrawables[i];
            if (drawable == null) {
                continue;
            }
            drawable.stop();
        }
    }
}

/*
 * Inflates the slide gesture guide in a plain activity, lays it out at 1080 by 1920 and taps
 * action_ok page by page. Each tap before the last page advances the ViewPager by one, leaves the
 * finish listener uncalled and keeps close_text invisible. The tap on the last page calls the
 * listener exactly once.
 */
package com.oppo.launcher.guide;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideSlipGuidePageTest {

    @Test
    public void theGestureGuideStepsThroughItsPagesAndTheLastOneFinishesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the slide gesture helper makes it.
        SlideSlipGuidePage guide = (SlideSlipGuidePage) LayoutInflater.from(activity).inflate(
                R.layout.guide_page_slidslip_operation, null, false);
        guide.initViews(SlideSlipGuidePage.TYPE_SLIDE_SLIP);
        // A one-element array lets the lambda count calls, since a lambda can't assign a local
        // variable.
        int[] finished = {0};
        guide.setGestureGuideFinishListener(() -> finished[0]++);
        activity.setContentView(guide);
        // Measured and laid out by hand so the ViewPager has page views before getChildAt is used.
        guide.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        guide.layout(0, 0, 1080, 1920);
        ViewPager pager = guide.findViewById(R.id.view_pager);

        // With SLID_SLIP_SIZE pages the loop taps SLID_SLIP_SIZE - 1 times. For example, 3 pages
        // give taps on pages 0 and 1, leaving the pager on page 2.
        for (int page = 0; page < SlideSlipGuideAdapter.SLID_SLIP_SIZE - 1; page++) {
            TextView next = pager.getChildAt(0).findViewById(R.id.action_ok);
            next.performClick();
            assertEquals(page + 1, pager.getCurrentItem());
        }
        assertEquals(0, finished[0]);
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.close_text).getVisibility());

        pager.getChildAt(0).findViewById(R.id.action_ok).performClick();
        assertEquals(1, finished[0]);
    }
}

/*
 * Supplies the three pages of a slide-up gesture guide. Each page shows a static image, one text
 * from a string array and the shared action button, with no animation cache or lifecycle handling
 * of its own.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.launcher.R;

public class SlideUpGuideAdapter extends BaseSlideGuideAdapter {

    private static final String TAG = "SlideUpGuideAdapter";

    private static final int SLID_UP_SIZE = 3;

    private String[] mGuideExplain;

    public SlideUpGuideAdapter(Context context) {
        super(context);

        Resources res = context.getResources();
        // Each entry fills the title view of the page at the same index; pages past the array's
        // end keep the layout's text.
        mGuideExplain = res.getStringArray(R.array.slidup_title_res);
    }

    /**
     * Indexed directly by position with no bounds check, so it must hold SLID_UP_SIZE entries.
     */
    private int[] mGuideDrawables = {
            R.drawable.slide_up_hold,
            R.drawable.slide_up_home,
            R.drawable.slide_up_back};

    @Override
    public int getCount() {
        return SLID_UP_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mInflater.inflate(R.layout.guide_slideup_one_page,
                container, false);
        ImageView guideImage = (ImageView) itemView.findViewById(R.id.page_guide_view);
        TextView title = (TextView) itemView.findViewById(R.id.page_guide_title);
        Button actionOkBtn = (Button) itemView.findViewById(R.id.action_ok);
        updateBtton(actionOkBtn, position);

        guideImage.setImageResource(mGuideDrawables[position]);

        if (mGuideExplain != null && position < mGuideExplain.length) {
            title.setText(mGuideExplain[position]);
        }
        container.addView(itemView);
        return itemView;
    }
}

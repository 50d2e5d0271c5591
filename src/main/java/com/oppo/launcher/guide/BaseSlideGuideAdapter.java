/*
 * Base pager adapter for slide guides. Subclasses create the pages, while this class removes a
 * page view on destroy, matches pages by identity, and sets a page's button text and click
 * listener by position. The empty hooks let a guide forward page selection, pause, resume and
 * release to its adapter.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.oplus.widget.OplusPagerAdapter;
import com.oppo.launcher.R;

public abstract class BaseSlideGuideAdapter extends OplusPagerAdapter {

    protected Context mContext;
    protected final LayoutInflater mInflater;
    protected View.OnClickListener mButtonListener;
    public void onPageSelected(int position) {}
    public void onPause() {}
    public void onRelease() {}
    public void onResume(int position) {}

    public BaseSlideGuideAdapter(Context ctx) {
        mContext = ctx;     
        mInflater = LayoutInflater.from(mContext);
       
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        if (object instanceof View) {
            parent.removeView((View) object);
        }
    }

    /**
     * The last page shows the get-it text and every other page shows the next-step text, and both
     * cases leave the button visible. The listener is attached only if setButtonListener was
     * called earlier, and a null listener leaves any previously set one in place.
     */
    protected void updateBtton(Button frameLayout, int position) {
        if (frameLayout == null){
            return ;
        }
        if (position == getCount() - 1) {
            frameLayout.setText(R.string.gesture_navigation_get_it);
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setText(R.string.next_step);
            frameLayout.setVisibility(View.VISIBLE);
        }

        if (mButtonListener != null){
            frameLayout.setOnClickListener(mButtonListener);
        }
    }
    public void setButtonListener(View.OnClickListener listener) {
        mButtonListener = listener;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}

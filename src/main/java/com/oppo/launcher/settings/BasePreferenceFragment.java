/*
 * Base class for settings screens that adds a colored toolbar with a back arrow and a
 * status-bar-height strip on top of the preference list. onCreateView finds the toolbar in the
 * inflated view. If there is none, it returns the view untouched. Otherwise it styles the toolbar,
 * sets the title from the abstract getTitle, and puts the strip above the toolbar in the app bar.
 * onDestroyView drops the view references so the fragment does not hold a torn-down view.
 */
package com.oppo.launcher.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.widget.Toolbar;

import com.color.support.preference.ColorPreferenceFragment;
import com.oppo.launcher.R;
import com.oppo.launcher.util.LauncherUtil;
import com.oppo.launcher.util.ThemeBundleUtils;

public abstract class BasePreferenceFragment extends ColorPreferenceFragment {
    private ColorAppBarLayout mColorAppBarLayout;
    private Toolbar mToolbar;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = view.findViewById(R.id.toolbar);
        // Layouts without a toolbar get no styling and no status bar strip, and both fields stay
        // null.
        if (mToolbar == null) {
            return view;
        }
        if (ThemeBundleUtils.getImmersiveTheme(getContext())) {
            // Under the immersive theme the divider below the toolbar is hidden.
            view.findViewById(R.id.divider_line).setVisibility(View.GONE);
        }
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_toolbar_title_text_color));
        mToolbar.setNavigationIcon(R.drawable.color_back_arrow);
        // The back arrow finishes the whole hosting activity, not just this fragment.
        mToolbar.setNavigationOnClickListener(view1 -> getActivity().finish());
        // Enables nested scrolling on the preference list so its scroll events are passed to
        // nested scrolling parents such as the app bar.
        ViewCompat.setNestedScrollingEnabled(getListView(), true);
        // getTitle is called while the view is being built, so subclasses must be able to answer
        // before onCreateView returns.
        mToolbar.setTitle(getTitle());
        mColorAppBarLayout =  view.findViewById(R.id.appBarLayout);
        View statusBarView = getStatusBarView();
        // Index 0 puts the strip above the toolbar, so the toolbar sits just below the status bar
        // area.
        mColorAppBarLayout.addView(statusBarView, 0, statusBarView.getLayoutParams());
        return view;
    }

    private View getStatusBarView(){
        // The strip's height equals the real status bar height, and its width fills the app bar.
        // FIT_XY stretches the background image to that size.
        int statusBarHeight = LauncherUtil.getRealStatusBarHeight(getActivity());
        ImageView imageView = new ImageView(getActivity());
        Drawable drawable = getActivity().getDrawable(R.drawable.launcher_settings_statusbar_bg);
        imageView.setBackground(drawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        imageView.setLayoutParams(layout);
        return imageView;
    }

    @Override
    public void onDestroyView() {
        mColorAppBarLayout = null;
        mToolbar = null;
        super.onDestroyView();
    }

    public abstract String getTitle();
}

/*
 * Preference row that plays a looping introduction animation. Its layout is fixed in the
 * constructor. Each bind finds the animation view. It then loads either the night or the day
 * animation JSON and image folder, depending on dark mode, and starts the animation with infinite
 * restarts at a fixed scale. destroy cancels the animation on the last bound view.
 */
package com.oppo.launcher.settings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.color.support.util.ColorDarkModeUtil;
import com.coloros.anim.EffectiveAnimationView;
import com.oppo.launcher.R;

public class LauncherIconFallenPreference extends Preference {
    /**
     * The scale factor passed to the animation view on every bind.
     */
    private static final float ANIMATION_SCALE = 0.33f;
    /**
     * The asset folder and JSON file for day mode. The two _NIGHTMODE_ constants below give the
     * night mode versions.
     */
    private static final String ANIMATION_IMAGE_FOLDER = "icon_fallen_setting_animation";
    private static final String ANIMATION_JSON_FILE = "icon_fallen_setting_animation.json";
    private static final String ANIMATION_NIGHTMODE_IMAGE_FOLDER = "icon_fallen_setting_animation_night";
    private static final String ANIMATION_NIGHTMODE_JSON_FILE = "icon_fallen_setting_animation_night.json";

    private Context mContext;
    /**
     * Holds the view from the most recent bind only, so destroy can cancel that animation and no
     * earlier one.
     */
    private EffectiveAnimationView mAnimationView;

    public LauncherIconFallenPreference(Context context) {
        this(context, null);
    }

    public LauncherIconFallenPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherIconFallenPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every shorter constructor ends here with 0 for the missing style arguments.
        this(context, attrs,defStyleAttr, 0);
    }

    public LauncherIconFallenPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs,defStyleAttr,defStyleRes);
        mContext = context;
        // Fixes the row layout whatever layout the attributes set, so the animation view id is
        // always looked up in this layout.
        setLayoutResource(R.layout.launcher_icon_fallen_introduction_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        mAnimationView = (EffectiveAnimationView) view.findViewById(R.id.color_ep_guide_animation);
        // If the bound layout has no animation view, the row shows without an animation and
        // destroy does nothing.
        if (mAnimationView != null) {
            // Dark mode is checked again on each bind, so a rebind after a theme change picks the
            // matching asset set.
            if(ColorDarkModeUtil.isNightMode(mContext)){
                mAnimationView.setAnimation(ANIMATION_NIGHTMODE_JSON_FILE);
                mAnimationView.setImageAssetsFolder(ANIMATION_NIGHTMODE_IMAGE_FOLDER);
            }else{
                mAnimationView.setAnimation(ANIMATION_JSON_FILE);
                mAnimationView.setImageAssetsFolder(ANIMATION_IMAGE_FOLDER);
            }
            mAnimationView.setScale(ANIMATION_SCALE);
            mAnimationView.setRepeatMode(ValueAnimator.RESTART);
            // INFINITE with RESTART loops from the first frame until cancelAnimation is called.
            mAnimationView.setRepeatCount(ValueAnimator.INFINITE);
            mAnimationView.playAnimation();
        }
    }

    public void destroy() {
        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
        }
    }
}

/*
 * A preference row that shows two preview images and a description for one launcher mode. The
 * fragment calls setData with the mode info, and setData asks for a rebind. onBindViewHolder then
 * looks up the views and fills them from that info.
 */
package com.oppo.launcher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.oppo.launcher.R;

public class LauncherModelIntroductionPreference extends Preference {
    private LauncherModeInfo mModeInfo;
    private ImageView mPreview1;
    private ImageView mPreview2;
    private TextView mDescription;

    public LauncherModelIntroductionPreference(Context context){
        this(context,null);
    }
    public LauncherModelIntroductionPreference(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public LauncherModelIntroductionPreference(Context context, AttributeSet attrs, int defStyleAttr){
        this(context,attrs,defStyleAttr,0);
    }

    public LauncherModelIntroductionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.launcher_mode_introduction_layout);
    }

    /**
     * The views are looked up again on each bind because holders are recycled. With no mode info,
     * the layout's default content stays, and forced dark is turned off only for previews that
     * have data.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mPreview1 = (ImageView) holder.findViewById(R.id.preview1);
        mPreview2 = (ImageView) holder.findViewById(R.id.preview2);
        mDescription = (TextView) holder.findViewById(R.id.description);

        if (mModeInfo != null) {
            // Disable force dark for the preview images.
            mPreview1.setForceDarkAllowed(false);
            mPreview2.setForceDarkAllowed(false);
            mPreview1.setImageResource(mModeInfo.preview1ResId);
            mPreview2.setImageResource(mModeInfo.preview2ResId);
            mDescription.setText(mModeInfo.desResId);
        }
    }

    /**
     * notifyChanged makes the list rebind this row, so the new previews and text appear; passing
     * null leaves the last bound content in place.
     */
    public void setData(LauncherModeInfo modeInfo) {
        mModeInfo = modeInfo;
        notifyChanged();
    }
}

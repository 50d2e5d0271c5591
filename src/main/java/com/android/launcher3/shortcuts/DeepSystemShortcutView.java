package com.android.launcher3.shortcuts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

/**
 * A system shortcut view showing an icon and a text.
 */
public class DeepSystemShortcutView extends LinearLayout {
    private ImageView mIcon;
    private TextView mTextView;

    private int mIconSize;

    public DeepSystemShortcutView(Context context) {
        this(context, null);
    }

    public DeepSystemShortcutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepSystemShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();
        mIconSize = resources.getDimensionPixelSize(R.dimen.color_system_shortcut_icon_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only after inflation, so applyIconAndText must not be called before
        // this runs.
        mTextView = findViewById(R.id.text);
        mIcon = findViewById(R.id.icon);
    }

    /**
     * Sets an icon and a text to this shortcut view.
     * @param resIdForText string id representing the text for the view.
     * @param resIdForIcon drawable id representing the icon for the view.
     */
    public void applyIconAndText(int resIdForText, int resIdForIcon) {
        mTextView.setText(resIdForText);
        Drawable icon = getContext().getDrawable(resIdForIcon);
        // Bounds are set only when a drawable came back; a null still reaches setImageDrawable and
        // clears the icon.
        if (icon != null) {
            icon.setBounds(0, 0, mIconSize,  mIconSize);
        }
        mIcon.setImageDrawable(icon);
        // The content description repeats the label so accessibility services announce the
        // shortcut text.
        setContentDescription(getContext().getText(resIdForText));
    }

    public void setTypeface(Typeface typeface) {
        // Before inflation the typeface is silently dropped, not stored for later.
        if (mTextView != null) {
            mTextView.setTypeface(typeface);
        }
    }
}

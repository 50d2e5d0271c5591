/*
 * Adds a band of the system UI colour across the top inset, over the base tint. The band's alpha
 * is the colour's alpha times a multiplier set through SYSUI_ANIM_MULTIPLIER, whose setter
 * invalidates the root so the band redraws. createSysuiMultiplierAnim builds an animator on that
 * property for the caller to start.
 */
package com.android.launcher3.graphics;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.FloatProperty;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;

/**
 * The tint over the workspace and hotseat, and the band that keeps the status bar readable over
 * the wallpaper; the band fades with the system UI's multiplier, as when the home screen comes
 * back after an app.
 */
public class WorkspaceAndHotseatScrim extends Scrim {

    public static final FloatProperty<WorkspaceAndHotseatScrim> SYSUI_ANIM_MULTIPLIER =
            new FloatProperty<WorkspaceAndHotseatScrim>("sysUiAnimMultiplier") {
                @Override
                public Float get(WorkspaceAndHotseatScrim scrim) {
                    return scrim.mSysUiAnimMultiplier;
                }

                @Override
                public void setValue(WorkspaceAndHotseatScrim scrim, float value) {
                    scrim.mSysUiAnimMultiplier = value;
                    scrim.mRoot.invalidate();
                }
            };

    private final int mSysUiScrimColor;
    private float mSysUiAnimMultiplier = 1;

    public WorkspaceAndHotseatScrim(View view) {
        super(view, view.getResources().getColor(R.color.workspace_scrim, null));
        mSysUiScrimColor = view.getResources().getColor(R.color.sysui_scrim, null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the base tint first, so the band lands on top of it.
        super.draw(canvas);
        Rect insets = Launcher.getLauncher(mRoot.getContext()).getDeviceProfile().getInsets();
        // E.g. a colour alpha of 200 at multiplier 0.5 gives 100.
        int alpha = Math.round(android.graphics.Color.alpha(mSysUiScrimColor)
                * mSysUiAnimMultiplier);
        // Nothing is drawn when the band is fully clear or there is no top inset.
        if (alpha > 0 && insets.top > 0) {
            // Save and restore confine the clip to the band, so later drawing on this canvas is
            // not clipped.
            canvas.save();
            canvas.clipRect(0, 0, mRoot.getWidth(), insets.top);
            // Replaces the colour's alpha with the computed one, keeping its red, green and blue.
            canvas.drawColor((alpha << 24) | (mSysUiScrimColor & 0x00FFFFFF));
            canvas.restore();
        }
    }

    public ObjectAnimator createSysuiMultiplierAnim(float... values) {
        return ObjectAnimator.ofFloat(this, SYSUI_ANIM_MULTIPLIER, values);
    }
}

/*
 * Provides the up-slip variant of a navigation gesture guide. It builds the guide page in slide-up
 * mode and, when the guide is shown, writes the value 2 to two secure settings keys.
 */
package com.oppo.launcher.guide;

import android.view.LayoutInflater;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.SecureSettings;

public class UpSlipGestureHelper extends BaseNavGesturesHelper {
    private static final String TAG = "UpSlipGesturesHelper";

    private static final String HIDE_NAVIGATIONBAR_ENABLE =
            "hide_navigationbar_enable";
    private static final String SETTINGS_GESTURE_KEYS_MODE =
            "settings_gesture_keys_mode";

    public UpSlipGestureHelper() {
    }

    /**
     * @param launcher {@link Launcher}
     * @return The gestureGuide view for up slip gesture.
     */
    @Override
    SlideSlipGuidePage createGuideView(Launcher launcher) {
        // Inflated with no parent, so the root gets no parent layout params, and it must be a
        // SlideSlipGuidePage for the cast. initViews runs only after inflation so its id lookups
        // find the children.
        mGuideView = (SlideSlipGuidePage) LayoutInflater.from(launcher).inflate(
                R.layout.guide_page_slidslip_operation, null, false);
        mGuideView.initViews(SlideSlipGuidePage.TYPE_SLIDE_UP);
        return mGuideView;
    }

    /**
     * when guide showing, some action should be done.
     */
    @Override
    protected void onGuideShowing(Launcher launcher) {
        // A null launcher skips both writes, since they need its content resolver.
        if (launcher == null) {
            DebugLog.d(TAG, "onGuideShowing: launcher is null!");
            return;
        }
        SecureSettings.putInt(launcher.getContentResolver(),
                HIDE_NAVIGATIONBAR_ENABLE, 2);
        SecureSettings.putInt(launcher.getContentResolver(),
                SETTINGS_GESTURE_KEYS_MODE, 2);
    }

}

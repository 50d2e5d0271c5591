/*
 * Shows the recommendation switch panel if no panel of that type is open. It builds one through
 * the Builder with the dismiss callback, places it full width at the bottom centre of the drag
 * layer with insets ignored, and starts its slide-in.
 */
package com.android.launcher3.folder.recommend.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.folder.recommend.DialogDismissCallback;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;

public class RecommendSwitchPanel {
    private static final String TAG = RecommendSwitchPanel.class.getSimpleName();
    private Launcher mLauncher;
    private DialogDismissCallback mDialogDismissCallback;
    private Context mContext;

    public RecommendSwitchPanel(Context context, DialogDismissCallback callback) {
        mContext = context;
        mLauncher = (Launcher) Launcher.fromContext(mContext);
        mDialogDismissCallback = callback;
    }

    public void showRecommendSwitchPanel() {
        final AbstractFloatingView open =
                AbstractFloatingView.getTopOpenViewWithType(mLauncher, 0x100000);
        if (open != null) {
            DebugLog.w(TAG, "the panel is showing!");
            return;
        }

        // No max height is set here, so the panel's drag height stays 0 until onSizeChanged
        // reports its measured height.
        RecommendFolderSwitchPanelView.Builder builder = new RecommendFolderSwitchPanelView.Builder(mContext);
        builder.setDialogDismissCallback(mDialogDismissCallback);
        BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.ignoreInsets = true;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // create already adds the view to the drag layer, so animateShow runs on an attached
        // panel.
        RecommendFolderSwitchPanelView view = builder.create(lp);
        view.animateShow();
    }

}

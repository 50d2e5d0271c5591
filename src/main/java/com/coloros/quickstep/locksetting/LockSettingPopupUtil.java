/*
 * Shows a short-lived popup near the bottom centre of the anchor view's window, with a "manage"
 * view that opens LockSettingActivity. The popup closes in three ways: a tap on the manage view, a
 * delayed dismiss posted on the main looper, or any layout change of the anchor. A layout listener
 * is added to the anchor while the popup is shown, and the dismiss listener removes it whichever
 * way the popup closes.
 */
package com.coloros.quickstep.locksetting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.coloros.quickstep.locksetting.ui.LockSettingActivity;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

public class LockSettingPopupUtil {
    private static final String TAG = "LockSettingPopupUtil";
    /**
     * Time in milliseconds before the posted runnable dismisses the popup, so 3000 means three
     * seconds.
     */
    private static final long POP_WIN_DISMISS_DELAY = 3000L;

    public static void show(Context context, View anchorView){
        if(context == null || anchorView == null){
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.color_lock_setting_popup, null,false);
        View manage = contentView.findViewById(R.id.tv_manage);

        Resources resource = context.getResources();
        int orientation = context.getResources().getConfiguration().orientation;
        // The value is the vertical offset from the bottom edge. Portrait reads the margin
        // dimension and every other orientation reads the padding dimension.
        int margin = (int) resource.getDimension(orientation == Configuration.ORIENTATION_PORTRAIT
                ? R.dimen.color_lock_setting_popup_margin : R.dimen.color_lock_setting_popup_padding);
        // The last argument makes the window focusable. The width is then overridden with a fixed
        // dimension while the height stays wrap-content.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setWidth((int) resource.getDimension(R.dimen.color_lock_setting_popup_width));
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, margin);
        manage.setOnClickListener(v -> {
            // The activity starts before the popup closes, and the click uses the caller's context
            // for both the intent and the launch.
            context.startActivity(LockSettingActivity.newIntent(context));
            dismissPopup(popupWindow);
        });

        // This runs after three seconds whether or not the popup has already closed, and it calls
        // dismiss directly rather than through dismissPopup.
        new Handler(context.getMainLooper()).postDelayed(popupWindow::dismiss, POP_WIN_DISMISS_DELAY);

        // Any relayout of the anchor, such as a size or position change, closes the popup, because
        // its offset was computed for the old layout.
        View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                dismissPopup(popupWindow);
                DebugLog.d(TAG,"onLayoutChange: ");
            }
        };
        anchorView.addOnLayoutChangeListener(layoutListener);
        // The listener is unregistered for every cause of dismissal, so the anchor stops calling
        // into a closed popup.
        popupWindow.setOnDismissListener(() -> anchorView.removeOnLayoutChangeListener(layoutListener));

    }

    /**
     * Dismisses only a non-null window that is still showing, so the click and layout paths can
     * both fire without a second dismiss.
     */
    private static void dismissPopup(PopupWindow popupWindow){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }


}

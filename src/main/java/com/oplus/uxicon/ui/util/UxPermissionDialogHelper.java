/*
 * Wraps the permission view in a bottom sheet, shows it and returns it. Agreeing stores the
 * permission and the don't-ask-again choice. Each button then closes the sheet before the caller's
 * listener hears the answer. A cancel that comes before any button is reported as a refusal.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;

import com.color.support.dialog.panel.ColorBottomSheetDialog;
import com.oplus.uxicon.ui.listener.OnPermissionDialogListener;

/**
 * Shows the art icons' permission sheet. Agreeing records the permission (and, when asked, not to
 * ask again); either answer closes the sheet before the listener hears it. Closing the sheet
 * otherwise counts as refusing.
 */
public class UxPermissionDialogHelper {
    /**
     * Boolean keys in the shared UxPreferenceHelper store, which reads an unwritten key as false.
     */
    static final String KEY_HAS_PERMISSION = "key_has_permission";
    static final String KEY_NOT_ALERT = "key_not_alert";

    public static ColorBottomSheetDialog showPermissionDialog(Context context,
            final OnPermissionDialogListener listener) {
        final ColorBottomSheetDialog dialog = new ColorBottomSheetDialog(context);
        final PermissionDialog content = new PermissionDialog(context);
        // A one-element array lets the anonymous listener and the cancel lambda both set the flag,
        // since a captured local must stay effectively final.
        final boolean[] answered = {false};
        content.setOnPermissionDialogListener(new OnPermissionDialogListener() {
            @Override
            public void onPositiveSelected(boolean notAlertAgain, PermissionDialog d) {
                answered[0] = true;
                UxPreferenceHelper prefs = UxPreferenceHelper.getInstance(context);
                // Both flags are written before the caller is told. SharedPreferences.apply()
                // updates the in-memory values at once, so a caller that reads them on the answer
                // sees the new values.
                prefs.putBoolean(KEY_HAS_PERMISSION, true);
                prefs.putBoolean(KEY_NOT_ALERT, notAlertAgain);
                dialog.dismiss();
                listener.onPositiveSelected(notAlertAgain, d);
            }

            @Override
            public void onNegativeSelected(PermissionDialog d) {
                answered[0] = true;
                dialog.dismiss();
                listener.onNegativeSelected(d);
            }
        });
        // Cancelling the sheet, for example with Back, counts as refusing only while no button has
        // answered. The sheet's own content is passed as the dialog, and the flag stops a later
        // cancel from reporting again.
        dialog.setOnCancelListener(d -> {
            if (!answered[0]) {
                answered[0] = true;
                listener.onNegativeSelected(content);
            }
        });
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }
}

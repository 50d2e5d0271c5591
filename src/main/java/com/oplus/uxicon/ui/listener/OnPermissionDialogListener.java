package com.oplus.uxicon.ui.listener;

import com.oplus.uxicon.ui.util.PermissionDialog;

/**
 * Hears the answer to the permission dialog that guards the art icons.
 */
public interface OnPermissionDialogListener {
    /** The user agreed; notAlertAgain is whether they asked not to be asked again. */
    void onPositiveSelected(boolean notAlertAgain, PermissionDialog dialog);

    void onNegativeSelected(PermissionDialog dialog);
}

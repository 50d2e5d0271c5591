/*
 * Builds the permission sheet's view as a vertical column: the statement text, a don't-ask-again
 * check box, then the agree and disagree buttons. Button clicks go to a single listener, and agree
 * also carries the box's state.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.listener.OnPermissionDialogListener;

/**
 * Content of the art icons' permission sheet: the statement, a "don't ask again" box and the two
 * answers, which go to the listener.
 */
public class PermissionDialog extends LinearLayout {
    private final CheckBox mNotAlertAgain;
    private final Button mPositive;
    private final Button mNegative;

    public PermissionDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView message = new TextView(context);
        message.setText(R.string.ux_permission_statement);
        mNotAlertAgain = new CheckBox(context);
        mNotAlertAgain.setText(R.string.ux_permission_not_alert);
        mPositive = new Button(context);
        mPositive.setText(R.string.ux_permission_agree);
        mNegative = new Button(context);
        mNegative.setText(R.string.ux_permission_disagree);
        // Views stack top to bottom in the order they are added, so the statement comes first and
        // the disagree button comes last.
        addView(message);
        addView(mNotAlertAgain);
        addView(mPositive);
        addView(mNegative);
    }

    public void setOnPermissionDialogListener(final OnPermissionDialogListener listener) {
        // The box is read when agree is tapped, not when the listener is set, so the listener gets
        // the user's final choice. Calling this again replaces both click handlers.
        mPositive.setOnClickListener(v -> listener.onPositiveSelected(mNotAlertAgain.isChecked(), this));
        mNegative.setOnClickListener(v -> listener.onNegativeSelected(this));
    }
}

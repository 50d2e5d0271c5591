// Stand-in for the vendor UI library's loading dialog: a framework AlertDialog whose content is
// an indeterminate spinner under its title.
package com.color.support.dialog.app;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ColorRotatingSpinnerDialog extends AlertDialog {

    public ColorRotatingSpinnerDialog(Context context) {
        super(context);
        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setIndeterminate(true);
        setView(spinner);
    }
}

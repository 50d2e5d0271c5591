package com.android.launcher3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

/**
 * Wraps a {@link DialogInterface.OnClickListener}, {@link DialogInterface.OnKeyListener} or
 * {@link DialogInterface.OnShowListener} as a delegate.
 * <p>
 * Call {@link DetachableAlertDialogListener#clearOnDetach(Dialog)} after setting the listeners on the dialog, so the
 * delegates are dropped when the dialog's window detaches. A delegate that keeps a reference to its outer class
 * (for example an activity) can then no longer leak it through the dialog.
 */
public final class DetachableAlertDialogListener
        implements DialogInterface.OnClickListener
                 ,DialogInterface.OnKeyListener
                 ,DialogInterface.OnShowListener{

    /**
     * Only the field for the chosen factory's type is set; the other two stay null.
     */
    private DialogInterface.OnClickListener delegateOrNull;
    private DialogInterface.OnKeyListener delegateKeyListener;
    private DialogInterface.OnShowListener delegateShowListener;

    public static DetachableAlertDialogListener wrap(DialogInterface.OnClickListener delegate) {
        return new DetachableAlertDialogListener(delegate);
    }

    public static DetachableAlertDialogListener wrap(DialogInterface.OnKeyListener delegate){
        return new DetachableAlertDialogListener(delegate);
    }

    public static DetachableAlertDialogListener wrap(DialogInterface.OnShowListener delegate){
        return new DetachableAlertDialogListener(delegate);
    }


    private DetachableAlertDialogListener(DialogInterface.OnClickListener delegate) {
        this.delegateOrNull = delegate;
    }

    private DetachableAlertDialogListener(DialogInterface.OnKeyListener delegate) {
        this.delegateKeyListener = delegate;
    }

    private DetachableAlertDialogListener(DialogInterface.OnShowListener delegate){
        this.delegateShowListener = delegate;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (delegateOrNull != null) {
            delegateOrNull.onClick(dialogInterface, i);
        }
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        if (delegateShowListener!=null){
            delegateShowListener.onShow(dialog);
        }
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(delegateKeyListener!=null){
            return delegateKeyListener.onKey(dialog,keyCode,event);
        }
        // Returning false leaves the key unconsumed, so the dialog's default key handling still
        // runs.
        return false;
    }


    /**
     * Clears the delegates when the dialog's window detaches, so no later event reaches them and they are no longer
     * referenced through the dialog.
     */
    public final void clearOnDetach(Dialog dialog) {
        // Needs the dialog to have a window. After detach, all three delegates are null, so clicks
        // and show events are dropped and onKey returns false.
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() { }

            @Override
            public void onWindowDetached() {
                delegateOrNull = null;
                delegateKeyListener=null;
                delegateShowListener=null;
            }
        });
    }
}

// Stand-in for the vendor UI library's color.support.v7.app.AlertDialog: a framework AlertDialog
// with a builder under the library's short method names (m/e title, n message, a/b buttons,
// c view, a(arrayRes, ...) single choice list, d cancelable, D bottom gravity, E create).
package color.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence[] mItems;
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mItemListener;
        private boolean mCancelable = true;
        private boolean mBottom;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        /** setTitle(int) */
        public Builder m(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        /** setTitle(CharSequence) */
        public Builder e(CharSequence title) {
            mTitle = title;
            return this;
        }

        /** setMessage(int) */
        public Builder n(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        /** setView(View) */
        public Builder c(View view) {
            mView = view;
            return this;
        }

        /** setPositiveButton */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /** setNegativeButton */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /** setSingleChoiceItems(arrayRes, checkedItem, listener) */
        public Builder a(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = mContext.getResources().getTextArray(itemsId);
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        /** setOnDismissListener */
        public Builder a(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        /** setCancelable */
        public Builder d(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** Shows the dialog at the bottom of the window. */
        public Builder D() {
            mBottom = true;
            return this;
        }

        /** create() */
        public AlertDialog E() {
            final AlertDialog dialog = new AlertDialog(mContext, mTheme);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mItems != null) {
                ListView list = new ListView(dialog.getContext());
                list.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                        android.R.layout.simple_list_item_single_choice, mItems));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0) {
                    list.setItemChecked(mCheckedItem, true);
                }
                final DialogInterface.OnClickListener itemListener = mItemListener;
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (itemListener != null) {
                        itemListener.onClick(dialog, position);
                    }
                });
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            if (mOnDismissListener != null) {
                dialog.setOnDismissListener(mOnDismissListener);
            }
            if (mBottom && dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }
    }
}

/*
 * Builds a full-width custom dialog from one inflated layout, with an optional title, message
 * text, extra content view, a neutral button with a divider, and a positive button. Builder
 * collects texts, listeners and gravity. create() shows or hides each part based on what was set,
 * so empty strings act like unset ones. Both buttons call their listener, with which 0 for neutral
 * and 1 for positive, and then dismiss. Touches outside the dialog don't cancel it.
 */
package com.coloros.quickstep.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.launcher.R;

public class DeepClearBaseAlertDialog extends Dialog implements DialogInterface {

    private View mDialogView;

    private TextView mTitleView;

    private TextView mContentText;

    private LinearLayout mContentView;

    private TextView mNeutralBtn;

    private TextView mPositiveBtn;

    private View mDialogDivider;

    protected DeepClearBaseAlertDialog(Context context) {
        super(context);
        init(context);
    }

    protected DeepClearBaseAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Views are looked up once here, so Builder.create can configure them directly before the
     * dialog is shown.
     */
    private void init(Context context) {
        mDialogView = View.inflate(context, R.layout.deep_clear_base_dialog_layout, null);
        mTitleView = mDialogView.findViewById(R.id.dialog_title);
        mContentText = mDialogView.findViewById(R.id.text_content);
        mContentView = mDialogView.findViewById(R.id.view_content);
        mNeutralBtn = mDialogView.findViewById(R.id.dialog_btn_neutral);
        mPositiveBtn = mDialogView.findViewById(R.id.dialog_btn_positive);
        mDialogDivider = mDialogView.findViewById(R.id.dialog_divider);
        setContentView(mDialogView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the width is changed, so the window spans the full screen width once created.
        WindowManager.LayoutParams attris = getWindow().getAttributes();
        attris.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attris);
    }

    public void setPositiveBtnText(CharSequence text) {
        mPositiveBtn.setText(text);
    }

    /**
     * Callback that receives the dialog and 0 (neutral) or 1 (positive).
     */
    public static interface onClickListener {

        void onClick(DialogInterface dialog, int which);

    }

    public static class Builder {

        Context mContext;

        String mTitle;

        String mMessage;

        View mView;

        String mNeutralText;

        String mPositiveText;

        onClickListener mNeutralOnClick;

        onClickListener mPositiveOnClick;

        /**
         * -1 leaves the layout's gravity unchanged. Any other value applies to both the message
         * text and the content view.
         */
        int mMessageGravity = -1;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The resource overloads resolve their strings at once, using the builder's context.
         */
        public Builder setTitle(int resId) {
            mTitle = mContext.getResources().getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            mMessage = mContext.getResources().getString(resId);
            return this;
        }

        public Builder setViewContent(View view) {
            mView = view;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mMessageGravity = gravity;
            return this;
        }

        public Builder setNeutralButton(int textId, onClickListener listener) {
            mNeutralText = mContext.getResources().getString(textId);
            mNeutralOnClick = listener;
            return this;
        }

        public Builder setNeutralButton(String text, onClickListener listener) {
            mNeutralText = text;
            mNeutralOnClick = listener;
            return this;
        }

        public Builder setPositiveButton(String text, onClickListener listener) {
            mPositiveText = text;
            mPositiveOnClick = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, onClickListener listener) {
            mPositiveText = mContext.getResources().getString(textId);
            mPositiveOnClick = listener;
            return this;
        }

        public DeepClearBaseAlertDialog create() {
            DeepClearBaseAlertDialog dialog = new DeepClearBaseAlertDialog(mContext);
            if (TextUtils.isEmpty(mTitle)) {
                dialog.mTitleView.setVisibility(View.GONE);
            } else {
                dialog.mTitleView.setVisibility(View.VISIBLE);
                dialog.mTitleView.setText(mTitle);
            }

            if (TextUtils.isEmpty(mMessage)) {
                dialog.mContentText.setVisibility(View.GONE);
            } else {
                dialog.mContentText.setVisibility(View.VISIBLE);
                dialog.mContentText.setText(mMessage);
                if (mMessageGravity != -1) {
                    dialog.mContentText.setGravity(mMessageGravity);
                }
            }

            if (mView == null) {
                dialog.mContentView.setVisibility(View.GONE);
            } else {
                dialog.mContentView.setVisibility(View.VISIBLE);
                // The supplied view is added below any children already in the layout's content
                // container, at full width.
                dialog.mContentView.addView(mView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                if (mMessageGravity != -1) {
                    dialog.mContentView.setGravity(mMessageGravity);
                }
            }

            // With a message but no title, the message is styled as the heading: bold, 16 sp, with
            // 30 dp padding top and bottom. At density 2.75 that padding is 83 px each.
            if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mMessage)) {
                int paddingTop = dip2px(mContext, 30);
                int paddingBottom = dip2px(mContext, 30);
                dialog.mContentText.setPadding(0, paddingTop, 0, paddingBottom);
                dialog.mContentText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                dialog.mContentText.setTextSize(16);
            }

            // The divider is shown only together with the neutral button.
            if (TextUtils.isEmpty(mNeutralText)) {
                dialog.mNeutralBtn.setVisibility(View.GONE);
                dialog.mDialogDivider.setVisibility(View.GONE);
            } else {
                dialog.mNeutralBtn.setVisibility(View.VISIBLE);
                dialog.mDialogDivider.setVisibility(View.VISIBLE);
                dialog.mNeutralBtn.setText(mNeutralText);
                dialog.mNeutralBtn.setOnClickListener(v -> {
                    if (mNeutralOnClick != null) {
                        mNeutralOnClick.onClick(dialog, 0);
                    }
                    dialog.dismiss();
                });
            }

            // create never hides the positive button. Without text it keeps the layout's label,
            // and it always dismisses on click.
            if (!TextUtils.isEmpty(mPositiveText)) {
                dialog.setPositiveBtnText(mPositiveText);
            }
            dialog.mPositiveBtn.setOnClickListener(v -> {
                if (mPositiveOnClick != null) {
                    mPositiveOnClick.onClick(dialog, 1);
                }
                dialog.dismiss();
            });
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

    }

    /**
     * Adds 0.5 before truncating, which rounds non-negative values to the nearest pixel. For
     * example, 10 dp at density 1.5 is 15.0, giving 15, and 3 dp at 1.75 is 5.25, giving 5.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dip2pxFloat(context, dpValue) + 0.5f);
    }

    public static float dip2pxFloat(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dpValue * scale);
    }
}

// Stand-in for the vendor UI library's list dialog (color.support.a.a): a framework dialog with a
// title (c), a message (d) and one button per text (a), each styled by its text appearance;
// a press reports the button's index to the listener.
package color.support.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a extends Dialog {
    private final LinearLayout mContent;
    private final TextView mTitle;
    private final TextView mMessage;
    private final LinearLayout mButtons;

    public a(Context context) {
        super(context);
        Context c = getContext();
        mContent = new LinearLayout(c);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(c);
        mTitle.setVisibility(View.GONE);
        mMessage = new TextView(c);
        mMessage.setVisibility(View.GONE);
        mButtons = new LinearLayout(c);
        mButtons.setOrientation(LinearLayout.VERTICAL);
        mContent.addView(mTitle);
        mContent.addView(mMessage);
        mContent.addView(mButtons);
        setContentView(mContent);
    }

    /** Sets the title. */
    public a c(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /** Sets the message. */
    public a d(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    /** Sets the buttons: one per text, with its text appearance, reporting its index. */
    public a a(String[] texts, int[] textStyles, DialogInterface.OnClickListener listener) {
        mButtons.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            Button button = new Button(getContext());
            button.setText(texts[i]);
            if (textStyles != null && i < textStyles.length && textStyles[i] != 0) {
                button.setTextAppearance(textStyles[i]);
            }
            final int which = i;
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(this, which);
                }
            });
            mButtons.addView(button);
        }
        return this;
    }
}

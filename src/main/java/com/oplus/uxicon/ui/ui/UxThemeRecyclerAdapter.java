/*
 * Feeds the theme row from parallel lists of pictures and names, building each item in code as a
 * 56 dp picture over a centred name. mThemePos marks the selected item. A click reads the holder's
 * current position, makes it the selected one and rebinds all items, then tells the listener.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.uxicon.ui.listener.OnThemeSelectListener;

import java.util.ArrayList;

/**
 * The icon style panel's theme row: one picture and name per theme. A tap selects the theme and
 * tells the listener its position.
 */
public class UxThemeRecyclerAdapter extends RecyclerView.Adapter<UxThemeRecyclerAdapter.ThemeHolder> {
    private final Context mContext;
    private final ArrayList<Drawable> mDrawables;
    private final ArrayList<String> mNames;
    private OnThemeSelectListener mListener;
    /**
     * -1 matches no position, so no item is selected until setThemePos is called or an item is
     * tapped.
     */
    private int mThemePos = -1;

    public UxThemeRecyclerAdapter(Context context, ArrayList<Drawable> drawables, ArrayList<String> names) {
        mContext = context;
        mDrawables = drawables;
        mNames = names;
    }

    public void setOnThemeSelectListener(OnThemeSelectListener listener) {
        mListener = listener;
    }

    /** Marks the theme at the position as the selected one. */
    public void setThemePos(int position) {
        mThemePos = position;
        // A full rebind clears the selected flag of the previous item as well as setting the new
        // one.
        notifyDataSetChanged();
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (56 * mContext.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(mContext);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(mContext);
        name.setGravity(Gravity.CENTER);
        item.addView(name);
        return new ThemeHolder(item, icon, name);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        holder.mIcon.setImageDrawable(mDrawables.get(position));
        // There may be fewer names than pictures; an item past the end of the names gets an empty
        // label.
        holder.mName.setText(position < mNames.size() ? mNames.get(position) : "");
        holder.itemView.setSelected(position == mThemePos);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the bound position may be stale after
            // items move. NO_POSITION, for a holder being removed, makes the tap do nothing.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setThemePos(pos);
            if (mListener != null) {
                mListener.onThemeSelect(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows the pictures alone.
        return mDrawables.size();
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName;

        ThemeHolder(LinearLayout itemView, ImageView icon, TextView name) {
            super(itemView);
            mIcon = icon;
            mName = name;
        }
    }
}

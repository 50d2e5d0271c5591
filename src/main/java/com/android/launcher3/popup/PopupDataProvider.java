package com.android.launcher3.popup;

import com.android.launcher3.widget.WidgetListRowEntry;

import java.util.ArrayList;

/**
 * The launcher's data for its pickers: the widgets that the model bound, and the one listener told
 * when they change.
 */
public class PopupDataProvider {

    private ArrayList<WidgetListRowEntry> mAllWidgets = new ArrayList<>();

    private PopupDataChangeListener mChangeListener;

    public void setChangeListener(PopupDataChangeListener listener) {
        mChangeListener = listener;
    }

    public void setAllWidgets(ArrayList<WidgetListRowEntry> allWidgets) {
        mAllWidgets = allWidgets;
        if (mChangeListener != null) {
            mChangeListener.onWidgetsBound();
        }
    }

    public ArrayList<WidgetListRowEntry> getAllWidgets() {
        return mAllWidgets;
    }

    /** Told when the bound widgets change. */
    public interface PopupDataChangeListener {
        default void onWidgetsBound() { }
    }
}

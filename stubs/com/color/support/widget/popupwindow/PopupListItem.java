// Stand-in for the vendor UI library's popup list row: a title and whether it can be chosen.
package com.color.support.widget.popupwindow;

public class PopupListItem {
    private final String mTitle;
    private final boolean mEnable;

    public PopupListItem(String title, boolean enable) {
        mTitle = title;
        mEnable = enable;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEnable() {
        return mEnable;
    }
}

// Stand-in for the vendor UI library's popup list: a framework PopupWindow holding a ListView of
// PopupListItem titles, shown under its anchor; disabled rows take no clicks.
package com.color.support.widget.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ColorPopupListWindow extends PopupWindow {
    private final ListView mListView;
    private final List<PopupListItem> mItems = new ArrayList<>();

    public ColorPopupListWindow(Context context) {
        super(context);
        mListView = new ListView(context);
        setContentView(mListView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
    }

    public void setItemList(List<PopupListItem> items) {
        mItems.clear();
        mItems.addAll(items);
        List<String> titles = new ArrayList<>();
        for (PopupListItem item : mItems) {
            titles.add(item.getTitle());
        }
        mListView.setAdapter(new ArrayAdapter<String>(mListView.getContext(),
                android.R.layout.simple_list_item_1, titles) {
            @Override
            public boolean isEnabled(int position) {
                return mItems.get(position).isEnable();
            }
        });
    }

    public void setDismissTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}

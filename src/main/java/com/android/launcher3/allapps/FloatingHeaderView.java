package com.android.launcher3.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.DeviceProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The header above the all-apps list: it holds the rows that float over the list (predictions,
 * dividers) and moves them with the list's scroll.
 */
public class FloatingHeaderView extends LinearLayout {

    private FloatingHeaderRow[] mAllRows = FloatingHeaderRow.NO_ROWS;
    private FloatingHeaderRow[] mFixedRows = FloatingHeaderRow.NO_ROWS;

    public FloatingHeaderView(Context context) {
        this(context, null);
    }

    public FloatingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<FloatingHeaderRow> rows = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingHeaderRow) {
                rows.add((FloatingHeaderRow) child);
            }
        }
        mFixedRows = rows.toArray(FloatingHeaderRow.NO_ROWS);
        mAllRows = mFixedRows;
    }

    /** Hands every row the header and the other rows. */
    public void setup(boolean tabsHidden) {
        for (FloatingHeaderRow row : mAllRows) {
            row.setup(this, mAllRows, tabsHidden);
        }
    }

    public void setInsets(Rect insets, DeviceProfile grid) {
        for (FloatingHeaderRow row : mAllRows) {
            row.setInsets(insets, grid);
        }
    }

    /** Moves the rows with the list; rows scrolled past the top are marked as out. */
    public void setVerticalScroll(int scroll) {
        int offset = 0;
        for (FloatingHeaderRow row : mAllRows) {
            int height = row.getExpectedHeight();
            row.setVerticalScroll(scroll, scroll > offset + height);
            offset += height;
        }
    }

    /** The height that the rows with content take. */
    public int getMaxTranslation() {
        int height = 0;
        for (FloatingHeaderRow row : mAllRows) {
            if (row.shouldDraw()) {
                height += row.getExpectedHeight();
            }
        }
        return height;
    }

    /** The row of the given type, or null. */
    public <T extends FloatingHeaderRow> T findFixedRowByType(Class<T> type) {
        for (FloatingHeaderRow row : mAllRows) {
            if (row.getTypeClass() == type) {
                return type.cast(row);
            }
        }
        return null;
    }
}

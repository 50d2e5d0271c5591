/*
 * Feeds the lock setting screen to a settings search index. queryXmlResources emits one row per
 * element of sIndexableRes, and pairs row i with the title path built from sIndexableName[i].
 * queryRawData returns no rows, and queryNonIndexableKeys returns a single key. The two static
 * arrays are read by shared index, so they must keep the same length and order.
 */
package com.coloros.quickstep.locksetting;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.color.settingslib.provider.ColorSearchIndexableResource;
import com.color.settingslib.provider.ColorSearchIndexablesContract;
import com.color.settingslib.provider.ColorSearchIndexablesProvider;
import com.coloros.quickstep.locksetting.ui.LockSettingActivity;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

/**
 * Search indexables provider for the lock setting screen.
 */
public class RecentTaskSearchIndexablesProvider extends ColorSearchIndexablesProvider {
    private static final String TAG = "RecentTaskSearchIndexablesProvider";

    private static final String LOCK_SETTINGS_ACTION = "coloros.intent.action.quickstep.LOCK_SETTINGS";
    /**
     * Each resource gives the rank (1), the preference XML, the target activity class and the icon
     * that are written into the XML-resource row.
     */
    private static ColorSearchIndexableResource[] sIndexableRes =
            new ColorSearchIndexableResource[]{
                    new ColorSearchIndexableResource(1, R.xml.app_lock_setting, LockSettingActivity.class.getName(), R.drawable.settings_general_ic),
            };

    /**
     * Each inner array is an ordered title path. It is joined with ";" into the screen-title
     * column of the matching row.
     */
    private static int[][] sIndexableName = {
            {R.string.other_advanced_settings, R.string.color_lock_setting_title}
    };

    @Override
    public boolean onCreate() {
        // No setup is needed, because every query reads its context and resources when it is
        // called.
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        DebugLog.d(TAG, "queryXmlResources: ");
        MatrixCursor cursor = new MatrixCursor(ColorSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        Context context = getContext();
        for (int i = 0, length = sIndexableRes.length; i < length; i++) {
            // The seven values follow the column order of INDEXABLES_XML_RES_COLUMNS: rank, XML
            // id, title, icon, intent action, package, class. Reordering them misfiles the data.
            Object[] ref = new Object[7];
            ref[0] = sIndexableRes[i].rank;
            ref[1] = sIndexableRes[i].xmlResId;
            ref[2] = getArrayScreenTitle(context, sIndexableName[i]);
            ref[3] = sIndexableRes[i].iconResId;
            ref[4] = LOCK_SETTINGS_ACTION;
            ref[5] = context.getPackageName();
            ref[6] = sIndexableRes[i].className;
            cursor.addRow(ref);
        }
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        DebugLog.d(TAG, "queryRawData: ");
        // The cursor declares the raw-data columns but holds no rows, so no raw entries are
        // indexed.
        return new MatrixCursor(ColorSearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        DebugLog.d(TAG, "queryNonIndexableKeys: ");
        MatrixCursor cursor = new MatrixCursor(ColorSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        Object[] ref = new Object[1];
        // The key of the lock setting entry is reported as non-indexable.
        ref[0] = "color_lock_setting";
        cursor.addRow(ref);
        return cursor;
    }

    /**
     * Joins the resolved strings with ";" and puts none after the last one. For example, ids {A,
     * B} give "A;B", one id gives just its string, and an empty array gives an empty string.
     */
    private static String getArrayScreenTitle(Context context, int[] screenTitleNameIds) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, length = screenTitleNameIds.length; i < length; i++) {
            builder.append(context.getString(screenTitleNameIds[i]));
            if (i != length - 1) {
                builder.append(";");
            }
        }
        return builder.toString();
    }
}

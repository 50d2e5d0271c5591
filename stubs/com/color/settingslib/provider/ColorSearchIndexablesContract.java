// Stand-in for the vendor Settings library's ColorSearchIndexablesContract: the framework's
// SearchIndexablesContract column sets, but an XML resource row carries the screen's title (its
// breadcrumb, "A;B") where the framework's carries the class name, as this app's providers write it.
package com.color.settingslib.provider;

import android.provider.SearchIndexablesContract;

public class ColorSearchIndexablesContract {
    public static final String COLUMN_SCREEN_TITLE = "screenTitle";
    public static final String[] INDEXABLES_XML_RES_COLUMNS = withScreenTitle(
            SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    public static final String[] INDEXABLES_RAW_COLUMNS = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    public static final String[] NON_INDEXABLES_KEYS_COLUMNS = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;

    private static String[] withScreenTitle(String[] columns) {
        String[] result = columns.clone();
        result[SearchIndexablesContract.COLUMN_INDEX_XML_RES_CLASS_NAME] = COLUMN_SCREEN_TITLE;
        return result;
    }
}

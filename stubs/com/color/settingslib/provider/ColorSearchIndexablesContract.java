// Stand-in for the vendor Settings library's ColorSearchIndexablesContract: the framework's
// SearchIndexablesContract column sets.
package com.color.settingslib.provider;

import android.provider.SearchIndexablesContract;

public class ColorSearchIndexablesContract {
    public static final String[] INDEXABLES_XML_RES_COLUMNS = SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS;
    public static final String[] INDEXABLES_RAW_COLUMNS = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    public static final String[] NON_INDEXABLES_KEYS_COLUMNS = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;
}

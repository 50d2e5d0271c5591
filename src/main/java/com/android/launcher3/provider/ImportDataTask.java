package com.android.launcher3.provider;

import android.content.Context;

/**
 * Imports the home screen of another launcher into an empty database, when one asked for it.
 * This launcher keeps no import source: there is nothing to import, and nothing fails.
 */
public class ImportDataTask {

    /**
     * Imports the data when an import is pending; returns whether data was imported.
     */
    public static boolean performImportIfPossible(Context context) throws Exception {
        return false;
    }
}

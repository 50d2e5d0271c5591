package com.android.launcher3.model;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.android.launcher3.LauncherAppState;

public class LoaderCursor extends CursorWrapper {
    public LoaderCursor(Cursor c, Uri contentUri, LauncherAppState app, UserManagerState userManagerState) { super(c); }
}

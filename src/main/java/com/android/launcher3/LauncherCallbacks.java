package com.android.launcher3;

import android.content.Context;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Hooks through which a product extends the launcher activity: its creation, the HOME intent,
 * search and the assist screen.
 */
public interface LauncherCallbacks {

    void onCreate(Bundle savedInstanceState);

    void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args);

    /** Called when a HOME intent reaches the launcher that is already shown. */
    void onHomeIntent(boolean internalStateHandled);

    /** Starts a search; returns whether it was handled. */
    boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData);

    /** Whether the assist screen (the page left of the first one) can be shown. */
    boolean isAssistScreenEnable(Context context);
}

package com.android.launcher3.util;

import android.os.Trace;

/**
 * Marks sections of the launcher's work in the system trace.
 */
public class TraceHelper {

    /** The shared instance. */
    public static final TraceHelper INSTANCE = new TraceHelper();

    /**
     * Starts a section; returns the token that {@link #endSection(Object)} takes.
     */
    public Object beginSection(String sectionName) {
        Trace.beginSection(sectionName);
        return sectionName;
    }

    /**
     * Starts a section; the flags tell how binder calls made inside it are traced, which this
     * host does not trace apart.
     */
    public Object beginSection(String sectionName, int flags) {
        return beginSection(sectionName);
    }

    /** Ends the section that the token started. */
    public void endSection(Object token) {
        Trace.endSection();
    }
}

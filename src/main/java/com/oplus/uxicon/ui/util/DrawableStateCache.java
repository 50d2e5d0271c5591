package com.oplus.uxicon.ui.util;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared drawable states of the icons already loaded, keyed by theme file or by package and
 * resource id, so that a second load builds a new drawable from the cached state.
 */
final class DrawableStateCache {
    private static final Map<String, Drawable.ConstantState> sStates = new HashMap<>();

    private DrawableStateCache() {
    }

    static synchronized Drawable.ConstantState get(File file) {
        return sStates.get(file.getAbsolutePath());
    }

    static synchronized void put(File file, Drawable.ConstantState state) {
        if (state != null) {
            sStates.put(file.getAbsolutePath(), state);
        }
    }

    static synchronized void remove(File file) {
        sStates.remove(file.getAbsolutePath());
    }

    static synchronized Drawable.ConstantState get(String pkgName, int resId) {
        return sStates.get(pkgName + ":" + resId);
    }

    static synchronized void put(String pkgName, int resId, Drawable.ConstantState state) {
        if (state != null) {
            sStates.put(pkgName + ":" + resId, state);
        }
    }
}

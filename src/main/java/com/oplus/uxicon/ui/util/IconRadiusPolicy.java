package com.oplus.uxicon.ui.util;

import android.app.ActivityThread;
import android.app.Application;

import com.oplus.uxicon.ui.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which packages' icons the icon styles treat specially, as listed in the resources:
 * radius packages have theme files drawn with their own corner radius, direct mask packages have
 * their original icon masked without the placeholder, and excluded packages keep their original
 * outline in icon packs.
 */
final class IconRadiusPolicy {
    private static Set<String> sRadius;
    private static Set<String> sDirectMask;
    private static Set<String> sExcluded;

    private IconRadiusPolicy() {
    }

    static boolean isRadiusPackage(String packageName) {
        load();
        return sRadius.contains(packageName);
    }

    static boolean isDirectMaskPackage(String packageName) {
        load();
        return sDirectMask.contains(packageName);
    }

    static boolean isExcludedFromMask(String packageName) {
        load();
        return sExcluded.contains(packageName);
    }

    private static synchronized void load() {
        if (sRadius != null) {
            return;
        }
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            sRadius = sDirectMask = sExcluded = Collections.emptySet();
            return;
        }
        sRadius = new HashSet<>(Arrays.asList(app.getResources().getStringArray(R.array.ux_icon_radius_packages)));
        sDirectMask = new HashSet<>(Arrays.asList(app.getResources().getStringArray(R.array.ux_icon_direct_mask_packages)));
        sExcluded = new HashSet<>(Arrays.asList(app.getResources().getStringArray(R.array.ux_icon_mask_excluded_packages)));
    }
}

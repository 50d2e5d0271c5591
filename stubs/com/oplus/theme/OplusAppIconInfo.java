// Stand-in for the vendor theme engine's list of apps that the current theme draws icons for.
// It is parsed from the theme's icon XML; this host installs no theme, so the list is empty until
// a theme's package names are given.
package com.oplus.theme;

import java.util.ArrayList;
import java.util.List;

public class OplusAppIconInfo {
    private static final List<String> sThemedPackages = new ArrayList<>();
    private static final List<String> sInstalledThemePackages = new ArrayList<>();

    public static synchronized void parseIconXmlForUser(int userId) {
        sThemedPackages.clear();
        sThemedPackages.addAll(sInstalledThemePackages);
    }

    public static synchronized int getAppsNumbers() {
        return sThemedPackages.size();
    }

    /** What installing a theme that draws icons for these packages does. */
    public static synchronized void setThemePackages(List<String> packages) {
        sInstalledThemePackages.clear();
        sInstalledThemePackages.addAll(packages);
    }
}

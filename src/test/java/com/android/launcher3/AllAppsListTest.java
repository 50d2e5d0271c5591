/*
 * Checks that the all-apps list built on a store orders its apps by title and that a search result
 * narrows it. The test fills the store and reads the sorted list. It then runs the default search
 * for a substring and drains the main looper so the callback receives the matches. Last, it
 * applies the matches as the list's ordered filter and then clears that filter.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.os.Process;

import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.allapps.search.DefaultAppSearchAlgorithm;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The all apps list: the apps of the store sorted by name, and a search by name that filters
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsListTest {

    /**
     * The package comes from the lowered title, for example "com.example.music player", so the
     * four apps get distinct component keys.
     */
    private static AppInfo app(String title) {
        AppInfo info = new AppInfo();
        info.title = title;
        info.componentName = new ComponentName("com.example." + title.toLowerCase(), "Main");
        info.user = Process.myUserHandle();
        return info;
    }

    @Test
    public void appsAreSortedByNameAndSearchFiltersThem() {
        AllAppsStore store = new AllAppsStore(RuntimeEnvironment.getApplication());
        AlphabeticalAppsList list = new AlphabeticalAppsList(RuntimeEnvironment.getApplication(),
                store);
        // The list was built on this store, so it reflects the new apps without any further call,
        // as the next assertion relies on.
        store.setApps(new AppInfo[] {app("Weather"), app("Camera"), app("Music Player"),
                app("Clock")}, 0);

        List<String> titles = new ArrayList<>();
        for (AppInfo info : list.getApps()) {
            titles.add(info.title.toString());
        }
        assertEquals(List.of("Camera", "Clock", "Music Player", "Weather"), titles);

        // A one-element array lets the anonymous callback hand its result back to this method.
        final ArrayList<ComponentKey>[] found = new ArrayList[1];
        new DefaultAppSearchAlgorithm(list.getApps()).doSearch("pla",
                new AllAppsSearchBarController.Callbacks() {
                    @Override
                    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
                        found[0] = apps;
                    }

                    @Override
                    public void clearSearchResult() {
                    }
                });
        // The callback's result is read only after the main looper has run its pending tasks;
        // before that, found[0] may still be null.
        shadowOf(Looper.getMainLooper()).idle();
        // Of the four titles, only "Music Player" contains "pla".
        assertEquals(1, found[0].size());
        assertTrue(list.setOrderedFilter(found[0]));
        assertEquals("Music Player", list.getFilteredApps().get(0).title.toString());

        // A null filter clears the filtering; both calls are expected to report a change, and the
        // filtered list is then empty.
        assertTrue(list.setOrderedFilter(null));
        assertTrue(list.getFilteredApps().isEmpty());
    }
}

/*
 * Checks how AppAlphabetIndexer builds its fast-scroll index from AppEntry items. reformTopIndex
 * returns the given top symbol followed by one key for each first letter present, with "#" for
 * names that do not start with a letter, and reformTopIndexCount returns one count for each of
 * those keys. The second test calls setEntryList again with a shorter list and expects both arrays
 * rebuilt, not kept from the first call. The plain Application config runs the tests without the
 * app's own application class.
 */
package com.coloros.quickstep.locksetting.ui;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.os.Process;

import com.coloros.quickstep.locksetting.contract.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppAlphabetIndexerTest {

    /**
     * Builds an AppEntry from a hand-made LauncherActivityInfo whose label is the package name, so
     * each entry is indexed by that string; the LauncherActivityInfo constructor is reached by
     * reflection, and the entry's second argument is 0.
     */
    private static AppEntry entry(Context context, String pkg) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = pkg;
        LauncherActivityInfo activityInfo = ReflectionHelpers.callConstructor(
                LauncherActivityInfo.class, ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(info,
                                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())));
        return new AppEntry(activityInfo, 0);
    }

    @Test
    public void touchSearchKeysCountTheRowsOfEachLetter() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<AppEntry> entries = new ArrayList<>();
        // camera and clock share C, maps gives M, and 9gag starts with a digit.
        for (String pkg : new String[] {"camera", "clock", "maps", "9gag"}) {
            entries.add(entry(context, pkg));
        }
        AppAlphabetIndexer indexer = new AppAlphabetIndexer(null);
        indexer.setEntryList(entries);

        // C opens at row 0, M at 2, and the names that start with no letter share "#" at 3.
        assertArrayEquals(new String[] {"↑", "C", "M", "#"}, indexer.reformTopIndex("↑"));
        // The top symbol counts 1, C counts its two apps, and M and # count one each.
        assertArrayEquals(new int[] {1, 2, 1, 1}, indexer.reformTopIndexCount());
    }

    @Test
    public void aRefreshedListDropsTheLettersItNoLongerHas() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<AppEntry> entries = new ArrayList<>();
        for (String pkg : new String[] {"camera", "maps", "9gag"}) {
            entries.add(entry(context, pkg));
        }
        AppAlphabetIndexer indexer = new AppAlphabetIndexer(null);
        indexer.setEntryList(entries);
        // Removing maps from the same list and setting it again must make M disappear.
        entries.remove(1);
        indexer.setEntryList(entries);

        assertArrayEquals(new String[] {"↑", "C", "#"}, indexer.reformTopIndex("↑"));
        // Each remaining key counts one app.
        assertArrayEquals(new int[] {1, 1, 1}, indexer.reformTopIndexCount());
    }
}

package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommend folder of an app comes from the launcher's category data. */
// A plain Application until the manifest's LauncherApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class FolderNameHelperTest {

    @Test
    public void recommendFolderOfAnAppComesFromItsPackageThenItsClass() {
        Context context = RuntimeEnvironment.getApplication();
        String[] ids = context.getResources().getStringArray(R.array.recommend_folder_title);

        // Listed packages get their folder; the class is the fallback; others get none.
        assertEquals(ids[2], FolderNameHelper.getRecommendFolderName(context,
                "com.example.gallery", "com.example.gallery.MainActivity"));
        assertEquals(ids[1], FolderNameHelper.getRecommendFolderName(context,
                "com.example.unlisted", "com.example.notes"));
        assertNull(FolderNameHelper.getRecommendFolderName(context,
                "com.example.unlisted", "com.example.unlisted.Main"));
    }
}

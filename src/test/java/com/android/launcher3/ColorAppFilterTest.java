package com.android.launcher3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app filter hides the launcher itself and the apps that the app store asked to hide. */
@RunWith(RobolectricTestRunner.class)
public class ColorAppFilterTest {

    @Test
    public void hidesTheLauncherAndTheStoresListOnceItIsReadAgain() {
        Context context = RuntimeEnvironment.getApplication();
        ColorAppFilter filter = AppFilter.newInstance(context);
        ComponentName hidden = new ComponentName("com.example.hidden", "com.example.hidden.Main");
        assertTrue(filter.shouldShowApp(hidden, Process.myUserHandle()));
        assertFalse(filter.shouldShowApp(context.getPackageName(), Process.myUserHandle()));

        Settings.Global.putString(context.getContentResolver(), ColorAppFilter.HIDE_APP_LIST_KEY,
                "com.example.hidden, com.example.other");
        // The list is read again when the store says that it changed.
        filter.getDownloadHideAppList(context);
        assertFalse(filter.shouldShowApp(hidden));
        assertTrue(filter.shouldShowApp(new ComponentName("com.example.shown", "A")));
        assertTrue(ColorAppFilter.isHideDot(context, hidden));
    }
}

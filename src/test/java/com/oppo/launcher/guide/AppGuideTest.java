package com.oppo.launcher.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * From the start: the app guide that the theme store supplies shows its card by
 * the store's icon once; the card opens the store.
 */
@RunWith(RobolectricTestRunner.class)
// A phone's width, which the guide's card needs beside the icon.
@Config(qualifiers = "w411dp-h891dp")
public class AppGuideTest {

    @Test
    public void theAppGuideShowsTheStoreCardOnceAndItsCardOpensTheApp() {
        Robolectric.setupContentProvider(ThemeStoreStandIn.class, ThemeStoreStandIn.AUTHORITY);
        // The theme store, whose main activity the guide's configuration names.
        ComponentName themes = new ComponentName("com.heytap.themestore",
                "com.heytap.themestore.ThemeMainActivity");
        ActivityInfo activity = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(themes);
        activity.nonLocalizedLabel = "Themes";
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(themes, filter);
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        View guide = null;
        for (int i = 0; guide == null && i < 50; i++) {
            // The guide's data is fetched off the main thread, then its card shows by the icon.
            GuideTest.settle();
            for (View view : GuideTest.windows(launcher)) {
                if (view.findViewById(R.id.tv_guide_summary) != null) {
                    guide = view;
                }
            }
        }
        assertEquals(ThemeStoreStandIn.SUMMARY,
                ((TextView) guide.findViewById(R.id.tv_guide_summary)).getText().toString());

        guide.findViewById(R.id.cv_guide_card).performClick();
        GuideTest.settle();
        assertEquals("com.heytap.themestore",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(GuideTest.windows(launcher).contains(guide));

        // The next start shows it no more.
        controller.pause().stop().destroy();
        Launcher next = LauncherStarter.start();
        GuideTest.settle();
        for (View view : GuideTest.windows(next)) {
            assertNull(view.findViewById(R.id.tv_guide_summary));
        }
    }
}

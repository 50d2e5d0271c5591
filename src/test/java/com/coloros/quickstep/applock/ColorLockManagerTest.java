/*
 * Exercises ColorLockManager's lock limit and its persistence. With the limit set to one through
 * setLockAppConfs, a second lock is refused with a toast until the first app is unlocked, and a
 * lock written by the manager is read back by a fresh AppLockModel. The singleton is cleared by
 * reflection first so that state from other tests cannot leak in.
 */
package com.coloros.quickstep.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ColorLockManagerTest {

    private static Intent intentOf(String pkg) {
        return new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
    }

    @Test
    public void lockWritesTheListAndTheLimitRefusesOneMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both packages are installed before any lock so that each lock names a package the
        // package manager knows.
        for (String pkg : new String[] {"com.example.music", "com.example.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ReflectionHelpers.setStaticField(ColorLockManager.class, "sInstance", null);
        ColorLockManager manager = ColorLockManager.getInstance(app);
        // Empty lists and a limit of 1 mean the second lock exceeds the limit.
        manager.setLockAppConfs(Collections.emptyList(), Collections.emptyList(), 1);

        manager.lockApp("com.example.music", 0, intentOf("com.example.music"));
        assertTrue(manager.isApplocked("com.example.music", 0));
        // The list is on disk: a new model reads it back.
        Thread.sleep(200);
        assertTrue(new AppLockModel().isApplocked("com.example.music", 0));

        // With the single slot taken, this lock is refused, and the latest toast must carry the
        // too-many-locks message.
        manager.lockApp("com.example.maps", 0, intentOf("com.example.maps"), true);
        assertFalse(manager.isApplocked("com.example.maps", 0));
        assertEquals(app.getString(com.oppo.launcher.R.string.oppo_lock_too_much_toast_message),
                ShadowToast.getTextOfLatestToast());

        manager.unlockApp("com.example.music", 0);
        assertFalse(manager.isApplocked("com.example.music", 0));
        // Unlocking freed the only slot, so the same call now succeeds.
        manager.lockApp("com.example.maps", 0, intentOf("com.example.maps"), true);
        assertTrue(manager.isApplocked("com.example.maps", 0));
    }
}

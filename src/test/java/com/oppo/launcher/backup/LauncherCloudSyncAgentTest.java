package com.oppo.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 8, job 2: the cloud app binds the launcher's sync agent; a backup gives the layout's JSON
 * and a recovery given that JSON restores the layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherCloudSyncAgentTest {

    @Test
    public void aBackupGivesTheLayoutJsonAndItsRecoveryRestoresTheLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherStarter.start();
        CloudAppStandIn cloud = new CloudAppStandIn(app, LauncherCloudSyncAgent.class);

        Bundle backup = cloud.call(1, null);
        JsonArray added = cloud.readAdded(backup);
        JsonObject layout = added.get(0).getAsJsonObject();
        assertTrue(layout.has("LAYOUT"));
        assertTrue(layout.get("LAYOUT").toString().contains("com.example.notes"));

        app.getContentResolver().delete(LauncherModeManager.getItemContentUri(app, LauncherMode.Standard),
                "intent LIKE ?", new String[] {"%com.example.notes%"});
        assertEquals(0, LauncherBackupRestoreTest.count(app, "com.example.notes"));

        cloud.call(6, null);
        cloud.call(7, cloud.recoveryData("app_layout", added));
        Bundle end = cloud.call(8, new Bundle());
        assertTrue(end.getBoolean(LauncherCloudSyncAgent.KEY_HANDLE_MSG_RESULT));
        assertEquals(1, LauncherBackupRestoreTest.count(app, "com.example.notes"));
    }
}

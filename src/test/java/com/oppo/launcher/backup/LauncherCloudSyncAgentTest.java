/*
 * Drives LauncherCloudSyncAgent through CloudAppStandIn, where each call sends one message code
 * and waits for the reply. The first test takes a backup with code 1 and moves the clock. It then
 * sends codes 6, 7 and 8 in that order, with the backup's JSON as the recovery data. The second
 * test sends a request that fails and checks that a reply still comes.
 */
package com.oppo.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud app binds the launcher's sync agent; a backup gives the layout's JSON
 * and a recovery given that JSON restores the layout, which the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherCloudSyncAgentTest {

    @Test
    public void aBackupGivesTheLayoutJsonAndItsRecoveryRestoresTheLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStarter.start();
        CloudAppStandIn cloud = new CloudAppStandIn(app, LauncherCloudSyncAgent.class);

        Bundle backup = cloud.call(1, null);
        JsonArray added = cloud.readAdded(backup);
        // The module's file holds each object as a string.
        assertTrue(JsonParser.parseString(added.get(0).getAsString()).getAsJsonObject()
                .get("LAYOUT").toString().contains("com.example.clock"));

        LauncherBackupRestoreTest.moveClock(app, launcher);

        cloud.call(6, null);
        // The recovery file is written under the app_layout module and holds the same array the
        // backup gave, so the restore should put the clock back at 0,1.
        cloud.call(7, cloud.recoveryData("app_layout", added));
        Bundle end = cloud.call(8, new Bundle());
        assertTrue(end.getBoolean(LauncherCloudSyncAgent.KEY_HANDLE_MSG_RESULT));
        LauncherStarter.settle(launcher);
        assertEquals("com.example.clock", LauncherBackupRestoreTest.packageAt(launcher, 0, 1));
        assertNull(LauncherBackupRestoreTest.packageAt(launcher, 3, 3));
    }

    @Test
    public void aRequestThatFailsStillGetsAReplySayingSo() throws Exception {
        // No launcher is started here; only the agent's reply is checked.
        CloudAppStandIn cloud = new CloudAppStandIn(RuntimeEnvironment.getApplication(),
                LauncherCloudSyncAgent.class);
        // The account comes as the platform's type, not the cloud SDK's.
        Bundle data = new Bundle();
        data.putParcelable("ht_account", new Account("user", "com.heytap.cloud"));
        data.putString("method_key", "7");

        Bundle reply = cloud.call(2, data);
        assertNotNull(reply);
        // The default of true makes this check fail if the result key is absent, so the reply must
        // say false outright. The method_key sent must also come back unchanged.
        assertFalse(reply.getBoolean(LauncherCloudSyncAgent.KEY_HANDLE_MSG_RESULT, true));
        assertEquals("7", reply.getString("method_key"));
    }
}

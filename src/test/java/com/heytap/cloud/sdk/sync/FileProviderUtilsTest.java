package com.heytap.cloud.sdk.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.cloud.sdk.AgentService;
import com.oppo.launcher.backup.CloudAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderUtilsTest {

    @Test
    public void dataFromTheCloudIsTakenOnlyWhenItsMd5Matches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudAppStandIn cloud = new CloudAppStandIn(app, null);
        JsonArray layout = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("itemId", 1);
        layout.add(item);
        Bundle data = cloud.recoveryData("app_layout", layout);
        assertTrue(FileProviderUtils.checkDataMd5(app, data));

        // The replaced value is a well-formed 32-hex string that does not match the data, so the
        // check fails on the digest itself.
        data.putString("add_metadata_md5", "0123456789abcdef0123456789abcdef");
        assertFalse(FileProviderUtils.checkDataMd5(app, data));
        // An empty bundle carries no md5 at all and is rejected too.
        assertFalse(FileProviderUtils.checkDataMd5(app, new Bundle()));
    }
}

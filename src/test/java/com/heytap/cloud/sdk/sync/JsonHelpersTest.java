/*
 * Writes three layout items to a cloud file URI, one on its own and two as an array, then reads
 * them back one object at a time and checks their ids come out as 1, 2, 3 and then end.
 */
package com.heytap.cloud.sdk.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oppo.launcher.backup.CloudAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {

    private static JsonObject item(int id) {
        JsonObject object = new JsonObject();
        object.addProperty("itemId", id);
        return object;
    }

    @Test
    public void objectsWrittenToTheCloudFileAreReadBackInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built only for what its construction does: the reference is not kept.
        new CloudAppStandIn(app, null);
        Uri uri = FileProviderUtils.makeUri("app_layout", "backup", "add", false);

        JsonWriterHelper writer = new JsonWriterHelper(app);
        assertTrue(writer.open(uri));
        writer.appendJsonObject(item(1));
        JsonArray more = new JsonArray();
        more.add(item(2));
        more.add(item(3));
        // The array's members are read back below as separate objects 2 and 3, after object 1.
        writer.appendJsonArray(more);
        writer.close();

        JsonReaderHelper reader = new JsonReaderHelper(app);
        assertTrue(reader.open(uri));
        for (int id = 1; id <= 3; id++) {
            assertTrue(reader.hasNext());
            assertEquals(id, reader.nextJsonObject().get("itemId").getAsInt());
        }
        // After the third object the reader reports no more.
        assertFalse(reader.hasNext());
        reader.close();
    }
}

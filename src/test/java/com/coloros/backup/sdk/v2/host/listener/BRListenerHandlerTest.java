/*
 * Checks that BRListenerHandler holds back a parent plugin's end until its registered child has
 * ended. Two service infos are added through onPluginAdd, the child naming the parent's unique ID
 * as its parent. Ends are then reported through the handler, and the main looper is drained so
 * that posted callbacks reach the recording listener. The list of ended IDs is the test's only
 * observation.
 */
package com.coloros.backup.sdk.v2.host.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.coloros.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.coloros.backup.sdk.v2.host.BRPluginProxy;
import com.coloros.backup.sdk.v2.host.BRPluginServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BRListenerHandlerTest {

    /**
     * Builds a service info whose config bundle carries only a unique ID and a parent ID, where a
     * null parent ID marks a top-level plugin; the component name is fixed and no assertion reads
     * it.
     */
    private static BRPluginServiceInfo info(String id, String parentId) {
        Bundle bundle = new Bundle();
        bundle.putString(BRPluginConfig.KEY_UNIQUE_ID, id);
        bundle.putString(BRPluginConfig.KEY_PARENT_ID, parentId);
        return new BRPluginServiceInfo(new BRPluginConfig(bundle), new ComponentName("app", "Service"));
    }

    @Test
    public void aParentsEndReachesTheAppOnlyAfterItsChildrenEnd() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ends = new ArrayList<>();
        BRListenerHandler handler = new BRListenerHandler(Looper.getMainLooper());
        handler.setListener(new BRListener() {
            @Override public void onPluginCreate(BRPluginProxy p, Bundle b) { }
            @Override public void onPluginPreview(BRPluginProxy p, Bundle b) { }
            @Override public void onPluginPrepare(BRPluginProxy p, Bundle b) { }
            @Override public void onPluginStart(BRPluginProxy p, Bundle b) { }
            // Only ends are recorded, by unique ID, so the assertions see both which ends arrived
            // and in what order.
            @Override public void onPluginEnd(BRPluginProxy p, Bundle b) { ends.add(p.getServiceInfo().getUniqueID()); }
            @Override public void onAllEnd(Bundle b) { }
            @Override public void onProgressChanged(BRPluginProxy p, Bundle b) { }
            @Override public void onError(BRPluginProxy p, Bundle b) { }
        });
        BRPluginServiceInfo parent = info("launcher", null);
        BRPluginServiceInfo child = info("launcher.widgets", "launcher");
        handler.onPluginAdd(parent, null);
        handler.onPluginAdd(child, null);

        handler.onPluginEnd(new BRPluginProxy(app, parent), new Bundle());
        // Callbacks reach the listener through the main looper, so without idling the list would
        // stay empty whether or not the end was held back.
        shadowOf(Looper.getMainLooper()).idle();
        // Zero here shows the parent's end was withheld because its child had not yet ended.
        assertEquals(0, ends.size());

        handler.onPluginEnd(new BRPluginProxy(app, child), new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // After the child ends, exactly one ID arrives, the parent's; the child's own end never
        // reaches the listener.
        assertEquals(List.of("launcher"), ends);
    }
}

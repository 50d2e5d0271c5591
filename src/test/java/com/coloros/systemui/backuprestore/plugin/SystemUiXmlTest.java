/*
 * Round-trips system UI settings through the backup XML composer and parser, and checks that the
 * values reach the proxy registered for their keys. The proxy manager is set up first, so the
 * parser has a proxy to look keys up in when it parses and restores.
 */
package com.coloros.systemui.backuprestore.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.ArraySet;

import org.robolectric.RuntimeEnvironment;

import com.coloros.systemui.backuprestore.proxy.AbsBackupRestoreProxy;
import com.coloros.systemui.backuprestore.proxy.BackupRestoreProxyManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A plain Application until the manifest's LauncherApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class SystemUiXmlTest {

    /**
     * Lists the keys "brightness" and "wifi_tile", backs up nothing, and keeps every restored pair
     * in restored so the test can read them.
     */
    private static class RecordingProxy extends AbsBackupRestoreProxy {
        final HashMap<String, String> restored = new HashMap<>();

        @Override
        public ArraySet<String> loadKeys() {
            ArraySet<String> keys = new ArraySet<>();
            keys.add("brightness");
            keys.add("wifi_tile");
            return keys;
        }

        @Override
        public HashMap<String, String> onBackup(Context context) {
            return new HashMap<>();
        }

        @Override
        public void onRestore(Context context, HashMap<String, String> dataMap) {
            restored.putAll(dataMap);
        }
    }

    @Test
    public void composedRecordsAreParsedBackAndRestoredToTheirProxy() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingProxy proxy = new RecordingProxy();
        androidx.collection.ArraySet<AbsBackupRestoreProxy> proxies = new androidx.collection.ArraySet<>();
        proxies.add(proxy);
        // The manager holds only this proxy, so only its two keys are known while parsing.
        BackupRestoreProxyManager.Companion.getInstance().init(proxies);

        SystemUiXmlComposer composer = new SystemUiXmlComposer();
        assertTrue(composer.startCompose());
        assertTrue(composer.addRecord("brightness", "80"));
        assertTrue(composer.addRecord("wifi_tile", "true"));
        // The composer accepts a key that no proxy lists, yet the parser's count below is 2, not
        // 3, so that record is not counted.
        assertTrue(composer.addRecord("unknown_key", "x"));
        assertTrue(composer.endCompose());

        SystemUiXmlParser parser = new SystemUiXmlParser();
        parser.parse(composer.getXmlInfo(), context);
        assertEquals(2, parser.getItemCount());
        // Restore hands the parsed pairs to the proxy, and its map then holds the two composed
        // values.
        parser.restore(context);
        assertEquals("80", proxy.restored.get("brightness"));
        assertEquals("true", proxy.restored.get("wifi_tile"));
    }
}

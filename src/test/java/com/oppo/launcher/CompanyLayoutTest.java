/*
 * Writes two default_workspace.xml layouts into a temporary folder, one under my_company and one
 * under my_carrier, points the oplus.partitions.root system property at that folder, and starts
 * the launcher. The test expects the dock and first page to be built from the my_company file:
 * notes alone in the dock and weather at cell 2,3, with no sign of the carrier's clock.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.model.data.ItemInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the vendor's company partition holds a home screen
 * (my_company/etc/default_workspace.xml), a first start loads it, before the carrier's.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyLayoutTest {

    /**
     * TemporaryFolder creates a fresh root before each test and deletes it afterwards, so layouts
     * from one run do not leak into another.
     */
    @Rule
    public TemporaryFolder partitions = new TemporaryFolder();

    private void writeLayout(String partition, String favorites) throws IOException {
        // For example, partition my_company gives root/my_company/etc/default_workspace.xml;
        // mkdirs creates the missing directories first.
        File file = new File(partitions.getRoot(), partition + "/etc/default_workspace.xml");
        file.getParentFile().mkdirs();
        // favorites is spliced in raw, so it must already be well-formed favorite elements.
        Files.write(file.toPath(), ("<favorites>" + favorites + "</favorites>")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartLoadsTheCompanysLayoutBeforeTheCarriers() throws IOException {
        // Container -101 puts notes in the dock; weather has no container attribute and is
        // expected on screen 0 at x 2, y 3.
        writeLayout("my_company",
                "<favorite packageName=\"com.example.notes\" className=\"com.example.notes.MainActivity\""
                + " container=\"-101\" screen=\"0\" x=\"0\" y=\"0\" />"
                + "<favorite packageName=\"com.example.weather\""
                + " className=\"com.example.weather.MainActivity\" screen=\"0\" x=\"2\" y=\"3\" />");
        writeLayout("my_carrier",
                "<favorite packageName=\"com.example.clock\" className=\"com.example.clock.MainActivity\""
                + " container=\"-101\" screen=\"0\" x=\"0\" y=\"0\" />");
        // The partitions' paths are fixed when the launcher's classes load, which the start does.
        System.setProperty("oplus.partitions.root", partitions.getRoot().getPath());

        Launcher launcher = LauncherStarter.start();

        // The carrier's layout would have put the clock in the dock.
        ShortcutAndWidgetContainer dock = launcher.getHotseat().getShortcutsAndWidgets();
        // Exactly one child rules out the carrier's clock being added beside the notes icon.
        assertEquals(1, dock.getChildCount());
        assertEquals("com.example.notes", packageOf(dock.getChildAt(0)));
        assertEquals("com.example.weather",
                packageOf(launcher.getWorkspace().getScreenWithId(0).getChildAt(2, 3)));
    }

    private static String packageOf(View icon) {
        // The icon's tag must be an ItemInfo with a target component, or this line throws.
        return ((ItemInfo) icon.getTag()).getTargetComponent().getPackageName();
    }
}

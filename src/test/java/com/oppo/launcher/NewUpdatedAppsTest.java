/*
 * Writes the list to the path that NewUpdatedAppsManager names, installs two extra apps, starts
 * the launcher, and reads the icons' labels. Kettle and clock are listed and must show the mark;
 * oar is installed but unlisted and must not. The list is deleted after each test. label walks the
 * view tree depth first and returns the first BubbleTextView whose text ends with the title.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The system's list of updated apps not yet launched, written before the launcher's
 * process starts, marks their icons in the standard mode, the mode of a first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewUpdatedAppsTest {

    private final File mList = new File(NewUpdatedAppsManager.PATH_NEW_UPDATED_APPS_LIST_O,
            "notLaunchedPkgs.xml");

    @After
    public void removeList() {
        // The file sits on the host's file system, which outlives the test, so it is deleted to
        // keep it from reaching a later launcher.
        mList.delete();
    }

    @Test
    public void theListedAppsShowTheUpdateMarkOnThePages() throws IOException {
        mList.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(mList)) {
            // The list must be written before start, because the launcher reads it while it
            // starts. Only kettle and clock are listed.
            out.write("<gs><p att=\"com.example.kettle\"/><p att=\"com.example.clock\"/></gs>");
        }
        LauncherStarter.install("com.example.kettle", "Kettle");
        LauncherStarter.install("com.example.oar", "Oar");
        Launcher launcher = LauncherStarter.start();

        for (String app : new String[] {"Kettle", "Clock"}) {
            // A marked label is "@" followed by the title, with exactly one ImageSpan over its
            // first character. For Kettle the label must read "@Kettle".
            CharSequence label = label(launcher.getWorkspace(), app);
            assertEquals("@" + app, label.toString());
            assertEquals(1, ((Spanned) label).getSpans(0, 1, ImageSpan.class).length);
        }
        assertEquals("Oar", label(launcher.getWorkspace(), "Oar").toString());
    }

    /** The label of the icon under {@code view} that ends with {@code title}, null if none. */
    private static CharSequence label(View view, String title) {
        // The test is endsWith rather than equals, because a marked label carries the prefix. A
        // view's own text is checked before its children, and the loop's ViewGroup condition skips
        // views that are not groups.
        if (view instanceof BubbleTextView && ((TextView) view).getText().toString().endsWith(title)) {
            return ((TextView) view).getText();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CharSequence found = label(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package com.android.launcher3.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.FolderInfo;
import com.oppo.launcher.LauncherStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 4, job 3, from the start: the default folder opens with its items, is renamed, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    private com.oppo.launcher.Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    @Before
    public void setUp() {
        mLauncher = LauncherStarter.start();
        mWorkspace = mLauncher.getWorkspace();
    }

    @Test
    public void folderOpensWithItsItemsAndIsRenamed() {
        FolderIcon tools = (FolderIcon) WorkspaceTest.find(mWorkspace, "Tools");
        FolderInfo folderInfo = tools.getFolderInfo();

        tools.performClick();
        Folder open = Folder.getOpen(mLauncher);
        assertSame(tools.getFolder(), open);
        assertNotNull(WorkspaceTest.find(open, "com.example.notes"));
        assertNotNull(WorkspaceTest.find(open, "com.example.weather"));

        // Renaming the open folder renames its icon.
        open.startEditingFolderName();
        open.mFolderName.setText("Work");
        open.doneEditingFolderName(true);
        assertEquals("Work", folderInfo.title.toString());
        assertEquals("Work", tools.getFolderName().getText().toString());

        open.close(false);
        assertNull(Folder.getOpen(mLauncher));
    }
}

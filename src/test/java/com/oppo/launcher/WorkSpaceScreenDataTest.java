/*
 * Builds one page's data by hand and checks where the first free cell of a 4x4 grid falls. A
 * 3-wide widget and a folder fill row 0, while an icon whose container is the folder's id goes
 * into that folder and takes no cell on the page.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's data: free cells skip its widgets and icons but not the items inside folders. */
@RunWith(RobolectricTestRunner.class)
public class WorkSpaceScreenDataTest {

    @Test
    public void firstEmptyCellSkipsTakenCellsRowByRow() {
        WorkSpaceScreenData page = new WorkSpaceScreenData();
        int[] cell = new int[2];
        // With no page data at all, the search finds nothing and returns false before any item is
        // added.
        assertFalse(WorkSpaceScreenData.findFirstEmptyCell(cell, null, 4, 4));

        LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(1, null);
        widget.container = Favorites.CONTAINER_DESKTOP;
        widget.cellX = 0;
        widget.cellY = 0;
        widget.spanX = 3;
        widget.spanY = 1;
        page.addItem(widget, false);

        FolderInfo folder = new FolderInfo();
        folder.id = 7;
        folder.container = Favorites.CONTAINER_DESKTOP;
        folder.cellX = 3;
        folder.cellY = 0;
        page.addItem(folder, false);

        WorkspaceItemInfo inFolder = new WorkspaceItemInfo();
        inFolder.container = 7;
        inFolder.cellX = 0;
        inFolder.cellY = 1;
        page.addItem(inFolder, false);

        // Row 0 is full, with the widget on x 0 to 2 and the folder on x 3. The folder's item at
        // 0,1 is not counted, so the row-by-row search stops at x 0, y 1.
        assertTrue(WorkSpaceScreenData.findFirstEmptyCell(cell, page, 4, 4));
        assertArrayEquals(new int[] {0, 1}, cell);
        assertEquals(1, page.findOrMakeFolder(7).contents.size());
        assertEquals(1, page.appWidgets.size());
    }
}

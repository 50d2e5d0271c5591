package com.oppo.launcher.pagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PagePreviewItemViewTest {

    @Test
    public void anIconDroppedOnAPageThumbnailMovesToThatPage() {
        Launcher launcher = Robolectric.buildActivity(com.oppo.launcher.Launcher.class).setup().get();
        WorkspaceItemInfo app = new WorkspaceItemInfo();
        app.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        app.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        app.screenId = 0;
        app.cellX = 0;
        app.cellY = 0;
        app.title = "Mail";
        app.intent = new Intent(Intent.ACTION_MAIN).setClassName("com.example.mail", ".Main");
        launcher.startBinding();
        launcher.bindScreens(IntArray.wrap(0, 1));
        launcher.bindItems(new ArrayList<>(Collections.singletonList(app)), false);
        launcher.finishBindingItems(0);
        View icon = launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 0);
        CellLayout secondPage = launcher.getWorkspace().getScreenWithId(1);

        PagePreviewItemView thumbnail = new PagePreviewItemView(launcher);
        thumbnail.setCellLayout(secondPage, 1);
        DropTarget.DragObject drag = new DropTarget.DragObject(launcher);
        drag.dragInfo = app;
        drag.originalView = icon;
        assertTrue(thumbnail.acceptDrop(drag));
        thumbnail.onDrop(drag, null);

        assertSame(icon, secondPage.getChildAt(0, 0));
        assertEquals(1, app.screenId);
        assertFalse(launcher.getWorkspace().getScreenWithId(0).isOccupied(0, 0));
    }
}

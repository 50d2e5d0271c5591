/*
 * Exercises the Launcher activity: its created views, lifecycle events, binding of model items
 * onto workspace pages, and moves through the StateManager. Most tests take a settled launcher
 * from LauncherStarter.start. The lifecycle test instead steps a Robolectric ActivityController by
 * hand, so it can attach an observer between create and start.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntArray;

import com.android.launcher3.statemanager.StateManager;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherStateTest {

    private Launcher startLauncher() {
        // Started and settled, so that the model's loader is done before the next test.
        return LauncherStarter.start();
    }

    @Test
    public void onCreateSetsUpWorkspaceHotseatAndDragLayer() {
        Launcher launcher = startLauncher();
        assertNotNull(launcher.getDeviceProfile());
        // The workspace and the hotseat are both direct children of the drag layer, and a fresh
        // launcher rests in NORMAL.
        assertSame(launcher.getDragLayer(), launcher.getWorkspace().getParent());
        assertSame(launcher.getDragLayer(), launcher.getHotseat().getParent());
        assertSame(LauncherState.NORMAL, launcher.getStateManager().getState());
    }

    @Test
    public void lifecycleObserversFollowTheLauncher() {
        // The controller is built by hand so the observer joins after create but before start and
        // resume.
        ActivityController<com.oppo.launcher.Launcher> controller = Robolectric.buildActivity(com.oppo.launcher.Launcher.class);
        Launcher launcher = controller.create().get();
        List<Lifecycle.Event> events = new ArrayList<>();
        launcher.getLifecycle().addObserver(
                (LifecycleEventObserver) (owner, event) -> events.add(event));
        controller.start().resume();
        // Settles the launcher after resume so its posted start-up work has run before the pause.
        LauncherStarter.settle(controller.get());
        controller.pause();
        assertTrue(events.contains(Lifecycle.Event.ON_RESUME));
        // Pause is the last step driven, so ON_PAUSE must be the final recorded event.
        assertSame(Lifecycle.Event.ON_PAUSE, events.get(events.size() - 1));
    }

    @Test
    public void bindCallbacksPutItemsOnTheirPages() {
        Launcher launcher = startLauncher();
        // The item is built by hand rather than loaded: desktop container, page id 1, cell (2, 1).
        WorkspaceItemInfo app = new WorkspaceItemInfo();
        app.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        app.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        app.screenId = 1;
        app.cellX = 2;
        app.cellY = 1;
        app.title = "Clock";
        app.intent = new Intent(Intent.ACTION_MAIN).setClassName("com.example.clock", ".Main");

        // The binding calls run in order: startBinding, then screens 0 and 1 so page 1 exists for
        // the item, then the items, then finishBindingItems. After these, the workspace no longer
        // reports loading.
        launcher.startBinding();
        launcher.bindScreens(IntArray.wrap(0, 1));
        launcher.bindItems(new ArrayList<>(Collections.singletonList(app)), false);
        launcher.finishBindingItems(0);

        // The icon is found by page id and cell, which proves the bind used the item's screenId,
        // cellX and cellY.
        View icon = launcher.getWorkspace().getScreenWithId(1).getChildAt(2, 1);
        assertTrue(icon instanceof BubbleTextView);
        assertEquals("Clock", ((BubbleTextView) icon).getText().toString());
        assertFalse(launcher.isWorkspaceLoading());

        // A tap on the icon starts its app.
        icon.performClick();
        // Robolectric records the started intent instead of launching it, so the package can be
        // checked.
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.clock", started.getComponent().getPackageName());
    }

    @Test
    public void goToStateTellsListenersAndBackReturnsToNormal() {
        Launcher launcher = startLauncher();
        StateManager<LauncherState> manager = launcher.getStateManager();
        List<LauncherState> seen = new ArrayList<>();
        // The listener records each transition's start and completion, so a move out and back
        // gives four entries.
        manager.addStateListener(new StateManager.StateListener<LauncherState>() {
            @Override
            public void onStateTransitionStart(LauncherState toState) {
                seen.add(toState);
            }

            @Override
            public void onStateTransitionComplete(LauncherState finalState) {
                seen.add(finalState);
            }
        });

        // With false there is no animation, so the move to TOGGLE_BAR completes at once, filling
        // entries 0 and 1.
        manager.goToState(LauncherState.TOGGLE_BAR, false);
        assertTrue(manager.isInStableState(LauncherState.TOGGLE_BAR));
        // NORMAL is the state this move came from.
        assertTrue(launcher.isFromState(LauncherState.NORMAL));

        launcher.onBackPressed();
        // Back animates the launcher home; the move completes when its animation ends.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertSame(LauncherState.NORMAL, manager.getState());
        // Two entries per move, start then complete: indices 0 and 1 for TOGGLE_BAR, indices 2 and
        // 3 for NORMAL.
        assertEquals(4, seen.size());
        assertSame(LauncherState.TOGGLE_BAR, seen.get(1));
        assertSame(LauncherState.NORMAL, seen.get(3));
    }
}

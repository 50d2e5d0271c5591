package com.android.launcher3.touch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.ComponentKey;
import com.oppo.launcher.allapps.DrawAppSortManagerUtil;

/**
 * What a tap on an item does: an app or shortcut is started, a folder opens.
 */
public class ItemClickHandler {
    private static final String TAG = "ItemClickHandler";

    /**
     * Instance used for click handling on items
     */
    public static final OnClickListener INSTANCE = ItemClickHandler::onClick;

    /** Keeps an icon pressed-looking while the finger is on it. */
    public static final View.OnTouchListener TOUCH_LISTENER = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN && v instanceof BubbleTextView) {
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
        }
        return false;
    };

    private static void onClick(View v) {
        // Make sure that rogue clicks don't get through while allapps is launching, or after the
        // view has detached (it's possible for this to happen if the view is removed mid touch).
        if (v.getWindowToken() == null) {
            return;
        }

        Launcher launcher = Launcher.getLauncher(v.getContext());
        if (launcher.getWorkspace() != null && launcher.getWorkspace().isSwitchingState()) {
            return;
        }

        Object tag = v.getTag();
        if (tag instanceof WorkspaceItemInfo && launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)
                && launcher instanceof com.oppo.launcher.Launcher) {
            // In the page preview a tap selects the icon, or unselects it, for a batch action.
            ((com.oppo.launcher.Launcher) launcher).getBatchDragViewManager().selectView(v);
        } else if (tag instanceof WorkspaceItemInfo) {
            startAppShortcutOrInfoActivity(v, (ItemInfo) tag, launcher);
        } else if (tag instanceof FolderInfo) {
            if (v instanceof FolderIcon) {
                onClickFolderIcon(v);
            }
        } else if (tag instanceof AppInfo) {
            if (launcher.isAllAppsViewInSelectState()
                    && launcher.getAppsView() instanceof ColorAllAppsContainerView) {
                // In the drawer's selection mode a tap selects the app, or unselects it.
                ((ColorAllAppsContainerView) launcher.getAppsView()).selectView(v);
                return;
            }
            AppInfo app = (AppInfo) tag;
            // Each start from the drawer counts towards the sort by frequency of use.
            DrawAppSortManagerUtil.handleAppInfoClick(launcher,
                    new ComponentKey(app.componentName, app.user));
            startAppShortcutOrInfoActivity(v, app, launcher);
        }
    }

    /**
     * Event handler for a folder icon click.
     *
     * @param v The view that was clicked. Must be an instance of {@link FolderIcon}.
     */
    public static void onClickFolderIcon(View v) {
        Folder folder = ((FolderIcon) v).getFolder();
        if (!folder.isOpen() && !folder.isDestroyed()) {
            // Open the requested folder
            folder.animateOpen();
        }
    }

    private static void startAppShortcutOrInfoActivity(View v, ItemInfo item, Launcher launcher) {
        Intent intent = item.getIntent();
        if (intent == null) {
            throw new IllegalArgumentException("Input must have a valid intent");
        }
        intent = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (v != null) {
            intent.setSourceBounds(launcher.getViewBounds(v));
        }
        launcher.startActivitySafely(v, intent, item);
    }
}

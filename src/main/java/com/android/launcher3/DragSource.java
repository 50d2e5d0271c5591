package com.android.launcher3;

import android.view.View;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.userevent.nano.LauncherLogProto;

import java.util.ArrayList;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {

    /**
     * A callback made back to the source after an item from this source has been dropped on a
     * DropTarget.
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success);

    default void fillInLogContainerData(ItemInfo childInfo, LauncherLogProto.Target child,
            ArrayList<LauncherLogProto.Target> parents) {
    }
}

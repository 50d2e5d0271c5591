/*
 * Contract for a selectable icon view: it stores a folder and drag source and applies a selected
 * state for a screen, optionally animated.
 */
package com.oppo.launcher.batchdrag;

import com.android.launcher3.DragSource;
import com.android.launcher3.folder.Folder;

public interface ISelectableBubbleTextView {
    void setFolder(Folder folder);
    Folder getFolder();
    void setDragSource(DragSource dragSource);
    DragSource getDragSource();
    void applySelectedState(boolean selected, int whichScreen, boolean anim);
}

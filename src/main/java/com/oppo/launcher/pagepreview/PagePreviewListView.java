/*
 * Makes the paged preview list a drop target: it finds the visible preview item under the drag
 * point on the current page and forwards enter, exit, accept and drop calls to that item.
 * mDragTargetPage holds the item between calls, and onDragOver swaps it when the pointer moves to
 * another item or off all items. Holding the drag inside an edge strip arms mOnScrollAlarm, which
 * snaps one page that way after 500 ms. mScrollPauseAlarm then makes onDragOver return early for
 * 800 ms, after which it re-runs onDragOver with the same drag object. onDragExit cancels both
 * alarms, and so does onDrop once an item has taken the drop.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.Alarm;
import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DropTarget;
import com.android.launcher3.OnAlarmListener;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.views.VHPageScrollRecyclerView;
import com.oppo.launcher.views.VHRecyclerPageItemLayout;

public class PagePreviewListView extends VHPageScrollRecyclerView
    implements DropTarget {

    private static final String TAG = "PagePreviewListView";
    private static final boolean DEBUG_ENABLE = false;
    private static final boolean DEBUG_DRAG = false;

    private Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    /**
     * Width in pixels of the left and right strips that trigger page scrolling, read once from a
     * dimension resource.
     */
    private int mScrollZoneWidth;
    /**
     * Milliseconds the drag must stay in an edge strip before the list snaps a page.
     */
    private static final int SCROLL_DELAY_TIME = 500;
    /**
     * Milliseconds after a snap during which onDragOver ignores calls; when it ends, onDragOver
     * runs again for the new page.
     */
    private static final int RESCROLL_DELAY = 800;

    private final Alarm mOnScrollAlarm = new Alarm();
    private final Alarm mScrollPauseAlarm = new Alarm();
    private static final int SCROLL_NONE = -1;
    private static final int SCROLL_LEFT = 0;
    private static final int SCROLL_RIGHT = 1;

    /**
     * Item currently under the drag. onDragEnter, onDragOver and acceptDrop set it, onDragExit
     * clears it, and onDrop forwards to it. It may be null when the point is over no item.
     */
    private PagePreviewItemView mDragTargetPage;
    /**
     * Scratch rect reused for each child tested in getTargetPagePreviewItemView; its contents hold
     * only during one loop pass.
     */
    private Rect mPreviewItemRect = new Rect();
    private int mScrollDir = SCROLL_NONE;

    public PagePreviewListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagePreviewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must resolve to a Launcher, or this cast throws during inflation.
        mLauncher = (Launcher) Launcher.fromContext(context);
        mWorkspace = mLauncher.getWorkspace();

        mScrollZoneWidth = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    }

    @Override
    public boolean isDropEnabled() {
        Folder openFolder = Folder.getOpen(mLauncher);
        if (openFolder != null) return false;
        if (getVisibility() == View.VISIBLE) return true;
        return false;
    }

    @Override
    public void onDrop(DragObject dragObject, DragOptions options) {
        DebugLog.debugDrag(TAG, " onDrop dragObject = " + dragObject);

        if (dragObject == null) {
            DebugLog.e(TAG, "onDrop -- dragObject is null!");
            return;
        }

        // With no resolved item there is nothing to forward the drop to, so it is logged and
        // ignored.
        if (mDragTargetPage == null) {
            DebugLog.w(TAG, "onDrop -- mDragTargetPage is null!");
            return;
        }

        mDragTargetPage.onDrop(dragObject, options);

        // Cancelled after forwarding so that a pending edge scroll, or the re-run after a pause,
        // cannot fire once the drop is done.
        mOnScrollAlarm.cancelAlarm();
        mScrollPauseAlarm.cancelAlarm();
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        PagePreviewItemView target = getTargetPagePreviewItemView(dragObject);

        // The previous item gets an exit only if the new point resolves to a different item, so
        // entering the same item twice does not exit it.
        if (mDragTargetPage != null && mDragTargetPage != target) {
            mDragTargetPage.onDragExit();
        }

        mDragTargetPage = target;
        if (mDragTargetPage != null) {
            mDragTargetPage.onDragEnter(dragObject);
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        if (mScrollPauseAlarm.alarmPending()) {
            // Do not respond if we are in middle of snapping to a page.
            return;
        }
        // Ensure that we only accept full positive span drops.
        ItemInfo tag = dragObject.dragInfo;
        if (tag.spanX < 0 || tag.spanY < 0) {
            throw new RuntimeException("Improper spans found");
        }

        PagePreviewItemView newTargetPage = getTargetPagePreviewItemView(dragObject);
        // When the pointer crosses to another item, or off all items (null), the old item gets
        // both its cell layout's drag exit and its own exit before the new item is entered.
        // Staying on one item causes no repeated enter.
        if (newTargetPage != mDragTargetPage) {
            if (mDragTargetPage != null) {
                mDragTargetPage.getCellLayout().onDragExit(dragObject);
                mDragTargetPage.onDragExit();
            }

            mDragTargetPage = newTargetPage;
            if (mDragTargetPage != null) {
                mDragTargetPage.onDragEnter(dragObject);
            }
        }

        // dragObject.x is in this view's coordinates. For example, with a 40 px zone and a 1000 px
        // width, x below 40 is the left strip and x above 960 is the right strip.
        boolean isOverLeftScroll = dragObject.x < mScrollZoneWidth;
        boolean isOverRightScroll = dragObject.x > getWidth() - mScrollZoneWidth;

        // Scrolling left needs a previous page and scrolling right needs a next one. Anywhere
        // else, including the outer edge of the first or last page, the pending scroll is
        // cancelled and the direction reset.
        if (getCurrentPage() > 0 && isOverLeftScroll) {
            startScroll(SCROLL_LEFT, dragObject);
        } else if (getCurrentPage() < getPageCount() - 1 && isOverRightScroll) {
            startScroll(SCROLL_RIGHT, dragObject);
        } else {
            mOnScrollAlarm.cancelAlarm();
            if (mScrollDir != SCROLL_NONE) {
                mScrollDir = SCROLL_NONE;
            }
        }
    }

    private void startScroll(int scrollDir, DragObject dragObject) {
        // Re-arms only when nothing is pending or the direction changed. If it re-armed on every
        // drag-over, each move would restart the 500 ms countdown and it would never elapse.
        if (!mOnScrollAlarm.alarmPending() || mScrollDir != scrollDir) {
            mScrollDir = scrollDir;
            mOnScrollAlarm.cancelAlarm();
            mOnScrollAlarm.setOnAlarmListener(new OnScrollListener(dragObject));
            mOnScrollAlarm.setAlarm(SCROLL_DELAY_TIME);
        }
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        // Clears the target and all scroll state so the next drag starts fresh.
        if (mDragTargetPage != null) {
            mDragTargetPage.onDragExit();
            mDragTargetPage = null;
        }

        mOnScrollAlarm.cancelAlarm();
        mScrollPauseAlarm.cancelAlarm();
        mScrollDir = SCROLL_NONE;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        ItemInfo info = dragObject.dragInfo;
        // No drop is accepted while the workspace is switching state.
        if (mWorkspace != null && mWorkspace.isSwitchingState()) {
            DebugLog.i(TAG, "acceptDrop. Workspace isSwitchingState, can't accept!");
            return false;
        }

        // Re-resolves the target from the current point, so onDrop forwards to the item chosen
        // here.
        mDragTargetPage = getTargetPagePreviewItemView(dragObject);
        if (mDragTargetPage == null) {
            DebugLog.debug(TAG, "acceptDrop. mDragTargetPage is null.");
            return false;
        }

        // For drags coming from a popup container, an item the model already holds as a shortcut
        // is refused and a toast is shown.
        if (dragObject.dragSource instanceof PopupContainerWithArrow) {
            // Pinned short cuts should not exist
            Launcher launcher = mLauncher;
            if (launcher != null) {
                ColorLauncherModel model = launcher.getModel();
                if (model != null && model.isShortcutExist(info)) {
                    DebugLog.debugDrag(TAG, "acceptDrop -- the drag is attempt to pin a shortcut but the shortcut has already pinned!");
                    Toast.makeText(mLauncher, mLauncher.getResources().getString(R.string.shortcut_already_exist),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        return mDragTargetPage.acceptDrop(dragObject);
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    private PagePreviewItemView getTargetPagePreviewItemView(DragObject dragObject) {
         // Converts the drag point to screen coordinates by adding this view's global visible
         // top-left. For example, a list at global (0, 1800) with a drag at (300, 50) is tested at
         // (300, 1850).
         Rect previewListRect = new Rect();
         getGlobalVisibleRect(previewListRect, null);

         int dragObjectX = dragObject.x + previewListRect.left;
         int dragObjectY = dragObject.y + previewListRect.top;

         return getTargetPagePreviewItemView(previewListRect, dragObjectX, dragObjectY);
    }

    public PagePreviewItemView getTargetPagePreviewItemView(Rect previewListRect, int dragObjectX, int dragObjectY) {
        int currentPage = getCurrentPage();
        // Only the current page's layout is searched. If the layout manager has no view at that
        // position, the result is null.
        VHRecyclerPageItemLayout page = (VHRecyclerPageItemLayout) getLayoutManager().findViewByPosition(currentPage);
        if (page == null) {
            DebugLog.e(TAG, "getTargetPagePreviewItemView. page is null! currentPage = " + currentPage);
            return null;
        }

        int nums = page.getChildCount();
        PagePreviewItemView targetPreviewItemView = null;
        for (int i = 0; i < nums; i++) {
            mPreviewItemRect.setEmpty();
            View childAt = page.getChildAt(i);

            if (childAt.getVisibility() != View.VISIBLE) continue;
            childAt.getGlobalVisibleRect(mPreviewItemRect, null);

            // Stretches each item's hit box down to the list's bottom. For example, with an item
            // bottom of 1900 and a list bottom of 2000, a point at y 1950 still hits that item.
            if (previewListRect != null) {
                mPreviewItemRect.bottom = previewListRect.bottom;
            }

            // The first visible child containing the point wins; if none does, null is returned.
            if (mPreviewItemRect.contains(dragObjectX, dragObjectY)) {
                targetPreviewItemView = (PagePreviewItemView) childAt;
                break;
            }
        }

        return targetPreviewItemView;
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    /**
     * Re-runs the drag-over handling once the pause after a page snap has passed.
     */
    private class OnScrollFinishedListener implements OnAlarmListener {
        private final DragObject mDragObject;

        OnScrollFinishedListener(DragObject dragObject) {
            mDragObject = dragObject;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            onDragOver(mDragObject);
        }
    }

    /**
     * Fires after SCROLL_DELAY_TIME and snaps one page in the direction stored in mScrollDir.
     */
    private class OnScrollListener implements OnAlarmListener {
        private final DragObject mDragObject;

        OnScrollListener(DragObject dragObject) {
            mDragObject = dragObject;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            if (mScrollDir == SCROLL_LEFT) {
                snapToPrePage();
            } else if (mScrollDir == SCROLL_RIGHT) {
                snapToNextPage();
            } else {
                // With no direction set, nothing snaps and no pause is started.
                return;
            }
            // Resets the direction so that a later drag-over in a strip arms a fresh alarm for the
            // next page.
            mScrollDir = SCROLL_NONE;

            // Starts the pause that blocks onDragOver. When it ends, onDragOver is re-run with the
            // stored drag object, which can arm the next scroll if that point is still inside an
            // edge strip.
            mScrollPauseAlarm.setOnAlarmListener(new OnScrollFinishedListener(mDragObject));
            mScrollPauseAlarm.setAlarm(RESCROLL_DELAY);
        }
    }
}

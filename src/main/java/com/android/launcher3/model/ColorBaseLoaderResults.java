/*
 * Binds the launcher model to the UI callbacks one screen or the hotseat at a time. startBinding
 * takes a new bind id under the model lock and tells each callback to clear pending binds and
 * start. bindWorkspaceScreen sends the screen order. bindWorkspaceItems picks out the hotseat
 * items, or one screen's items and widgets, from copies of the model lists; it sorts them
 * spatially and posts them in chunks. getDeferredExecutor chooses between the UI executor and one
 * lazily created ViewOnDrawExecutor, which the item binds and both finish calls share, so the
 * finish calls hand the callbacks the same deferred queue.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.ViewOnDrawExecutor;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public abstract class ColorBaseLoaderResults extends LoaderResults{
    private static final String TAG = "ColorBaseLoaderResults";

    // Number of workspace items bound per callback task
    private static final int ITEMS_CHUNK = 12;

    /**
     * Created on the first getDeferredExecutor call that does not request the main thread, then
     * reused, so every deferred bind in this binder queues onto the same instance.
     */
    private ViewOnDrawExecutor mViewOnDrawExecutor;

    /**
     * pageToBindSynchronously is accepted but not forwarded to the superclass.
     */
    ColorBaseLoaderResults(LauncherAppState app, BgDataModel dataModel,
                           AllAppsList allAppsList, int pageToBindSynchronously,
                           BgDataModel.Callbacks[] callbacksList) {
        super(app, dataModel, allAppsList, callbacksList);
    }

    /**
     * Fails with CancellationException when there is no callbacks list; otherwise each callback is
     * cleared and started on the UI thread, in list order.
     */
    public void startBinding() {
        checkCallbacks();
        // The increment and read happen under the model lock so that two binders can never end up
        // with the same id.
        synchronized (mBgDataModel) {
            mBgDataModel.lastBindId++;
            mMyBindingId = mBgDataModel.lastBindId;
        }

        checkCallbacks();
        if(mCallbacksList.length > 0){
            for(final BgDataModel.Callbacks cb: mCallbacksList){
                mUiExecutor.execute(() -> {
                    cb.clearPendingBinds();
                    cb.startBinding();
                });
            }
        }
    }

    /**
     * Throwing CancellationException rather than returning lets a load running with no callbacks
     * list be abandoned by its caller.
     */
    private void checkCallbacks() {
        if(mCallbacksList==null){
            throw new CancellationException("LoaderTask running with no launcher");
        }
    }

    /**
     * Binds the ordered screen ids on the main thread.
     */
    void bindWorkspaceScreen(IntArray orderedScreenIds) {
        checkCallbacks();
        if (mCallbacksList.length > 0) {
            for(final BgDataModel.Callbacks cb: mCallbacksList) {
                mUiExecutor.execute(() -> cb.bindScreens(orderedScreenIds));
            }
        }
    }

    /**
     * Returns a position, not a screen id: ids [3, 5] give 0, and an empty list gives -1.
     */
    int getCurrentScreen(IntArray orderedScreenIds) {
        checkCallbacks();
        int currScreen=-1;
        if (orderedScreenIds.size() > 0) {
            currScreen = 0;
        }

        if (currScreen >= orderedScreenIds.size()) {
            DebugLog.w(TAG, "getCurrentScreen currScreen > size! currScreen = " + currScreen
                    + ", screen ids = " + orderedScreenIds.toConcatString());

            // Only bind to the default position, if exist
            boolean screensExist = orderedScreenIds.size() > 0;
            currScreen = screensExist ? 0 : -1;
        }

        return currScreen;
    }


    /**
     * vHotSeat selects the hotseat and screenId is then unused; otherwise only items on screenId
     * and the contents of their containers are bound, and a negative id only logs a warning.
     */
    void bindWorkspaceItems(int screenId, boolean vHotSeat, boolean deferOnDraw, boolean upMainThread) {
        DebugLog.d(TAG, "bindWorkspaceItems, id = " + screenId + ", hotSeat = " + vHotSeat);

        if (!vHotSeat && deferOnDraw && screenId < 0) {
            DebugLog.w(TAG, "bindWorkspaceItems, screen id must > 0 when not bind hot seat!"
                    + " screenId = " + screenId);
        }

        if (vHotSeat) {
            bindHotSeatItems(deferOnDraw, upMainThread);
        } else {
            bindWorkspaceScreenItems(screenId, deferOnDraw, upMainThread);
        }
    }

    /**
     * Filtering works on a copy because filterCurrentWorkspaceItems purges nulls and reorders its
     * input, which would otherwise change the model's own workspaceItems list.
     */
    private void bindHotSeatItems(boolean deferOnDraw, boolean upMainThread) {
        ArrayList<ItemInfo> hotSeatItems = new ArrayList<>();
        ArrayList<ItemInfo> localWorkspaceItems = new ArrayList<ItemInfo>(this.mBgDataModel.workspaceItems);
        filterCurrentWorkspaceItems(0, localWorkspaceItems, hotSeatItems, true);
        DebugLog.d(TAG, "bindHotSeatItems, size = " + hotSeatItems.size());

        // Records the hotseat count on the device profile before the items are posted.
        updateCurrentStandardModeNumHotseatIcons(hotSeatItems);
        ModelUtils.sortWorkspaceItemsSpatially(mApp.getInvariantDeviceProfile(), hotSeatItems);
        bindWorkspaceItems(hotSeatItems, getDeferredExecutor(deferOnDraw, upMainThread));
    }

    public void bindWorkspaceItems(final ArrayList<ItemInfo> workspaceItems,
                                      Executor mainThreadExecutor) {
        // Bind the workspace items
        int N = workspaceItems.size();
        for (int i = 0; i < N; i += ITEMS_CHUNK) {
            final int start = i;
            // For N = 30 the loop posts chunks starting at 0, 12 and 24, with sizes 12, 12 and 6.
            final int chunkSize = (i+ITEMS_CHUNK <= N) ? ITEMS_CHUNK : (N-i);
            // subList returns a view, so the list passed in must not be structurally changed until
            // the posted tasks have run.
            executeCallbacksTask(c -> c.bindItems(workspaceItems.subList(start, start+chunkSize), false), mainThreadExecutor);
        }
    }

    /**
     * Each widget gets its own task and its own singleton list, unlike workspace items, which are
     * grouped in chunks of ITEMS_CHUNK.
     */
    private void bindAppWidgets(final List<LauncherAppWidgetInfo> lapwis,
                                Executor mainThreadExecutor) {
        int N = lapwis.size();
        for (int i = 0; i < N; i++) {
            final LauncherAppWidgetInfo info = lapwis.get(i);
            executeCallbacksTask(c -> c.bindItems(Collections.singletonList(info), false), mainThreadExecutor);
        }
    }

    /**
     * Without center mode the standard count is the configured numHotseatIcons; with it, the
     * hotseat item count capped at that value, e.g. 5 configured and 3 items give 3, while 7 items
     * give 5.
     */
    private void updateCurrentStandardModeNumHotseatIcons(ArrayList<ItemInfo> hotseatMainWorkspace) {
        int numHotSeatIcons = LauncherAppState.getIDP(mApp.getContext()).numHotseatIcons;
        if(!LauncherModeManager.getInstance().canShowHotseatCenterMode()) {
            LauncherAppState.getIDP(mApp.getContext()).currentStandardModeNumHotseatIcons = numHotSeatIcons;
            return;
        }
        int workspaceHotseatIcons = hotseatMainWorkspace.size();
        LauncherAppState.getIDP(mApp.getContext()).currentStandardModeNumHotseatIcons = workspaceHotseatIcons > numHotSeatIcons ? numHotSeatIcons : workspaceHotseatIcons;
    }

    /**
     * Both model lists are copied before filtering, for the same reason as in bindHotSeatItems.
     */
    private void bindWorkspaceScreenItems(int screenId, boolean deferOnDraw, boolean upMainThread) {
        ArrayList<ItemInfo> screenItems = new ArrayList<ItemInfo>();
        ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<LauncherAppWidgetInfo>();
        ArrayList<ItemInfo> localWorkspaceItems = new ArrayList<ItemInfo>(this.mBgDataModel.workspaceItems);
        ArrayList<LauncherAppWidgetInfo> localAppWidgets = new ArrayList<LauncherAppWidgetInfo>(this.mBgDataModel.appWidgets);
        filterCurrentWorkspaceItems(screenId, localWorkspaceItems, screenItems, false);
        filterCurrentWorkspaceItems(screenId, localAppWidgets, appWidgets, false);
        DebugLog.d(TAG, "bindWorkspaceScreenItems, screenId = " + screenId + ", item size = " + screenItems.size() + ", widget size " + appWidgets.size());

        ModelUtils.sortWorkspaceItemsSpatially(mApp.getInvariantDeviceProfile(), screenItems);
        bindWorkspaceItems(screenItems, getDeferredExecutor(deferOnDraw, upMainThread));
        // With the same arguments getDeferredExecutor returns the same executor, so the widgets
        // are queued behind this screen's items.
        bindAppWidgets(appWidgets, getDeferredExecutor(deferOnDraw, upMainThread));
    }

    /**
     * When deferOnDraw is true, upMainThread must be false, since only then is the executor the
     * ViewOnDrawExecutor that the cast expects.
     */
    void finishFirstPageBind(boolean deferOnDraw, boolean upMainThread) {
        final Executor mainExecutor = getDeferredExecutor(deferOnDraw, upMainThread);
        if(mCallbacksList!=null&&mCallbacksList.length>0){
            for(final BgDataModel.Callbacks cb: mCallbacksList) {
                mUiExecutor.execute(() -> cb.finishFirstPageBind(deferOnDraw ? (ViewOnDrawExecutor) mainExecutor : null));
            }
        }
    }

    /**
     * finishBindingItems is queued on the deferred executor, so with deferOnDraw it runs after the
     * deferred item binds; the UI-thread step then reports the synchronous page and hands over
     * that executor to run on the next draw.
     */
    void finishBindWorkspace(boolean deferOnDraw, int currentScreenId) {
        final Executor mainExecutor = getDeferredExecutor(deferOnDraw, false);
        if(mCallbacksList!=null&&mCallbacksList.length>0){
            for(final BgDataModel.Callbacks cb: mCallbacksList) {
                mainExecutor.execute(() -> {
                    cb.finishBindingItems(currentScreenId);
                });
            }
        }
        if(deferOnDraw && mCallbacksList!=null && mCallbacksList.length>0){
            for(final BgDataModel.Callbacks cb: mCallbacksList) {
                mUiExecutor.execute(() -> {
                    // -1 means no page was bound synchronously
                    if (currentScreenId != -1) {
                        cb.onPageBoundSynchronously(currentScreenId);
                    }
                    cb.executeOnNextDraw((ViewOnDrawExecutor) mainExecutor);
                });
            }
        }
    }

    /**
     * upMainThread takes priority: (defer true, main true) gives mUiExecutor, (true, false) gives
     * the shared ViewOnDrawExecutor, and (false, false) gives mUiExecutor, though the draw
     * executor is still created in that last case.
     */
    Executor getDeferredExecutor(boolean deferOnDraw, boolean upMainThread) {
        if(upMainThread){
            return mUiExecutor;
        }
        if(mViewOnDrawExecutor==null){
            mViewOnDrawExecutor = new ViewOnDrawExecutor();
        }
        if(deferOnDraw){
            return mViewOnDrawExecutor;
        }else{
            return mUiExecutor;
        }
    }

    /**
     * Mutates allWorkspaceItems in place and appends matches to currentScreenItems. In hotseat
     * mode only hotseat items match; in screen mode only desktop items on currentScreenId match.
     * Any item in another container matches only when its container id was taken earlier in the
     * sorted walk.
     */
    private static <T extends ItemInfo>
    void filterCurrentWorkspaceItems(int currentScreenId,
                                     ArrayList<T> allWorkspaceItems,
                                     ArrayList<T> currentScreenItems,
                                     boolean vhotSeat) {

        // Purge any null ItemInfos
        Iterator<T> iter = allWorkspaceItems.iterator();
        while (iter.hasNext()) {
            ItemInfo i = iter.next();
            if (i == null) {
                iter.remove();
            }
        }

        // Ids of the items already taken, so that the items inside them are taken as well.
        final IntSet itemsFilter = new IntSet();

        // Order the set of items by their containers first, this allows use to walk through the
        // list sequentially, build up a list of containers that are in the specified screen,
        // as well as all items in those containers.
        Collections.sort(allWorkspaceItems, (lhs, rhs) -> Integer.compare(lhs.container, rhs.container));

        for (T info: allWorkspaceItems) {
            if (info.container == Favorites.CONTAINER_DESKTOP) {
                if(!vhotSeat && info.screenId == currentScreenId){
                    currentScreenItems.add(info);
                    itemsFilter.add(info.id);
                }
            } else if(info.container == Favorites.CONTAINER_HOTSEAT){
                if(vhotSeat){
                    currentScreenItems.add(info);
                    itemsFilter.add(info.id);
                }
            } else{
                // E.g. folder 7 on the current screen is taken and its id is recorded, so a later
                // item with container 7 is taken too, while an item in folder 9 on another screen
                // is skipped.
                if (itemsFilter.contains(info.container)) {
                    currentScreenItems.add(info);
                    itemsFilter.add(info.id);
                }
            }
        }
    }

    /**
     * A null folder is ignored; each callback gets its own fresh single-element list on the UI
     * thread.
     */
    public void bindVirtualFolder(FolderInfo folder) {
        if(folder == null){
            return;
        }
        if(mCallbacksList!=null&&mCallbacksList.length>0){
            for(final BgDataModel.Callbacks cb: mCallbacksList) {
                mUiExecutor.execute(() -> {
                    List<ItemInfo> folderItems = new ArrayList<>();
                    folderItems.add(folder);
                    cb.bindItems(folderItems, false);
                });
            }
        }
    }

    /**
     * Empty hook that subclasses override to do work before all apps are bound.
     */
    protected void preBindAllApps(){}
}

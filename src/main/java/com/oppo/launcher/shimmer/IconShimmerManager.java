/*
 * Gives the launcher icons of newly installed apps a one-time shimmer. It keeps the packages that
 * still need one in a map, saves them to shared preferences and reloads them on construction.
 * Every state change runs as a message on WorkerHandler on the model worker looper. A bound icon
 * of a listed package becomes a pending entry keyed by its view id. After the icon has been
 * visible for an exposure delay, the entry's view is told to start a ShimmerDrawable. The
 * drawable's finish callback posts back a message that drops the package, saves the map and
 * records a statistic.
 */
package com.oppo.launcher.shimmer;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;

import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherApplication;
import com.oppo.launcher.util.PackageChangeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class IconShimmerManager {

    private static final String TAG = "IconShimmerManager";

    /**
     * These codes double as the `what` of delayed checks, so removeMessages with the same code
     * cancels a check that is still waiting.
     */
    public static final int MSG_LOAD_CACHED_DATA = 1;
    public static final int MSG_APP_INSTALLED = 2;
    public static final int MSG_APP_UNINSTALL = 3;
    public static final int MSG_WORK_SPACE_BIND_DATA = 4;
    public static final int MSG_DRAWER_BIND_DATA = 5;
    public static final int MSG_HIDDEN_APP_FOLD_OPEN = 6;
    public static final int MSG_SHIMMER_VIEW_SHOW_ANIMATOR_END = 7;
    public static final int MSG_SHIMMER_LAST_INSTALL_ON_CURRENT_PAGE = 8;
    public static final int MSG_TARGET_VIEW_START_SHIMMER = 9;
    public static final int MSG_SHIMMER_FINISH = 10;
    public static final int MSG_DRAWER_CHECK_CUR_PAGE = 11;

    public static final long TIME_DELAY_FOLD_OPEN = 700;

    private static final String KEY_NEED_SHIMMER_PACKAGES =
            "KEY_NEED_SHIMMER_PACKAGES";
    /**
     * Used both as the minimum time an icon must stay visible before it shimmers and as the
     * default debounce for checkToShimmer.
     */
    private static final long TIME_DELAY_ICON_EXPOSE_TIME = 300;
    private static final int SHIMMER_ANGLE = 45;
    /**
     * Maps package name to its install time and pending or shimmering state. It is only changed
     * inside worker-handler callbacks.
     */
    private Map<String, ShimmerStatus> mNeedShimmerAppMap = new ArrayMap<>();
    /**
     * Keyed by the view identity assigned in wrapperData, so binding the same view again replaces
     * its entry instead of adding one.
     */
    private SparseArray<ShimmerViewEntry> mPendingShimmerEntry =
            new SparseArray<>();
    private Context mContext;
    /**
     * Package with the newest install. Drawer icons only shimmer for this package, and the drawer
     * check only starts this package.
     */
    private String mLastInstalledPackageName;
    private Handler mWorkerHandler;
    private PackageManager mPackageManager;
    /**
     * Volatile, so double-checked locking in getInstance never hands out a partly built instance.
     */
    private volatile static IconShimmerManager sInstance;
    /**
     * One function is shared by all views, and each call builds a fresh drawable wired to
     * onShimmerFinished.
     */
    private Function<IShimmerView, ShimmerDrawable> mShimmerDrawableSupplier;

    private IconShimmerManager() {
        mShimmerDrawableSupplier = (iShimmerView) ->
                createShimmerDrawableSupplier(iShimmerView);
        mContext = LauncherApplication.getAppContext();
        mPackageManager = mContext.getPackageManager();
        mWorkerHandler = new IconShimmerManager.WorkerHandler(
                LauncherModel.getWorkerLooper(), this);
        // Queued during construction, so the cached package list is loaded before any message sent
        // to the handler afterwards is handled.
        mWorkerHandler.sendEmptyMessage(MSG_LOAD_CACHED_DATA);
    }

    public static IconShimmerManager getInstance() {

        if (sInstance == null) {
            synchronized (IconShimmerManager.class) {
                if (sInstance == null) {
                    sInstance = new IconShimmerManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * The caller picks the obj type for the code: a package-name String for install or uninstall,
     * a ColorBubbleTextView for bind messages, and an IShimmerView for the show-animator end.
     */
    public void sendMessage(int message, Object obj) {
        Message msg = Message.obtain();
        msg.what = message;
        msg.obj = obj;
        mWorkerHandler.sendMessage(msg);
    }

    public void checkToShimmer(int action) {
        checkToShimmer(action, TIME_DELAY_ICON_EXPOSE_TIME);
    }

    /**
     * Dropping any queued message with the same code first turns repeated calls into a debounce.
     * Example: three calls 100 ms apart with a 300 ms delay lead to one check, 300 ms after the
     * last call.
     */
    public void checkToShimmer(int action, long delay) {
        mWorkerHandler.removeMessages(action);
        mWorkerHandler.sendEmptyMessageDelayed(action, delay);
    }

    public void clearCheckShimmer(int action) {
        mWorkerHandler.removeMessages(action);
    }

    /**
     * Null means the item has no target component, and the caller then treats the icon as matching
     * nothing.
     */
    private String getPackageName(ItemInfoWithIcon info) {
        ComponentName componentName = info.getTargetComponent();
        if (componentName != null) {
            return componentName.getPackageName();
        }
        return null;
    }

    private ShimmerDrawable<IShimmerView> createShimmerDrawableSupplier(IShimmerView view) {
        ShimmerDrawable.Builder<IShimmerView> shimmerDrawableBuilder =
                new ShimmerDrawable.Builder<>(view)
                        .setAngle(SHIMMER_ANGLE)
                        .setFinishListener(
                                (shimmerView) -> onShimmerFinished(shimmerView));
        return shimmerDrawableBuilder.build();
    }

    /**
     * The finish is reposted to the worker handler, so map and entry changes stay on the same
     * looper as every other state change.
     */
    private void onShimmerFinished(IShimmerView shimmerView) {
        Message message = Message.obtain();
        message.what = MSG_SHIMMER_FINISH;
        message.obj = shimmerView;
        mWorkerHandler.sendMessage(message);
    }

    /**
     * Starts only if the package is still pending and the view is still referenced and showing.
     * The status becomes SHIMMERING before startShimmer, so a second trigger for the same package
     * is ignored.
     */
    private void startShimmerTargetView(ShimmerViewEntry entry) {
        ShimmerStatus status = mNeedShimmerAppMap.get(entry.mPackageName);
        if (status == null || status.mStatus != ShimmerStatus.STATUS_PENDING_SHIMMER) {
            return;
        }
        IShimmerView shimmerView = entry.mWeakRef.get();
        if (shimmerView == null || !shimmerView.isShimmerViewShowingNow()) {
            return;
        }
        mNeedShimmerAppMap.get(entry.mPackageName).mStatus = ShimmerStatus.STATUS_SHIMMERING;
        DebugLog.i(TAG, "start shimmer: " + entry.mPackageName);
        shimmerView.startShimmer(mShimmerDrawableSupplier);
    }

    /**
     * The entry is always recorded. A delayed start is scheduled only if the view is visible now;
     * otherwise the start waits for a show-animator-end message or a page check.
     */
    private void prepareToShimmer(IShimmerView shimmerView, String packageName) {
        ShimmerViewEntry entry = wrapperData(shimmerView, packageName);
        mPendingShimmerEntry.put(entry.mId, entry);
        if (shimmerView.isShimmerViewShowingNow()) {
            shimmerViewAfterExposeTimeEnough(entry);
        }
    }

    /**
     * startShimmerTargetView checks visibility again when the message arrives, so an icon that
     * scrolled away during the 300 ms does not shimmer.
     */
    private void shimmerViewAfterExposeTimeEnough(ShimmerViewEntry entry) {
        Message message = Message.obtain();
        message.what = MSG_TARGET_VIEW_START_SHIMMER;
        message.obj = entry;
        mWorkerHandler.sendMessageDelayed(message, TIME_DELAY_ICON_EXPOSE_TIME);
    }

    /**
     * The package must already be a key of mNeedShimmerAppMap, because its install time is read
     * from there. The only caller checks containsKey first.
     */
    private ShimmerViewEntry wrapperData(IShimmerView shimmerView,
            String packageName) {
        int viewId = shimmerView.getIdentity();
        // An id of -1 means the view has none yet. The generated id is stored on the view, so
        // later binds of the same view reuse the same key.
        if (viewId == -1) {
            viewId = View.generateViewId();
            shimmerView.setIdentity(viewId);
        }
        ShimmerViewEntry entry = new ShimmerViewEntry();
        entry.mId = viewId;
        entry.mWeakRef = new WeakReference<>(shimmerView);
        entry.mPackageName = packageName;
        entry.mInstallTime = mNeedShimmerAppMap.get(packageName).mInstallTime;
        return entry;
    }

    private boolean hasAppNeedToShimmer() {
        return !mNeedShimmerAppMap.isEmpty();
    }

    /**
     * Runs when a bound view no longer qualifies, for example after it was rebound to another app.
     * If its package was mid-shimmer, the package is finished as if the animation had ended, then
     * the view's shimmer data is cleared.
     */
    private void clearShimmerViewDataIfHas(IShimmerView shimmerView) {
        ShimmerViewEntry entry = removeShimmerViewIfHas(shimmerView);
        if (entry == null) {
            return;
        }
        ShimmerStatus status = mNeedShimmerAppMap.get(entry.mPackageName);
        boolean isShimmerStatus = status != null
                && status.mStatus == ShimmerStatus.STATUS_SHIMMERING;

        IShimmerView entryShimmerView = entry.mWeakRef.get();
        if (entryShimmerView == null) {
            return;
        }

        if (isShimmerStatus) {
            handleShimmerFinished(entry);
        }
        entryShimmerView.clearShimmerData();
    }

    /**
     * Once no package is left, every pending entry is discarded because none of them could start
     * any more. The reduced set is then saved and the shimmer is counted.
     */
    private void handleShimmerFinished(ShimmerViewEntry entry) {
        DebugLog.i(TAG, "shimmer finished --> " + entry.mPackageName);
        mNeedShimmerAppMap.remove(entry.mPackageName);
        if (mNeedShimmerAppMap.isEmpty()) {
            mPendingShimmerEntry.clear();
        }
        cachedDataOnWorkerThread();
        LauncherStatistics.getInstance(mContext).statsIconShimmer(entry.mPackageName);
    }

    /**
     * Returns null when nothing is pending or the view never got an id; otherwise it removes and
     * returns that view's entry.
     */
    private ShimmerViewEntry removeShimmerViewIfHas(IShimmerView shimmerView) {
        if (mPendingShimmerEntry.size() > 0) {
            int viewId = shimmerView.getIdentity();
            if (viewId == -1) {
                return null;
            }
            return mPendingShimmerEntry.removeReturnOld(viewId);
        }
        return null;
    }

    /**
     * The key is removed when the map is empty rather than storing an empty set. Otherwise the
     * current package names are written.
     */
    private void cachedDataOnWorkerThread() {
        if (mNeedShimmerAppMap.isEmpty()) {
            Utilities.getPrefs(mContext).edit()
                    .remove(KEY_NEED_SHIMMER_PACKAGES).apply();
        } else {
            Utilities.getPrefs(mContext).edit()
                    .putStringSet(KEY_NEED_SHIMMER_PACKAGES, mNeedShimmerAppMap.keySet())
                    .apply();
        }
    }

    /**
     * Of the pending entries whose views are showing, only the one with the newest install time
     * may shimmer. The other showing entries are dropped, and their packages are forgotten unless
     * they share the winner's package. Example: showing A(t=100) and B(t=200) means A is removed
     * from both collections and B is started. Entries that are not showing are left as they are.
     */
    private void handleStartShimmerForLastInstallOnCurPage() {
        if (mPendingShimmerEntry.size() <= 0) {
            return;
        }
        List<ShimmerViewEntry> list = new ArrayList<>();
        for (int i = 0; i < mPendingShimmerEntry.size(); i++) {
            ShimmerViewEntry entry = mPendingShimmerEntry.valueAt(i);
            IShimmerView shimmerView = entry.mWeakRef.get();
            if (shimmerView != null && shimmerView.isShimmerViewShowingNow()) {
                list.add(entry);
            }
        }

        // Empty when no pending view is showing, and then the method does nothing.
        ShimmerViewEntry other = list.stream().max((o1, o2) ->
                Long.compare(o1.mInstallTime, o2.mInstallTime)).orElse(null);
        if (other == null) {
            return;
        }

        list.stream().filter(entry
                -> entry.mId != other.mId)
                .forEach(entry -> {
                    mPendingShimmerEntry.remove(entry.mId);
                    if (!TextUtils.equals(entry.mPackageName, other.mPackageName)) {
                        mNeedShimmerAppMap.remove(entry.mPackageName);
                    }
                });
        cachedDataOnWorkerThread();

        startShimmerTargetView(other);
    }

    /**
     * Rebuilds the map from preferences and silently skips packages that are no longer installed.
     * Each loaded package starts as pending. The newest firstInstallTime becomes the last
     * installed package. Example: a=50 and b=80 make b the last installed package.
     */
    private void handleLoadDataFromCached() {
        Set<String> pkgSet = Utilities.getPrefs(mContext)
                .getStringSet(KEY_NEED_SHIMMER_PACKAGES, null);
        // Starting at -1 lets the first installed package always take the lead.
        long last = -1L;
        if (pkgSet == null || pkgSet.isEmpty()) {
            return;
        }

        for (String packageName : pkgSet) {
            try {
                PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName,
                        0);
                if (packageInfo != null) {
                    mNeedShimmerAppMap.put(packageName,
                            new ShimmerStatus(packageInfo.firstInstallTime));
                    if (packageInfo.firstInstallTime > last) {
                        mLastInstalledPackageName = packageName;
                        last = packageInfo.firstInstallTime;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(TAG, "handleLoadDataFromCached: " + e);
            }
        }
    }

    /**
     * Only apps whose installer is the market package are tracked. Any exception, including a
     * wrong obj type, is logged and the message is dropped.
     */
    private void handleAppInstalled(Message msg) {
        try {
            if (!(msg.obj instanceof String)) {
                return;
            }
            String pkgName = (String) msg.obj;
            if (!TextUtils.equals(mPackageManager.getInstallerPackageName(pkgName),
                    PackageChangeUtil.getMarketPackage())) {
                return;
            }
            PackageInfo packageInfo = mPackageManager.getPackageInfo(pkgName,
                    0);
            if (packageInfo != null) {
                mNeedShimmerAppMap.put(pkgName,
                        new ShimmerStatus(packageInfo.firstInstallTime));
                // The latest install event becomes the last installed package, whatever its
                // recorded install time.
                mLastInstalledPackageName = pkgName;
                cachedDataOnWorkerThread();
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "handleAppInstalled:" + e);
        }
    }

    /**
     * obj is expected to be the package-name String. Removing an unknown name leaves the map
     * unchanged.
     */
    private void handleAppUninstall(Message msg) {
        String pkgName = (String) msg.obj;
        mNeedShimmerAppMap.remove(pkgName);
        if (mNeedShimmerAppMap.isEmpty()) {
            mPendingShimmerEntry.clear();
        }
        cachedDataOnWorkerThread();
    }

    private void handleWorkspaceBindData(Message msg) {
        handleShimmerViewBindData(msg, false);
    }

    private void handleDrawerBindData(Message msg) {
        handleShimmerViewBindData(msg, true);
    }

    /**
     * Workspace icons of a listed package always register. Drawer icons register only for the last
     * installed package. Every other case clears any stale entry the recycled view still carries.
     */
    private void handleShimmerViewBindData(Message msg, boolean drawer) {
        if (!hasAppNeedToShimmer() || !(msg.obj instanceof ColorBubbleTextView)) {
            return;
        }
        ColorBubbleTextView textView = (ColorBubbleTextView) msg.obj;
        if (!(textView.getTag() instanceof ItemInfoWithIcon)) {
            return;
        }
        String pkgName =
                getPackageName((ItemInfoWithIcon) textView.getTag());
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        boolean match = mNeedShimmerAppMap.containsKey(pkgName);
        if (match) {
            if (!drawer || TextUtils.equals(pkgName, mLastInstalledPackageName)) {
                prepareToShimmer(textView, pkgName);
                return;
            }
        }

        clearShimmerViewDataIfHas(textView);
    }

    /**
     * Starts the first pending entry that is showing, still listed and for the last installed
     * package. It starts at once, without the exposure delay.
     */
    private void handleEnterDrawer() {
        if (!hasAppNeedToShimmer() || mPendingShimmerEntry.size() <= 0) {
            return;
        }
        ShimmerViewEntry entry = null;
        for (int i = 0; i < mPendingShimmerEntry.size(); i++) {
            ShimmerViewEntry pendingEntry = mPendingShimmerEntry.valueAt(i);
            if (pendingEntry == null) {
                continue;
            }
            IShimmerView shimmerView = pendingEntry.mWeakRef.get();
            if (shimmerView != null && shimmerView.isShimmerViewShowingNow() &&
                    mNeedShimmerAppMap.containsKey(pendingEntry.mPackageName) &&
                    TextUtils.equals(pendingEntry.mPackageName, mLastInstalledPackageName)) {
                entry = pendingEntry;
                break;
            }
        }
        if (entry != null) {
            startShimmerTargetView(entry);
        }
    }

    private void handleHiddenAppFoldOpen() {
        if (!hasAppNeedToShimmer()) {
            return;
        }
        handleStartShimmerForLastInstallOnCurPage();
    }

    /**
     * The view must already have a pending entry and be visible. The start is then scheduled with
     * the usual exposure delay.
     */
    private void handleShimmerViewShowAnimatorEnd(Message msg) {
        if (!hasAppNeedToShimmer() || !(msg.obj instanceof IShimmerView)) {
            return;
        }
        IShimmerView shimmerView = (IShimmerView) msg.obj;
        ShimmerViewEntry entry = mPendingShimmerEntry.get(shimmerView.getIdentity());
        if (entry == null || !shimmerView.isShimmerViewShowingNow()) {
            return;
        }
        shimmerViewAfterExposeTimeEnough(entry);
    }

    private void handleShimmerTargetView(Message msg) {
        startShimmerTargetView((ShimmerViewEntry) msg.obj);
    }

    /**
     * The view's shimmer data is cleared first. The package is completed only if the view still
     * had a registered entry, so a view that was rebound meanwhile just loses its drawable.
     */
    private void handleShimmerFinished(Message msg) {
        IShimmerView shimmerView = (IShimmerView) msg.obj;
        shimmerView.clearShimmerData();
        ShimmerViewEntry entry = removeShimmerViewIfHas(shimmerView);
        if (entry != null && !TextUtils.isEmpty(entry.mPackageName)) {
            handleShimmerFinished(entry);
        }
    }

    /**
     * Per-package state. It begins as pending and moves to shimmering once a view starts.
     */
    private static class ShimmerStatus {

        static final int STATUS_PENDING_SHIMMER = 1;
        static final int STATUS_SHIMMERING = 2;
        long mInstallTime;
        int mStatus = STATUS_PENDING_SHIMMER;

        ShimmerStatus(long installTime) {
            mInstallTime = installTime;
        }
    }

    /**
     * The view is weakly referenced, so a pending entry does not keep a detached icon alive.
     */
    private static class ShimmerViewEntry {

        int mId;
        WeakReference<IShimmerView> mWeakRef;
        String mPackageName;
        long mInstallTime;
    }

    /**
     * Holds the manager strongly. Both live as long as the singleton.
     */
    private static class WorkerHandler extends Handler {

        private IconShimmerManager manager;

        WorkerHandler(Looper looper, IconShimmerManager manager) {
            super(looper);
            this.manager = manager;
        }

        /**
         * Dispatches each code to the matching handle method on the worker looper. Unknown codes
         * are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CACHED_DATA:
                    manager.handleLoadDataFromCached();
                    break;
                case MSG_APP_INSTALLED:
                    manager.handleAppInstalled(msg);
                    break;
                case MSG_APP_UNINSTALL:
                    manager.handleAppUninstall(msg);
                    break;
                case MSG_WORK_SPACE_BIND_DATA:
                    manager.handleWorkspaceBindData(msg);
                    break;
                case MSG_DRAWER_BIND_DATA:
                    manager.handleDrawerBindData(msg);
                    break;
                case MSG_HIDDEN_APP_FOLD_OPEN:
                    manager.handleHiddenAppFoldOpen();
                    break;
                case MSG_SHIMMER_VIEW_SHOW_ANIMATOR_END:
                    manager.handleShimmerViewShowAnimatorEnd(msg);
                    break;
                case MSG_SHIMMER_LAST_INSTALL_ON_CURRENT_PAGE:
                    manager.handleStartShimmerForLastInstallOnCurPage();
                    break;
                case MSG_TARGET_VIEW_START_SHIMMER:
                    manager.handleShimmerTargetView(msg);
                    break;
                case MSG_SHIMMER_FINISH:
                    manager.handleShimmerFinished(msg);
                    break;
                case MSG_DRAWER_CHECK_CUR_PAGE:
                    manager.handleEnterDrawer();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Loads the app list through the model and fills the view from the model's callback, then keeps
 * each app's lock switch in step with ColorLockManager. updateEntry searches only the entries
 * added through addPackageEntry, which is a separate list from the ones the model returns.
 * onDestroy drops the view and the entries. After that, the model callbacks and
 * setMemoryInfoSwitch do nothing because they check the view for null.
 */
package com.coloros.quickstep.locksetting.contract;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.coloros.quickstep.utils.LogUtils;

import java.util.ArrayList;

/**
 * Presenter of the lock setting screen: it loads the apps from the model, splits them into locked
 * and unlocked ones for the view, and turns a switch into a lock or an unlock on ColorLockManager.
 */
public class LockSettingPresenter implements LockSettingContract.Presenter {
    private static final String TAG = "LockSettingPresenter";

    private LockSettingContract.View mView;
    private final LockSettingContract.Model mModel;
    private final Context mContext;
    private final ArrayList<AppEntry> mPackageEntries = new ArrayList<>();

    public LockSettingPresenter(LockSettingContract.View view) {
        mView = view;
        mModel = new LockSettingModel();
        mContext = android.app.AppGlobals.getInitialApplication();
    }

    @Override
    public void onDestroy() {
        mView = null;
        mPackageEntries.clear();
    }

    @Override
    public void addPackageEntry(AppEntry entry) {
        mPackageEntries.add(entry);
    }

    @Override
    public void clearPackageEntry() {
        mPackageEntries.clear();
    }

    @Override
    public void updateInterestedApps() {
        mModel.fetchData((lockedList, unLockedList) -> {
            // Skips the whole result when onDestroy has already cleared the view.
            if (mView == null) {
                return;
            }
            // A null list from the model counts as empty, so its category is hidden instead of
            // failing on size().
            ArrayList<AppEntry> locked = lockedList == null ? new ArrayList<>() : lockedList;
            ArrayList<AppEntry> unlocked = unLockedList == null ? new ArrayList<>() : unLockedList;
            LogUtils.d(TAG, "updateInterestedApps: locked = " + locked.size()
                    + ", unlocked = " + unlocked.size());
            mView.showLockedCategory(!locked.isEmpty());
            mView.showUnLockedCategory(!unlocked.isEmpty());
            mView.updatePreferenceTitleCount(!unlocked.isEmpty());
            // Locked apps come first, then unlocked ones: with 3 locked and 5 unlocked, the
            // unlocked rows sit at positions 3 to 7, and locked.size() below is that 3.
            ArrayList<AppEntry> all = new ArrayList<>(locked);
            all.addAll(unlocked);
            mView.initPreference(all);
            mView.initUnlockAppAlphabetIndex(unlocked, locked.size());
            for (AppEntry entry : all) {
                // Each row asks for its own icon, and the callback checks the view again in case
                // onDestroy ran before it.
                mModel.loadApplicationIcon(icon -> {
                    if (mView != null) {
                        mView.updatePreferenceIcon(entry, icon);
                    }
                }, entry.mPkgFormatStr, entry.mLauncherActivityInfo);
            }
            mView.showBottomDivider(!all.isEmpty());
            mView.showLoadingView(false);
            // Power saving is on only when the global setting reads 1; a missing setting counts as
            // 0.
            mView.enterPowerSaveMode(Settings.Global.getInt(mContext.getContentResolver(),
                    ColorLockManager.IS_SMART_ENABLE, 0) == 1);
        });
    }

    /**
     * itemKey is the entry's "package#userId". A lock that ColorLockManager refuses (not lockable,
     * power saving, over the limit) keeps the switch as it was.
     */
    @Override
    public boolean updateEntry(String itemKey, boolean newLockState) {
        // This is a linear search by key. With duplicate keys the first entry wins, and a key
        // never added through addPackageEntry gives false.
        AppEntry entry = null;
        for (AppEntry e : mPackageEntries) {
            if (e.mPkgFormatStr.equals(itemKey)) {
                entry = e;
                break;
            }
        }
        if (entry == null) {
            return false;
        }
        // Splits at the last '#', so "com.example.app#10" gives package "com.example.app" and user
        // 10. A key with no '#' or a non-numeric suffix throws.
        int split = itemKey.lastIndexOf('#');
        String pkg = itemKey.substring(0, split);
        int userId = Integer.parseInt(itemKey.substring(split + 1));
        ColorLockManager lockManager = ColorLockManager.getInstance(mContext);
        if (newLockState) {
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .setComponent(entry.mLauncherActivityInfo.getComponentName());
            // A refused lock returns before anything changes, so the entry keeps its old state.
            if (!lockManager.canLockAppNow(pkg, userId, intent, true, true)) {
                return false;
            }
            lockManager.lockApp(pkg, userId, intent);
        } else {
            lockManager.unlockApp(pkg, userId);
        }
        // The state is read back, so the entry matches ColorLockManager and the result is true
        // only when the requested state took effect.
        boolean locked = lockManager.isApplocked(pkg, userId);
        entry.setLocked(locked);
        return locked == newLockState;
    }

    @Override
    public void setMemoryInfoSwitch() {
        if (mView != null) {
            mView.updateMemoryInfoSwitch(
                    MemoryInfoManager.getInstance(mContext).getMemoDisplaySwitch() == 1);
        }
    }

    @Override
    public boolean saveMemoryInfoSwitch(boolean isMemoryInfoSwitchOn) {
        // Stores the switch as 1 or 0 and reports success whatever happens.
        MemoryInfoManager.getInstance(mContext).saveMemoDisplaySwitch(isMemoryInfoSwitchOn ? 1 : 0);
        return true;
    }
}

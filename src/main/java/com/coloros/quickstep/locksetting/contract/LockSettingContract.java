/*
 * Defines the screen's model-view-presenter split. The View shows the locked and unlocked
 * categories, the preferences, their icons and the switches. The Presenter holds the entries and
 * reacts to toggles and to the memory-info switch. The Model fetches the app lists and icons and
 * answers through the listener types declared in LockSettingModel.
 */
package com.coloros.quickstep.locksetting.contract;

import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import com.color.support.preference.ColorSwitchPreference;

import java.util.ArrayList;

public interface LockSettingContract {
    interface View {
        void showLockedCategory(boolean show);

        void showUnLockedCategory(boolean show);

        void showBottomDivider(boolean show);

        void showLoadingView(boolean show);

        /**
         * Receives the unlocked entries together with a starting alphabet index for the index bar.
         */
        void initUnlockAppAlphabetIndex(ArrayList<AppEntry> uninstallerEntries, int initialAlphaIndex);

        void initPreference(ArrayList<AppEntry> lockedList);

        void updatePreferenceTitleCount(boolean isLocked);

        void updatePreference(AppEntry entry);

        void updatePreferenceIcon(AppEntry entry, Drawable icon);

        void removePreference(ColorSwitchPreference preference);

        /**
         * Creates a switch for an entry, keyed by a string such as AppEntry.mPkgFormatStr.
         */
        ColorSwitchPreference createNewSwitchPreference(String key, CharSequence title);

        void updateMemoryInfoSwitch(boolean isChecked);

        void enterPowerSaveMode(boolean show);

    }

    interface Presenter {
        void onDestroy();

        void addPackageEntry(AppEntry entry);

        void updateInterestedApps();

        void clearPackageEntry();

        /**
         * Returns a boolean for the given preference key and the mode-change flag.
         */
        boolean updateEntry(String itemKey, boolean modeChanged);

        void setMemoryInfoSwitch();

        boolean saveMemoryInfoSwitch(boolean isMemoryInfoSwitchOn);
    }

    interface Model {

        /**
         * Results come back through the listener, not as a return value, because the work runs off
         * the calling thread.
         */
        void fetchData(LockSettingModel.OnFetchDataResultListener listener);

        void loadApplicationIcon(LockSettingModel.OnIconLoadListener listener, String pkgFormatStr, LauncherActivityInfo appInfo);

    }
}

/*
 * Holds one launchable activity as seen by one user: its display title, a "package#userId" key, a
 * locked flag and the switch preference attached to it. The title and the key feed the name
 * comparator's ordering hooks, and LockSettingModel uses the key both to detect duplicates and to
 * cache icons.
 */
package com.coloros.quickstep.locksetting.contract;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.text.TextUtils;

import com.color.support.preference.ColorSwitchPreference;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.sort.AppNameComparator;
import com.oppo.launcher.util.ComplexSortUtils;

public class AppEntry implements AppNameComparator.IAppOrderInfo {
    public final CharSequence mTitle;
    /**
     * For example, package com.example for user 0 gives "com.example#0", so the same package under
     * two users yields two distinct keys.
     */
    public final String mPkgFormatStr;
    /**
     * Starts as '0' and nothing in this class changes it, so getInitialChar always returns '0'.
     */
    private char mInitialChar = '0';
    /**
     * -1 means the bucket index has not been computed yet.
     */
    private int mAlphabeticIndex = -1;
    private boolean mIsLocked = false;

    public ColorSwitchPreference mPreference;
    public final LauncherActivityInfo mLauncherActivityInfo;

    public AppEntry(LauncherActivityInfo appInfo, int userId) {
        ComponentName componentName = appInfo.getComponentName();
        String packageName = componentName.getPackageName();
        // Entries of the multi-app user take the alias from MultiAppManager, and all others use
        // the activity label.
        if (MultiAppManager.getInstance().isMultiAppUserId(userId)) {
            mTitle = MultiAppManager.getInstance().getMultiAppAlias(packageName);
        } else {
            mTitle = appInfo.getLabel();
        }
        mPkgFormatStr = packageName + "#" + userId;
        mLauncherActivityInfo = appInfo;
    }

    @Override
    public String getOrderInfo() {
        if (mTitle != null) {
            return mTitle.toString();
        }
        return null;
    }

    @Override
    public String getOrderInfo2() {
        return mPkgFormatStr;
    }

    @Override
    public char getInitialChar() {
        return mInitialChar;
    }

    @Override
    public int getAlphabeticIndex() {
        // The index is computed once and then reused. An empty title keeps it at -1, so each call
        // checks again and returns -1.
        if ((mAlphabeticIndex < 0) && !TextUtils.isEmpty(mTitle)) {
            mAlphabeticIndex = ComplexSortUtils.getInstance().
                    getBucketIndex(mTitle.toString());
        }
        return mAlphabeticIndex;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setLocked(boolean isLocked) {
        this.mIsLocked = isLocked;
    }

    @Override
    public String toString() {
        return "[title:" + mTitle + ", pkg:" + mPkgFormatStr + "]";
    }

}

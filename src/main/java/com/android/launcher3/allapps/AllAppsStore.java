package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;
import com.oppo.launcher.util.ColorComponentKeyMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The apps that an apps view shows, with the model's all-apps flags: set as a whole from the
 * model, looked up by component and user, and announced to the update listeners on each change.
 */
public class AllAppsStore {

    public interface OnUpdateListener {
        void onAppsUpdated();
    }

    private final HashMap<ComponentKey, AppInfo> mComponentToAppMap = new HashMap<>();
    private final List<OnUpdateListener> mUpdateListeners = new ArrayList<>();
    private AppInfo[] mApps = AppInfo.EMPTY_ARRAY;
    private int mModelFlags;
    private final List<AppInfo> mPredictedApps = new ArrayList<>();

    public AllAppsStore(Context context) {
    }

    public AppInfo[] getApps() {
        return mApps;
    }

    /** Replaces the apps and flags and tells the listeners. */
    public void setApps(AppInfo[] apps, int flags) {
        mApps = apps == null ? AppInfo.EMPTY_ARRAY : apps;
        mModelFlags = flags;
        mComponentToAppMap.clear();
        for (AppInfo app : mApps) {
            mComponentToAppMap.put(new ComponentKey(app.componentName, app.user), app);
        }
        notifyUpdate();
    }

    /** Adds the apps, or replaces those of the same component and user, and tells the listeners. */
    public void addOrUpdateApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            mComponentToAppMap.put(new ComponentKey(app.componentName, app.user), app);
        }
        mApps = mComponentToAppMap.values().toArray(AppInfo.EMPTY_ARRAY);
        notifyUpdate();
    }

    /** Removes the apps and tells the listeners. */
    public void removeApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            mComponentToAppMap.remove(new ComponentKey(app.componentName, app.user));
        }
        mApps = mComponentToAppMap.values().toArray(AppInfo.EMPTY_ARRAY);
        notifyUpdate();
    }

    /** The app-update dots were switched on or off: the listeners show the apps again. */
    public void onAppUpdateDotSwitchChange() {
        notifyUpdate();
    }

    private void notifyUpdate() {
        for (OnUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            listener.onAppsUpdated();
        }
    }

    public AppInfo getApp(ComponentKey key) {
        return mComponentToAppMap.get(key);
    }

    /**
     * Sets the suggested apps, at most {@code maxCount} of those that the store holds, in order,
     * and tells the listeners.
     */
    public void setPredictedApps(List<ColorComponentKeyMapper> apps, int maxCount) {
        mPredictedApps.clear();
        for (ColorComponentKeyMapper mapper : apps) {
            AppInfo app = mapper.getApp(this);
            if (app != null && mPredictedApps.size() < maxCount) {
                mPredictedApps.add(app);
            }
        }
        notifyUpdate();
    }

    public List<AppInfo> getPredictedApps() {
        return mPredictedApps;
    }

    public void addUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.add(listener);
    }

    public void removeUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }
}

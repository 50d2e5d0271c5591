/*
 * Keeps one process-wide on/off flag for app update dots, read once from launcher shared
 * preferences when the singleton is built, defaulting to true. onAppUpdateDotChange posts the new
 * value to the main thread. There the flag is stored and then every registered listener is called
 * with null, so listeners read the new state through isAppUpdateDotSwitchOpen.
 */
package com.android.launcher3;

import android.content.Context;

import com.oppo.launcher.LauncherSharedPrefs;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class AppUpdateDotManager {
    public static final String KEY_UPDATE_DOT_SWITCH_STATE = "update_dot_switch_state";
    public static final boolean DEFAULT_STATE = true;

    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AppUpdateDotManager sInstance;
    private Context mContext;
    private Set<Consumer<Void>> mListenerSet;

    private boolean mIsAppUpdateDotSwitchOpen = DEFAULT_STATE;

    public static AppUpdateDotManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppUpdateDotManager.class) {
                if (sInstance == null) {
                    sInstance = new AppUpdateDotManager(context);
                }
            }
        }
        return sInstance;
    }

    private AppUpdateDotManager(Context context) {
        // Keeps the application context because the singleton outlives whatever context the first
        // caller passes in.
        mContext = context.getApplicationContext();
        mListenerSet = new HashSet<>();
        initAppUpdateDotSwitchState();
    }

    private void initAppUpdateDotSwitchState() {
        boolean state = LauncherSharedPrefs.getBoolean(mContext, KEY_UPDATE_DOT_SWITCH_STATE, DEFAULT_STATE);
        setIsAppUpdateDotSwitchOpen(state);
    }

    public boolean isAppUpdateDotSwitchOpen() {
        return mIsAppUpdateDotSwitchOpen;
    }

    private void setIsAppUpdateDotSwitchOpen(boolean isOpen) {
        mIsAppUpdateDotSwitchOpen = isOpen;
    }

    /**
     * 供外部调用
     */
    public void onAppUpdateDotChange(boolean newValue) {
        // Posting makes the flag write and the listener loop run on the main thread, in the order
        // the changes were posted.
        mContext.getMainThreadHandler().post(() -> {
            onAppUpdateDotChangeOnMainThread(newValue);
        });
    }

    /**
     * 在主线程上执行
     */
    private void onAppUpdateDotChangeOnMainThread(boolean newValue) {
        setIsAppUpdateDotSwitchOpen(newValue);

        if (mListenerSet != null) {
            for (Consumer<Void> listener : mListenerSet) {
                // Listeners receive no payload, so they must query isAppUpdateDotSwitchOpen to
                // learn the new value.
                listener.accept(null);
            }
        }
    }

    public void addOnChangeListener(Consumer<Void> listener) {
        mListenerSet.add(listener);
    }

    public void removeListener(Consumer<Void> listener) {
        mListenerSet.remove(listener);
    }
}

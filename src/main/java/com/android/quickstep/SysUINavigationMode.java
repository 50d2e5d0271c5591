/*
 * Keeps one instance of the navigation mode per process through MainThreadInitializedObject. The
 * constructor initializes NavigationController and registers onModeChange with it, taking the mode
 * that setModeChangeListener returns as the starting value. Later changes update mMode and reach
 * the listeners, but only when the mode actually differs from the stored one.
 */
package com.android.quickstep;

import android.content.Context;

import com.android.launcher3.util.MainThreadInitializedObject;
import com.coloros.quickstep.navigation.NavigationController;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's navigation mode: buttons, or gestures. It follows the navigation settings through
 * NavigationController and tells its listeners when the mode changes.
 */
public class SysUINavigationMode {

    /**
     * isBar() reports true only for THREE_BUTTONS and TWO_BUTTONS; NO_BUTTON and
     * THREE_BUTTONS_GESTURE report false.
     */
    public enum Mode {
        THREE_BUTTONS(true),
        TWO_BUTTONS(true),
        NO_BUTTON(false),
        THREE_BUTTONS_GESTURE(false);

        private final boolean mIsBar;

        Mode(boolean isBar) {
            mIsBar = isBar;
        }

        /** Whether a navigation bar with buttons is shown. */
        public boolean isBar() {
            return mIsBar;
        }
    }

    public static final MainThreadInitializedObject<SysUINavigationMode> INSTANCE =
            new MainThreadInitializedObject<>(SysUINavigationMode::new);

    /** Told when the navigation mode changes. */
    public interface NavigationModeChangeListener {
        void onNavigationModeChanged(Mode newMode);
    }

    private final List<NavigationModeChangeListener> mListeners = new ArrayList<>();
    private Mode mMode;

    private SysUINavigationMode(Context context) {
        // The controller is initialized in two steps before the listener is set, and the mode it
        // returns seeds mMode so getMode has a value from construction on.
        NavigationController controller = NavigationController.INSTANCE.get();
        controller.initBeforeRegistered(context);
        controller.init(context);
        mMode = controller.setModeChangeListener(this::onModeChange);
    }

    private void onModeChange(Mode newMode) {
        // A repeated mode, such as NO_BUTTON followed by NO_BUTTON, notifies no one.
        if (newMode == mMode) {
            return;
        }
        mMode = newMode;
        // Looping over a copy lets a listener add or remove itself during the callback without a
        // ConcurrentModificationException.
        for (NavigationModeChangeListener l : new ArrayList<>(mListeners)) {
            l.onNavigationModeChanged(newMode);
        }
    }

    public static Mode getMode(Context context) {
        return INSTANCE.get(context).getMode();
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Returning the current mode lets the caller set itself up without waiting for a change. A
     * listener added twice is stored twice and is called twice per change.
     */
    public Mode addModeChangeListener(NavigationModeChangeListener listener) {
        mListeners.add(listener);
        return mMode;
    }

    public void removeModeChangeListener(NavigationModeChangeListener listener) {
        mListeners.remove(listener);
    }
}

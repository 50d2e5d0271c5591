package com.android.quickstep;

import android.os.Looper;
import android.util.SparseArray;

import com.android.launcher3.util.Executors;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A set of state flags: callbacks run once a set of flags is all reached, and listeners hear when
 * a flag is set or cleared.
 */
public class MultiStateCallback {

    private final SparseArray<ArrayList<Runnable>> mCallbacks = new SparseArray<>();
    private final SparseArray<ArrayList<Consumer<Boolean>>> mStateChangeListeners =
            new SparseArray<>();

    private int mState = 0;

    /** Sets the flags from the main thread. */
    public void setStateOnUiThread(int stateFlag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setState(stateFlag);
        } else {
            Executors.MAIN_EXECUTOR.execute(() -> setState(stateFlag));
        }
    }

    /**
     * Adds the flags, running the callbacks whose flags are all reached now: those waiting for
     * fewer, lower flags first.
     */
    public void setState(int stateFlag) {
        int oldState = mState;
        mState = mState | stateFlag;
        for (int i = 0; i < mCallbacks.size(); ) {
            int state = mCallbacks.keyAt(i);
            if ((mState & state) == state) {
                ArrayList<Runnable> callbacks = mCallbacks.valueAt(i);
                mCallbacks.removeAt(i);
                for (Runnable r : callbacks) {
                    r.run();
                }
                // A callback may have added or run others: look from the start again.
                i = 0;
            } else {
                i++;
            }
        }
        notifyStateChangeListeners(oldState);
    }

    /** Removes the flags. */
    public void clearState(int stateFlag) {
        int oldState = mState;
        mState = mState & ~stateFlag;
        notifyStateChangeListeners(oldState);
    }

    private void notifyStateChangeListeners(int oldState) {
        for (int i = 0; i < mStateChangeListeners.size(); i++) {
            int state = mStateChangeListeners.keyAt(i);
            boolean wasOn = (state & oldState) == state;
            boolean isOn = (state & mState) == state;
            if (wasOn != isOn) {
                for (Consumer<Boolean> listener : new ArrayList<>(mStateChangeListeners.valueAt(i))) {
                    listener.accept(isOn);
                }
            }
        }
    }

    /** Runs the callback once all the flags are set; at once when they already are. */
    public void runOnceAtState(int state, Runnable callback) {
        if ((mState & state) == state) {
            callback.run();
            return;
        }
        ArrayList<Runnable> callbacks = mCallbacks.get(state);
        if (callbacks == null) {
            callbacks = new ArrayList<>(1);
            mCallbacks.put(state, callbacks);
        }
        callbacks.add(callback);
    }

    /** The listener hears each time all the flags become set, or stop being all set. */
    public void addChangeListener(int state, Consumer<Boolean> listener) {
        ArrayList<Consumer<Boolean>> listeners = mStateChangeListeners.get(state);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mStateChangeListeners.put(state, listeners);
        }
        listeners.add(listener);
    }

    public int getState() {
        return mState;
    }

    public boolean hasStates(int stateMask) {
        return (mState & stateMask) == stateMask;
    }
}

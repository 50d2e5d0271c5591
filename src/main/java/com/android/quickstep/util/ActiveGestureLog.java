package com.android.quickstep.util;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * The log of the last gestures' events, kept in memory so that a gesture that went wrong can be
 * traced afterwards.
 */
public class ActiveGestureLog {

    private static final String TAG = "ActiveGestureLog";
    private static final int MAX_EVENTS = 100;

    public static final ActiveGestureLog INSTANCE = new ActiveGestureLog();

    private final ArrayDeque<String> mEvents = new ArrayDeque<>();

    public void addLog(String event) {
        synchronized (mEvents) {
            if (mEvents.size() == MAX_EVENTS) {
                mEvents.removeFirst();
            }
            mEvents.addLast(event);
        }
        Log.d(TAG, event);
    }

    public void addLog(String event, boolean extras) {
        addLog(event + ": " + extras);
    }
}

// Stand-in for SystemUI's shared library InputMonitorCompat: the monitor of system-wide touches that
// a gesture reads. Pilfering takes the pointers from the windows below; here it is only recorded.
package com.android.systemui.shared.system;

public class InputMonitorCompat {
    private final String mName;
    private boolean mPilfered;
    private boolean mDisposed;

    public InputMonitorCompat(String name, int displayId) {
        mName = name;
    }

    public void pilferPointers() {
        mPilfered = true;
    }

    public boolean isPilfered() {
        return mPilfered;
    }

    public void dispose() {
        mDisposed = true;
    }

    @Override
    public String toString() {
        return mName + (mDisposed ? " (disposed)" : "");
    }
}

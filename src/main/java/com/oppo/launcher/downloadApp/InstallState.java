/*
 * Packs an app's install state into one int: the low bits hold a state code, and two flag bits
 * mark a new install or an upgrade. Because STATE_INSTALLED is -1 and has every bit set, each flag
 * check also compares against it. getInstallState strips the flag bits before state comparisons,
 * and setInstallState replaces the code while keeping the existing flags.
 */
package com.oppo.launcher.downloadApp;

public class InstallState {
    public static final int TYPE_NEW_INSTALLING = 0x4000;
    public static final int TYPE_UPGRADING = 0x8000;
    /**
     * Mask of both flag bits, 0xC000.
     */
    private static final int NEW_INSTALLING_OR_UPDATING_APP = TYPE_NEW_INSTALLING | TYPE_UPGRADING;

    // Install app final state
    static final int STATE_INSTALLED = -1;
    // Install app intermediate state ( start with 0 )
    static final int STATE_DOWNLOADING = 0;
    static final int STATE_PENDING = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_INSTALLING = 4;
    static final int STATE_RESERVED = 5;
    static final int STATE_INSTALL_FAILED = 200;
    static final int STATE_MERGE_PACKAGE = 100;

    /**
     * A new instance starts as installed unless a state is passed in.
     */
    private int mState = STATE_INSTALLED;

    public InstallState() {

    }

    public InstallState(int state) {
        mState = state;
    }

    /**
     * Replaces the whole value, flags included, unlike setInstallState.
     */
    public void reset(int state) {
        mState = state;
    }

    public void markInstalled() {
        reset(STATE_INSTALLED);
    }

    public int value() {
        return mState;
    }

    public boolean isFromColorAppStore() {
        return isInstallingOrUpgradingApp();
    }

    public boolean isInstallingOrUpgradingApp() {
        return (mState != STATE_INSTALLED && (mState & NEW_INSTALLING_OR_UPDATING_APP) != 0);
    }

    public boolean isNonInstalled() {
        return mState != STATE_INSTALLED;
    }

    public boolean isStillInDownloading() {
        return isPendingState() || isDownloadingState() || isMergePackageState()
                || isReservedState() || isPausedState();
    }

    public boolean isNewInstallingType() {
        return (mState != STATE_INSTALLED && (mState & TYPE_NEW_INSTALLING) != 0);
    }

    public boolean isUpgradingType() {
        return (mState != STATE_INSTALLED && (mState & TYPE_UPGRADING) != 0);
    }

    void setInstallState(int state) {
        if (state == STATE_INSTALLED) {
            mState = state;
        } else {
            // The current flag bits are kept: 0x4000 followed by setInstallState(2) gives 0x4002.
            // Starting from the installed value -1, both flags carry over, giving 0xC002.
            mState = state | (mState & NEW_INSTALLING_OR_UPDATING_APP);
        }
    }

    public boolean isInstalled() {
        return mState == STATE_INSTALLED;
    }

    public int getInstallState() {
        // Clears only the two flag bits: 0x8004 gives 4, which is installing. For -1 the result is
        // 0xFFFF3FFF rather than -1, so isInstalled, which reads mState directly, is the check for
        // the installed value.
        return mState & (0xFFFFFFFF ^ NEW_INSTALLING_OR_UPDATING_APP);
    }

    public boolean isInstallingState() {
        return getInstallState() == STATE_INSTALLING;
    }

    boolean isMergePackageState() {
        return getInstallState() == STATE_MERGE_PACKAGE;
    }

    boolean isPendingState() {
        return getInstallState() == STATE_PENDING;
    }

    boolean isReservedState() {
        return getInstallState() == STATE_RESERVED;
    }

    public boolean isDownloadingState() {
        return getInstallState() == STATE_DOWNLOADING;
    }

    public boolean isPausedState() {
        return getInstallState() == STATE_PAUSED;
    }

    public boolean isInstallFailedState() {
        return getInstallState() == STATE_INSTALL_FAILED;
    }
}

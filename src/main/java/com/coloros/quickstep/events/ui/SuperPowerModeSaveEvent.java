/*
 * Event that carries whether super power saving mode is on; the flag is fixed at construction and
 * read back through isInSuperPowerSaveMode.
 */
package com.coloros.quickstep.events.ui;

import com.coloros.quickstep.events.EventBus;

/**
 * @Description 记录是否处于超级省电模式
 */
public class SuperPowerModeSaveEvent extends EventBus.Event {

    private boolean mInSuperPowerSaveMode;

    public SuperPowerModeSaveEvent(boolean isInSuperPowerSaveMode) {
        this.mInSuperPowerSaveMode = isInSuperPowerSaveMode;
    }

    public boolean isInSuperPowerSaveMode() {
        return mInSuperPowerSaveMode;
    }
}

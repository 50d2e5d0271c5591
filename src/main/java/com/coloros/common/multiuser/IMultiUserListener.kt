package com.coloros.common.multiuser

/**
 * Hears the user events that MultiUserManager dispatches. Each callback does nothing unless it is
 * overridden, so a listener overrides only the events it needs.
 */
interface IMultiUserListener {
    fun onAdded() {}

    fun onSwitched(currentUserId: Int) {}

    fun onUnlocked() {}

    fun onPresent() {}
}

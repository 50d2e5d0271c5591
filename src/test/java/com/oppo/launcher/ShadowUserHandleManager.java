package com.oppo.launcher;

import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

/**
 * Completes Robolectric's user manager, the phone's stand-in: the phone hands out a user's handle
 * as {@link UserHandle#of}, the one object of the device's own user, where Robolectric makes a new
 * handle for each serial number asked for.
 */
@Implements(UserManager.class)
public class ShadowUserHandleManager extends ShadowUserManager {

    @Implementation
    @Override
    protected List<UserHandle> getUserProfiles() {
        List<UserHandle> users = new ArrayList<>();
        for (UserHandle user : super.getUserProfiles()) {
            users.add(UserHandle.of(user.getIdentifier()));
        }
        return users;
    }

    @Implementation
    @Override
    protected UserHandle getUserForSerialNumber(long serialNumber) {
        UserHandle user = super.getUserForSerialNumber(serialNumber);
        return user == null ? null : UserHandle.of(user.getIdentifier());
    }
}

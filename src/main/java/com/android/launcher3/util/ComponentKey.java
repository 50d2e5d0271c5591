/*
 * Pairs a component with the user it belongs to as a value fit for use as a map key. Both parts
 * are required, equality compares both, and the hash is computed once.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Arrays;

/**
 * A component and the user that it belongs to.
 */
public class ComponentKey {

    public final ComponentName componentName;
    public final UserHandle user;

    private final int mHashCode;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        if (componentName == null || user == null) {
            throw new NullPointerException();
        }
        this.componentName = componentName;
        this.user = user;
        // Both fields are final, so the hash is computed once here; equal keys build equal arrays
        // and so get the same hash.
        mHashCode = Arrays.hashCode(new Object[] {componentName, user});
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return other.componentName.equals(componentName) && other.user.equals(user);
    }

    @Override
    public String toString() {
        // The user part is the handle's hashCode, not a serial number.
        return componentName.flattenToString() + "#" + user.hashCode();
    }
}

package com.android.launcher3.util;

import android.os.Binder;
import android.os.IBinder;

/**
 * Wrapper to pass non-parcelable data through a Binder.
 */
public class ObjectWrapper<T> extends Binder {
    /**
     * The reference travels only as this Binder object, with no parceling of the object itself.
     */
    private T mObject;

    /**
     * Constructor
     * 
     * @param object
     *            the object to wrap
     */
    public ObjectWrapper(T object) {
        mObject = object;
    }

    /**
     * Get the wrapped object
     * 
     * @return the object passed during construction
     */
    public T get() {
        return mObject;
    }

    /**
     * Drops the reference, so get() returns null afterwards and the wrapper no longer keeps the
     * object alive.
     */
    public void clear() {
        mObject = null;
    }

    /**
     * Helper method for wrapping an object
     * 
     * @param object
     *            the object to wrap
     * @return IBinder wrapping the object
     */
    public static IBinder wrap(Object object) {
        return new ObjectWrapper<Object>(object);
    }

}

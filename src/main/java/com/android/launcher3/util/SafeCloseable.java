package com.android.launcher3.util;

/**
 * A {@link AutoCloseable} whose close throws nothing.
 */
public interface SafeCloseable extends AutoCloseable {

    @Override
    void close();
}

package com.oplus.uxicon.ui.util;

import android.content.res.Configuration;

import java.lang.reflect.Method;

/**
 * Reaches the vendor's extras of a Configuration as the given type: the configuration itself
 * when it is one, otherwise the type's static of(Configuration).
 */
final class ExtraConfigReflector {

    private ExtraConfigReflector() {
    }

    static <T> T cast(Class<T> type, Configuration config) throws ReflectiveOperationException {
        if (type.isInstance(config)) {
            return type.cast(config);
        }
        Method of = type.getMethod("of", Configuration.class);
        return type.cast(of.invoke(null, config));
    }
}

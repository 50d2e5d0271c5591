// Stand-in for the gdxlite library's Dispose: disposes what is not null.
package com.coloros.gdxlite.utils;

public final class Dispose {
    private Dispose() {
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}

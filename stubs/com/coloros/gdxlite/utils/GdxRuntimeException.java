// Stand-in for the gdxlite library's GdxRuntimeException.
package com.coloros.gdxlite.utils;

public class GdxRuntimeException extends RuntimeException {
    public GdxRuntimeException(String message) {
        super(message);
    }

    public GdxRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}

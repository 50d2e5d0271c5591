// Stand-in for the gdxlite library's Disposable (the GPU is a device these machines lack).
package com.coloros.gdxlite.utils;

public interface Disposable {
    void dispose();
}

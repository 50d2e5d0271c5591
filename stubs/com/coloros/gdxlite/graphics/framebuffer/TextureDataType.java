// Stand-in for the gdxlite library's TextureDataType.
package com.coloros.gdxlite.graphics.framebuffer;

public enum TextureDataType {
    BITMAP, CUSTOM
}

// Stand-in for the gdxlite library's TextureBinder: hands textures texture units between begin and
// end.
package com.coloros.gdxlite.graphics.texture;

public interface TextureBinder {
    void begin();

    void end();

    /** Returns the unit the texture is bound to. */
    int bind(Texture texture);
}

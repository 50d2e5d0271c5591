// Stand-in for the gdxlite library's FrameBufferTextureAttachmentSpec: the format of one texture
// attached to a framebuffer.
package com.coloros.gdxlite.graphics.framebuffer;

import com.coloros.gdxlite.graphics.PixelFormat;

public class FrameBufferTextureAttachmentSpec {
    public final PixelFormat format;

    public FrameBufferTextureAttachmentSpec(PixelFormat format) {
        this.format = format;
    }
}

// Stand-in for the gdxlite library's GLFrameBufferBuilder: the size and attachments of a
// framebuffer to build.
package com.coloros.gdxlite.graphics.framebuffer;

import com.coloros.gdxlite.graphics.PixelFormat;
import com.coloros.gdxlite.graphics.texture.Texture;

import java.util.ArrayList;
import java.util.List;

public abstract class GLFrameBufferBuilder<U extends GLFrameBuffer<? extends Texture>> {
    protected final int mWidth;
    protected final int mHeight;
    protected final List<FrameBufferTextureAttachmentSpec> mTextureAttachmentSpecs =
            new ArrayList<>();
    protected boolean mHasDepthRenderBuffer;
    protected boolean mHasStencilRenderBuffer;

    public GLFrameBufferBuilder(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public GLFrameBufferBuilder<U> addBasicColorTextureAttachment(PixelFormat format) {
        mTextureAttachmentSpecs.add(new FrameBufferTextureAttachmentSpec(format));
        return this;
    }

    public GLFrameBufferBuilder<U> addBasicDepthRenderBuffer() {
        mHasDepthRenderBuffer = true;
        return this;
    }

    public GLFrameBufferBuilder<U> addBasicStencilRenderBuffer() {
        mHasStencilRenderBuffer = true;
        return this;
    }

    public abstract U build();
}

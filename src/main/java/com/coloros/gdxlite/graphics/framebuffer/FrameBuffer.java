/*
 * Builds an OpenGL framebuffer whose single color attachment is a Texture, optionally with depth
 * and stencil render buffers. It does this by filling a FrameBufferBuilder and then calling the
 * inherited build(). The overridden protected methods define how the color texture is created,
 * attached as color attachment 0, and disposed.
 */
package com.coloros.gdxlite.graphics.framebuffer;

import android.opengl.GLES20;

import com.coloros.gdxlite.graphics.PixelFormat;
import com.coloros.gdxlite.graphics.texture.Texture;
import com.coloros.gdxlite.graphics.texture.TextureData;

public class FrameBuffer extends GLFrameBuffer<Texture> {

    public FrameBuffer(PixelFormat format, int width, int height, boolean hasDepth) {
        this(format, width, height, hasDepth, false);
    }

    public FrameBuffer(PixelFormat format, int width, int height, boolean hasDepth,
            boolean hasStencil) {
        FrameBufferBuilder frameBufferBuilder = new FrameBufferBuilder(width, height);
        frameBufferBuilder.addBasicColorTextureAttachment(format);
        if (hasDepth) {
            frameBufferBuilder.addBasicDepthRenderBuffer();
        }
        if (hasStencil) {
            frameBufferBuilder.addBasicStencilRenderBuffer();
        }
        // No superclass constructor is called explicitly, so the builder is stored in the
        // inherited field here, ahead of build().
        mBufferBuilder = frameBufferBuilder;
        build();
    }

    /**
     * Takes a builder that is already configured and leaves construction to the superclass
     * constructor.
     */
    public FrameBuffer(
            GLFrameBufferBuilder<? extends GLFrameBuffer<Texture>> bufferBuilder) {
        super(bufferBuilder);
    }

    @Override
    protected Texture createTexture(FrameBufferTextureAttachmentSpec attachmentSpec) {
        // The texture data is sized from this framebuffer's own width and height, not from the
        // spec.
        TextureData textureData = TextureData.Factory
                .createWithFormat(attachmentSpec.format, getWidth(),
                        getHeight());
        Texture texture = new Texture(textureData);
        // Every color texture this class creates gets linear filtering and clamp-to-edge wrapping
        // by default.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        return texture;
    }

    @Override
    protected void disposeColorTexture(Texture colorTexture) {
        colorTexture.dispose();
    }

    @Override
    protected void attachFrameBufferColorTexture(Texture texture) {
        // Attaches mip level 0 of the texture to color attachment 0 of whichever framebuffer is
        // currently bound to GL_FRAMEBUFFER.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.getHandle(),
                0);
    }

    /**
     * A static pass-through to GLFrameBuffer.unbind(), so it can be called through this class
     * name.
     */
    public static void unbind() {
        GLFrameBuffer.unbind();
    }

}

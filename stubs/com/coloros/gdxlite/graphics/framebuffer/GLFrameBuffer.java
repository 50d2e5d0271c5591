// Stand-in for the gdxlite library's GLFrameBuffer: a render target with textures attached. There
// is no GPU, so build creates and attaches the textures, and binding is a no-op.
package com.coloros.gdxlite.graphics.framebuffer;

import com.coloros.gdxlite.graphics.texture.Texture;
import com.coloros.gdxlite.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class GLFrameBuffer<T extends Texture> implements Disposable {
    protected GLFrameBufferBuilder<? extends GLFrameBuffer<T>> mBufferBuilder;
    private final List<T> mTextureAttachments = new ArrayList<>();

    protected GLFrameBuffer() {
    }

    protected GLFrameBuffer(GLFrameBufferBuilder<? extends GLFrameBuffer<T>> bufferBuilder) {
        mBufferBuilder = bufferBuilder;
        build();
    }

    protected abstract T createTexture(FrameBufferTextureAttachmentSpec attachmentSpec);

    protected abstract void disposeColorTexture(T colorTexture);

    protected abstract void attachFrameBufferColorTexture(T texture);

    protected void build() {
        for (FrameBufferTextureAttachmentSpec spec : mBufferBuilder.mTextureAttachmentSpecs) {
            T texture = createTexture(spec);
            mTextureAttachments.add(texture);
            attachFrameBufferColorTexture(texture);
        }
    }

    /** The first color texture, or null once disposed. */
    public T getColorBufferTexture() {
        return mTextureAttachments.isEmpty() ? null : mTextureAttachments.get(0);
    }

    public int getWidth() {
        return mBufferBuilder.mWidth;
    }

    public int getHeight() {
        return mBufferBuilder.mHeight;
    }

    public void begin() {
    }

    public void end(int x, int y, int width, int height) {
    }

    public static void unbind() {
    }

    @Override
    public void dispose() {
        for (T texture : mTextureAttachments) {
            disposeColorTexture(texture);
        }
        mTextureAttachments.clear();
    }
}

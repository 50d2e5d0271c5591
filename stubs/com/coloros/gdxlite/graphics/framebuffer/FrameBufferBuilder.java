// Stand-in for the gdxlite library's FrameBufferBuilder: builds a FrameBuffer.
package com.coloros.gdxlite.graphics.framebuffer;

public class FrameBufferBuilder extends GLFrameBufferBuilder<FrameBuffer> {
    public FrameBufferBuilder(int width, int height) {
        super(width, height);
    }

    @Override
    public FrameBuffer build() {
        return new FrameBuffer(this);
    }
}

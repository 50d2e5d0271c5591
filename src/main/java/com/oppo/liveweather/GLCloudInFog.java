/*
 * A single textured fog-cloud quad, drawn with an alpha that renderScale scales. A frame counter,
 * advanced by addFrame, switches drawing off and resets itself after 117 frames. Position,
 * textures and matrices come from GLMesh.
 */
package com.oppo.liveweather;

import com.dutils.buffer.IBufferFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLCloudInFog extends GLMesh {
	@SuppressWarnings("unused")
	private static final String TAG = "GLCloudInFog";
	private static final boolean DEBUG = false;

	private boolean mDrawing = false;
	private int mNowFrame = 0;

	public GLCloudInFog() {
		super();

		// The buffers are sized for four vertices: 4×3 position floats and 4×2 texture
		// coordinates.
		mVertexPositionBuf = IBufferFactory.newFloatBuffer(12);
		mVertexTexCoordBuf = IBufferFactory.newFloatBuffer(8);
		mSrcAlpha = 0.0f;
	}

	public void setDrawing(boolean drawing) {
		mDrawing = drawing;
	}

	public boolean isDrawing() {
		return mDrawing;
	}

	public void addFrame() {
		mNowFrame++;
		// The int is compared as a float, so the test first passes when mNowFrame reaches 117.
		if (mNowFrame > 116.66666f) {
			mDrawing = false;
			clearFrame();
		}
	}

	public int getFrame() {
		return mNowFrame;
	}

	public void clearFrame() {
		mNowFrame = 0;
	}

	@Override
	public void onDraw(GL10 gl) {
		this.onDraw(gl, 1.0f);
	}

	public void onDraw(GL10 gl, float renderScale) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The push and pop pair keeps this translation from affecting later draws.
		gl.glPushMatrix();
		matTrans.setIdentity();
		matTrans.setTranslation(mPosition.x, mPosition.y, mPosition.z);
		matModel.set(matTrans);
		gl.glMultMatrixf(matModel.asFloatBuffer());
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexPositionBuf);
		// For example, mSrcAlpha 0.5 and renderScale 0.4 give 0.2 in all four channels, so with
		// the GL_ONE source factor color and alpha fade together.
		mDestAlpha = mSrcAlpha * renderScale;
		gl.glColor4f(mDestAlpha, mDestAlpha, mDestAlpha, mDestAlpha);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mVertexTexCoordBuf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}

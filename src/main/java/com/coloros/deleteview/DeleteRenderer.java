/*
 * Draws an icon-deletion animation in two shader passes per frame: a grid of particles sampled
 * from the icon and drawn as points, then an icon-sized image drawn through a mask shader. Both
 * passes receive the same shifted, squared time. setIconBitmap and setDefaultResource hand their
 * work to postRunnable, so it runs on the frame thread just before the next render. The other
 * setters only write fields, and render reads them lazily. create must run before resize, and
 * resize before render, because render uses the shader programs, the contour texture and the
 * camera they build.
 */
package com.coloros.deleteview;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static android.opengl.GLES20.glBlendFunc;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glViewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.coloros.gdxlite.Debugger;
import com.coloros.gdxlite.graphics.camera.OrthographicCamera;
import com.coloros.gdxlite.graphics.glutils.ShaderProgram;
import com.coloros.gdxlite.graphics.texture.BitmapTextureData;
import com.coloros.gdxlite.graphics.texture.DefaultTextureBinder;
import com.coloros.gdxlite.graphics.texture.Texture;
import com.coloros.gdxlite.graphics.texture.TextureBinder;
import com.coloros.gdxlite.math.Matrix4;
import com.coloros.gdxlite.objects.Image;
import com.coloros.gdxlite.utils.Dispose;

public class DeleteRenderer extends Renderer {
    private static final String TAG = "DeleteRenderer";

    /**
     * Used for both width and height until setIconSize replaces them.
     */
    private static final int ICON_WIDTH_DEF = 156;  // in pixels

    /**
     * The particle speed scale is this value divided by the surface width, e.g. 1080 / 720 = 1.5
     * on a 720-pixel-wide surface, so particles move faster on narrower surfaces.
     */
    private static final int REFERENCE_WIDTH = 1080;

    /**
     * Added to mTime before squaring, so the shaders get 0.4 * 0.4 = 0.16 at the start instead of
     * 0.
     */
    private static final float START_TIME_CORRECTION = 0.4f;

    private static final float SPEED_DEF = 1.f;

    private static final String ICON_ASSET_DEFAULT = "sym_def_app_icon.png";

    private static final String CONTOUR_ASSET = "contour.png";

    private static final float CAMERA_NEAR = 0.1f;
    private static final float CAMERA_FAR = 3.f;

    private static final String DELETE_VERT = "delete.vert";
    private static final String DELETE_FRAG = "delete.frag";
    private static final String MASK_VERT = "mask.vert";
    private static final String MASK_FRAG = "mask.frag";

    /**
     * Starts true so the first render builds the geometry; setIconSize sets it again and render
     * clears it after rebuilding.
     */
    private boolean mIconSizeChanged = true;

    private int mIconWidth = ICON_WIDTH_DEF;
    private int mIconHeight = ICON_WIDTH_DEF;

    private float mTime;
    private float mSpeed = SPEED_DEF;

    private ShaderProgram mParticleProgram;
    private ShaderProgram mMaskProgram;

    private TextureBinder mTextureBinder;
    private Texture mTextureIcon;
    private Texture mTextureContour;

    private PlaneVertexArray mVertices;
    private OrthographicCamera mCamera;

    private Image mImage;

    private Bitmap mBottomBitmap;

    /**
     * Until start() sets this, mTime does not advance and the animation stays at its first frame.
     */
    private boolean mIsStart = false;

    public DeleteRenderer(Context context) {
        super(context);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /**
     * Queues two runnables that run in order on the next frame. The first always disposes and
     * clears the current icon texture, so a null or recycled bitmap makes render fall back to the
     * default bitmap or the bundled asset. The second, queued only for a usable bitmap, builds the
     * new texture.
     */
    public void setIconBitmap(final Bitmap bitmap, final boolean needRecycle) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                Dispose.dispose(mTextureIcon);
                mTextureIcon = null;
            }
        });

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        postRunnable(new Runnable() {
            @Override
            public void run() {
                Dispose.dispose(mTextureIcon);
                Bitmap bmp = bitmap;
                // A bitmap in any other config is first copied to ARGB_8888, and the copy, not the
                // caller's bitmap, goes to BitmapTextureData along with needRecycle.
                if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
                    bmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                mTextureIcon = new Texture(new BitmapTextureData(bmp, false, needRecycle));
                mTextureIcon.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        });
    }

    /**
     * Stored without queuing. render only uses it when there is no icon texture, to build a
     * fallback texture. A null or recycled bitmap keeps the previous value.
     */
    public void setDefaultBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            mBottomBitmap = bitmap;
        }
    }

    public void setDefaultResource(final int id) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // The lookup runs later on the frame thread. A drawable that is not a
                // BitmapDrawable throws ClassCastException at this cast.
                BitmapDrawable bmp = (BitmapDrawable) mContext.getDrawable(id);
                mBottomBitmap = bmp.getBitmap();
            }
        });
    }

    /**
     * Only records the size; the image and particle grid are rebuilt on the next render.
     */
    public void setIconSize(int icon_width, int icon_height) {
        mIconWidth = icon_width;
        mIconHeight = icon_height;
        mIconSizeChanged = true;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void create() {
        // Standard alpha blending, plus a fully transparent clear color that replaces the white
        // one Renderer sets just before calling create.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_BLEND);
        glClearColor(0.f, 0.f, 0.f, 0.f);

        mParticleProgram = new ShaderProgram(DELETE_VERT, DELETE_FRAG);
        mMaskProgram = new ShaderProgram(MASK_VERT, MASK_FRAG);

        mTextureBinder = new DefaultTextureBinder(0, 5);

        mTextureContour = new Texture(CONTOUR_ASSET);
    }

    @Override
    public void resize(int width, int height) {
        glViewport(0, 0, width, height);

        // The camera sits at z = 1, so the z = 0 plane that holds the geometry lies inside the
        // near/far range of 0.1 to 3.
        mCamera = new OrthographicCamera(1.f, getAspect());
        mCamera.near = CAMERA_NEAR;
        mCamera.far = CAMERA_FAR;
        mCamera.position.set(0.f, 0.f, 1.f);
        mCamera.update();
    }

    @Override
    public void render() {
        // The icon texture is chosen in this order: the texture queued by setIconBitmap, then the
        // default bitmap, then the bundled asset. This guarantees a texture exists before the draw
        // calls.
        if (mTextureIcon == null) {
            if (mBottomBitmap != null && !mBottomBitmap.isRecycled()) {
                mTextureIcon = new Texture(mBottomBitmap);
            } else {
                mTextureIcon = new Texture(ICON_ASSET_DEFAULT);
            }
        }

        if (mIconSizeChanged || mImage == null || mVertices == null) {
            Dispose.dispose(mImage);
            // Sizes are divided by the surface width, so the width is 1 unit. For example, a
            // 156-pixel icon on a 1080-pixel surface is 0.144 wide.
            mImage = new Image(mIconWidth / (float) getWidth(), mIconHeight / (float) getWidth());

            Dispose.dispose(mVertices);

            // provide vertices
            mVertices = new PlaneVertexArray(
                    (mIconWidth - 4) / (float) getWidth(),
                    (mIconHeight - 4) / (float) getWidth(),
                    mIconWidth,
                    mIconHeight,
                    REFERENCE_WIDTH / (float) getWidth()
            );

            mIconSizeChanged = false;
        }

        if (mIsStart) {
            // Delta in seconds times mSpeed, so a speed of 2 plays the animation twice as fast.
            mTime += getDeltaTime() * mSpeed;
        }

        glClearBuffer();

        // shifted animation time, squared
        float time = (mTime + START_TIME_CORRECTION) * (mTime + START_TIME_CORRECTION);

        // Both passes share one binder session. Each binds the icon to u_tex0 and the contour to
        // u_tex1, and the particle pass draws first, so the mask image is drawn over the
        // particles.
        mTextureBinder.begin();
        mParticleProgram.begin();
        if (mTextureIcon != null) {
            mParticleProgram.setUniformi("u_tex0", mTextureBinder.bind(mTextureIcon));
        }
        mParticleProgram.setUniformi("u_tex1", mTextureBinder.bind(mTextureContour));
        mParticleProgram.setUniformMatrix("u_projViewTrans", mCamera.combined);
        mParticleProgram.setUniformMatrix("u_worldTrans", new Matrix4().idt());
        mParticleProgram.setUniformf("u_time", time);
        mVertices.draw(mParticleProgram);
        mParticleProgram.end();

        mMaskProgram.begin();
        mMaskProgram.setUniformf("u_time", time);
        mMaskProgram.setUniformMatrix("u_projViewTrans", mCamera.combined);
        mMaskProgram.setUniformMatrix("u_worldTrans", new Matrix4().idt());
        if (mTextureIcon != null) {
            mMaskProgram.setUniformi("u_tex0", mTextureBinder.bind(mTextureIcon));
        }
        mMaskProgram.setUniformi("u_tex1", mTextureBinder.bind(mTextureContour));
        mImage.draw(mMaskProgram);
        mMaskProgram.end();
        mTextureBinder.end();
    }

    public void start() {
        // Restarting clears the elapsed time, and resetDeltaTime keeps the time before start out
        // of the first frame's delta.
        mTime = 0;
        resetDeltaTime();
        mIsStart = true;
    }

    @Override
    public void dispose() {
        // Releases the shader programs, geometry and textures, then nulls them. mBottomBitmap and
        // the texture binder are left as they are.
        Debugger.d(TAG, "DeleteRenderer disposed!");
        mIconSizeChanged = false;

        Dispose.dispose(mParticleProgram);
        Dispose.dispose(mMaskProgram);

        Dispose.dispose(mVertices);
        Dispose.dispose(mImage);

        Dispose.dispose(mTextureIcon);
        Dispose.dispose(mTextureContour);

        mParticleProgram = null;
        mMaskProgram = null;

        mVertices = null;
        mImage = null;

        mTextureIcon = null;
        mTextureContour = null;
    }
}

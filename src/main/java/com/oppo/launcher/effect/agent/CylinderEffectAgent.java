/*
 * Draws workspace page scrolling as if the pages were wrapped around a rotating cylinder.
 * applyWorkspaceEffect reads the stored visible page range, picks the page the scroll started from
 * and its neighbour, and works out scroll progress, direction and a fade-in alpha. doAnim then
 * refreshes the camera setup and calls clipDraw once or twice, in an order that decides which page
 * paints on top. clipDraw cuts a page into one vertical strip per grid column and draws each strip
 * through a Camera matrix that turns it about the Y axis and pushes it back in depth.
 * mCurrentPage, mHasExpandAllView and the camera state carry over between frames.
 */
package com.oppo.launcher.effect.agent;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.DefaultDisplay;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.effect.EffectAgent;

public class CylinderEffectAgent extends EffectAgent {
    public static final boolean DEBUG_ENABLE = false;
    private static final String TAG = "CylinderEffectAgent";
    private static final float CYLINDER_LOCATION_Z = 2.498f;
    private static final float CYLINDER_RADIUS_RATIO = 0.452f;
    /**
     * Layer alpha, out of 255, for strips turned to face away; clipDraw scales it by the ramped
     * backAlpha.
     */
    private static final int CYLINDER_BACK_ALPHA = 150;
    private static final float CYLINDER_RADIUS_ERROR_VALUES = -8.0f;

    private static final float PROGRESS_FLOAT_1 = 1.0f;
    private static final int NUM_10 = 10;
    private static final float FLOAT_01 = 0.1f;
    private static final float FLOAT_0025 = 0.025f;
    private static final float FLOAT_1 = 1.0f;
    private static final float FLOAT_0 = 0.0f;
    private static final float HALF = 0.5f;
    private static final int VIEW_MAX_ALPHA_255 = 255;
    private static final float VIEW_MAX_ALPHA = 1.0f;
    private static final double ANGLE_TO_RADIAN_FACTOR = 0.017453292519943295;
    private static final float DELTA_EXPAND_PROGRESS = 5e-2f;

    private static final float ROTATEY_ANGLE_270 = 270.0f;
    private static final float ROTATEY_ANGLE_180 = 180.0f;
    private static final float ROTATEY_ANGLE_90 = 90.0f;
    private static final float ROTATEY_ANGLE_360 = 360.0f;
    private static final int DRAW_ORDER_LAST = 0x01;
    private static final int DRAW_ORDER_FIRST = 0x00;

    /**
     * Angle each strip spans: 360 divided by twice the column count, so one page covers half the
     * cylinder; 4 columns give 45 degrees.
     */
    private float mDeltaFragmentAngle;
    private float mCylinderRadius;

    /**
     * Camera output for one strip; updateMatrix copies it into mMatrixE, which clipDraw then
     * shifts and concatenates onto the canvas.
     */
    private Matrix mMatrixD;
    private Matrix mMatrixE;
    private Camera mCamera;

    private RectF mClipRect;
    private RectF mLayerRect;
    /**
     * Cleared when the column count changes, so applyCylinderEffect recomputes the strip angle and
     * the camera location.
     */
    private boolean mCameraInited;
    private Rect mViewLocationRect;
    /**
     * Page the scroll started from; it starts at -1 and each applyEffect call moves it to one end
     * of the visible range.
     */
    private int mCurrentPage;
    private boolean mIsRTL;

    private int mCurFragmentNum;
    /**
     * Set true after clipDraw draws a page and reported by canDrawChildOnAgentCanvas; the setter
     * lets the caller reset it.
     */
    private boolean mDrawSelfSuccess;
    /**
     * Latches true once a page's interpolation reaches 1 and is cleared only by restoreParameters.
     */
    private boolean mHasExpandAllView;
    private DecelerateInterpolator mDecelerateInterpolator;
    private static final float SCREEN_SURFACE_ROTATION_LANDSPACE = 90.0f;

    public CylinderEffectAgent(Context context) {
        super(context);
        mMatrixD = new Matrix();
        mMatrixE = new Matrix();
        mCamera = new Camera();
        mClipRect = new RectF();
        mLayerRect = new RectF();
        mCameraInited = false;
        mViewLocationRect = new Rect();
        mCurrentPage = -1;
        mIsRTL = false;
        mDrawSelfSuccess = false;
        mHasExpandAllView = false;
        mDecelerateInterpolator = new DecelerateInterpolator();
        // Starting with the current column count while mCameraInited is false makes the first
        // applyCylinderEffect run the camera setup.
        mCurFragmentNum = mLauncher.getDeviceProfile().inv.numColumns;
    }

    @Override
    public boolean canDrawChildOnAgentCanvas() {
        return mDrawSelfSuccess;
    }

    @Override
    public void setDrawChildOnAgentCanvasSuccess(boolean result) {
        mDrawSelfSuccess = result;
    }

    @Override
    public void applyWorkspaceEffect(final int workSpaceState) {
        applyEffect(workSpaceState);
    }

    @Override
    protected void restoreParameters() {
        super.restoreParameters();
        mHasExpandAllView = false;
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            final View child = mWorkspace.getChildAt(i);
            if (child != null && child.getAlpha() != VIEW_MAX_ALPHA) {
                child.setAlpha(VIEW_MAX_ALPHA);
            }
        }
    }

    @Override
    protected boolean backUpParameters() {
        return mWorkspace.getChildCount() > 0;
    }

    /**
     * Skipped during state switches and until a visible page range has been stored, because the
     * pages to draw come from that range.
     */
    private void applyEffect(int workSpaceState) {
        if (mWorkspace == null) {
            return;
        }
        if (mWorkspace.isSwitchingState()) {
            return;
        }
        if (!mHasSetTempVisiblePagesRange) {
            return;
        }
        if (mTempVisiblePagesRange == null) {
            DebugLog.d(TAG, "applySlantEffect, mTempVisiblePagesRange = null");
            return;
        }

        int leftVisiblePageIndex = mTempVisiblePagesRange[0];
        int rightVisiblePageIndex = mTempVisiblePagesRange[1];
        // Both ends at -1 means there is no page to draw.
        if (leftVisiblePageIndex == -1 && rightVisiblePageIndex == -1) {
            return;
        }

        mIsRTL = Utilities.isRtl(mLauncher.getResources());

        float scrollMode = 0;
        float alpha = 0;
        int direction = 0;
        final int topIndex = (leftVisiblePageIndex + rightVisiblePageIndex);

        // Compares the previous page with the midpoint of the range: for range 2..3 with
        // mCurrentPage 3, 6 - 5 > 0, so page 3 stays current and direction is 1; with mCurrentPage
        // 2 the result is negative and direction is -1; on a tie, direction is -1 only when the
        // range ends at the last page.
        if (mCurrentPage * 2 - topIndex > 0) {
            mCurrentPage = rightVisiblePageIndex;
            direction = 1;
        } else if (mCurrentPage * 2 - topIndex < 0) {
            direction = -1;
            mCurrentPage = leftVisiblePageIndex;
        } else {
            direction = (rightVisiblePageIndex == mWorkspace.getPageCount() - 1) ? -1 : 0;
            mCurrentPage = leftVisiblePageIndex;
        }
        // Direction is mirrored for right-to-left layouts.
        direction *= (!mIsRTL) ? 1 : -1;
        CellLayout rightPage = null, leftPage = null;
        // The current page is stored in rightPage and any other visible page in leftPage,
        // whichever side it is on.
        for (int i = leftVisiblePageIndex; i <= rightVisiblePageIndex; ++i) {
            CellLayout cl = (CellLayout) mWorkspace.getPageAt(i);
            if (i == mCurrentPage) {
                float percentage = Math.abs(mWorkspace.getScrollProgress(workSpaceState, cl, i));
                scrollMode = PROGRESS_FLOAT_1 - percentage;
                alpha = PROGRESS_FLOAT_1;

                float interpolation;
                float interpolation_progress;
                // The fade ramps only in the first and last 5% of progress: at percentage 0.02 the
                // input is 0.4, and the default DecelerateInterpolator, 1-(1-t)^2, gives 0.64;
                // between 0.05 and 0.95 it stays 1; above 0.95 it ramps on scrollMode instead.
                if (percentage < DELTA_EXPAND_PROGRESS) {
                    interpolation_progress = percentage / DELTA_EXPAND_PROGRESS;
                    interpolation = mDecelerateInterpolator.getInterpolation(interpolation_progress);
                } else if (percentage < PROGRESS_FLOAT_1 - DELTA_EXPAND_PROGRESS) {
                    interpolation = PROGRESS_FLOAT_1;
                } else {
                    interpolation_progress = scrollMode / DELTA_EXPAND_PROGRESS;
                    interpolation = mDecelerateInterpolator.getInterpolation(interpolation_progress);
                }
                if (interpolation == PROGRESS_FLOAT_1) {
                    mHasExpandAllView = true;
                }

                // Alpha stays 1 only during a touch-driven page transition after the page has
                // fully expanded, and not while page 0 is at half progress or less; every other
                // case takes the ramp.
                if ((mCurrentPage == 0 && !(percentage > 0.5f)) || !mWorkspace.isPageInTransition()
                        || !mHasExpandAllView || !mWorkspace.isHandlingTouch()) {
                    alpha = interpolation;
                }
                rightPage = cl;
            } else {
                leftPage = cl;
            }
        }

        // True when the whole range is page 0 or the last page; doAnim then draws the current page
        // alone.
        boolean isRightPageVisible = (rightVisiblePageIndex == 0) ||
                (leftVisiblePageIndex == mWorkspace.getPageCount() - 1);
        // False only when the range ends at page 0.
        boolean needDrawLeftFirst = (rightVisiblePageIndex != 0);

        doAnim(mCanvas, rightPage, leftPage, scrollMode, alpha, direction, isRightPageVisible,
                needDrawLeftFirst);
    }

    private void doAnim(Canvas canvas, View rightPage, View leftPage, float delta, float alpha,
                        int direction, boolean isRightPageVisible, boolean needDrawLeftFirst) {
        // Refreshes the strip count and camera before any strip is drawn.
        applyCylinderEffect(0);
        if (isRightPageVisible) {
            clipDraw(canvas, rightPage, DRAW_ORDER_FIRST, 1, alpha, delta, true, direction,
                    (1 - delta) * rightPage.getWidth(), needDrawLeftFirst);
        } else if (delta > 0.5f) {
            clipDraw(canvas, leftPage, DRAW_ORDER_LAST, DRAW_ORDER_FIRST, alpha, delta, false,
                    direction, 0, needDrawLeftFirst);
            clipDraw(canvas, rightPage, DRAW_ORDER_FIRST, DRAW_ORDER_LAST, alpha, delta, false,
                    direction, 0, needDrawLeftFirst);
        } else {
            clipDraw(canvas, rightPage, DRAW_ORDER_FIRST, DRAW_ORDER_FIRST, alpha, delta, false,
                    direction, 0, needDrawLeftFirst);
            clipDraw(canvas, leftPage, DRAW_ORDER_LAST, DRAW_ORDER_LAST, alpha, delta, false,
                    direction, 0, needDrawLeftFirst);
        }
    }

    /**
     * A new strip count invalidates the cached camera setup.
     */
    private void setClipPart(int part) {
        if (part == mCurFragmentNum) {
            return;
        } else {
            mCurFragmentNum = part;
            mCameraInited = false;
        }
    }

    private void applyCylinderEffect(int state) {
        setClipPart(mLauncher.getDeviceProfile().inv.numColumns);
        if (!mCameraInited) {
            DisplayMetrics dm = mWorkspace.getResources().getDisplayMetrics();
            float density = dm.density;
            int densityDpi = dm.densityDpi;
            mDeltaFragmentAngle = ROTATEY_ANGLE_360 / (mCurFragmentNum * 2);

            // The camera distance is proportional to workspace height and scaled by
            // density/densityDpi, which is 1/160: a height of 2000 gives -4996 / 160, about -31.2.
            float cameraDistance = -CYLINDER_LOCATION_Z * mWorkspace.getMeasuredHeight();
            if (cameraDistance != CYLINDER_RADIUS_ERROR_VALUES) {
                mCamera.setLocation(0, 0, (cameraDistance * (density / densityDpi)));
            }

            mCameraInited = true;
        }
    }

    /**
     * Camera rotates about the origin, so the pre and post translations move the pivot (x, y)
     * there and back; the post step also shifts the strip right by layerX. save and restore leave
     * the camera unchanged for the next strip.
     */
    private void updateMatrix(float rotateY, float layerX, float layerZ, float x, float y) {
        mMatrixE.reset();
        mCamera.save();
        mCamera.translate(0, 0, layerZ);
        mCamera.rotateY(rotateY);
        mCamera.getMatrix(mMatrixD);
        float x0 = -x, y0 = -y;
        mMatrixD.preTranslate(x0, y0);
        mMatrixD.postTranslate(x + layerX, y);
        mMatrixE.postConcat(mMatrixD);
        mCamera.restore();
    }

    /**
     * Scales the view's bounds about its pivot in its own coordinates: width 1000, pivot 500 and
     * scale 0.8 give left 100 and right 900.
     */
    private void initViewLocation(View drawView, Rect rect) {
        float pivotX = drawView.getPivotX();
        float pivotY = drawView.getPivotY();
        float scaleX = drawView.getScaleX();
        float scaleY = drawView.getScaleY();

        int width = drawView.getWidth();
        int height = drawView.getHeight();

        rect.left = (int) (pivotX - scaleX * (pivotX));
        rect.top = (int) (pivotY - scaleY * (pivotY));
        rect.right = (int) (pivotX + scaleX * (width - pivotX));
        rect.bottom = (int) (pivotY + scaleY * (height - pivotY));
    }

    /**
     * Draws drawView as mCurFragmentNum vertical strips, each in its own alpha layer with its own
     * rotation matrix and clip; curOrder 1 puts the page on the far half of the cylinder.
     */
    private void clipDraw(Canvas canvas, View drawView, int curOrder, int drawOrderLast,
                          float alpha, float delta, boolean isRightPageVisible, int direction, float dx,
                          boolean needDrawLeftFirst) {
        // applyEffect leaves leftPage null when only the current page is in range.
        if (drawView == null) {
            return;
        }
        dx = needDrawLeftFirst ? 0 : dx;
        // Progress drives the rotation; it is 0 for an edge-only range at page 0, otherwise 1 -
        // delta.
        float progress = PROGRESS_FLOAT_1 -
                (isRightPageVisible && !needDrawLeftFirst ? PROGRESS_FLOAT_1 : delta);
        // Back-facing strips fade in over the first tenth of progress: 0.05 gives half of alpha,
        // and 0.1 or more gives the full alpha.
        float backAlpha = alpha * ((progress <= FLOAT_01) ? (NUM_10 * progress) : PROGRESS_FLOAT_1);
        // factor scales angle, depth and shift, and 0 would leave a strip flat; for drawOrderLast
        // 0 it is 0.975 + 0.025*alpha, so the page stays almost fully bent.
        float factor = (drawOrderLast == DRAW_ORDER_FIRST) ? mix(PROGRESS_FLOAT_1, alpha, FLOAT_0025)
                : alpha;
        initViewLocation(drawView, mViewLocationRect);
        final int left = mViewLocationRect.left;
        final int top = mViewLocationRect.top;
        final int bottom = mViewLocationRect.bottom;
        final int viewWidth = mViewLocationRect.width();
        final int viewHeight = mViewLocationRect.height();
        mCylinderRadius = (viewWidth) * CYLINDER_RADIUS_RATIO;
        // Integer division, so any leftover width falls outside every strip's clip.
        int fragmentWidth = viewWidth / mCurFragmentNum;
        final int childCount = mWorkspace.getChildCount();
        int pageIndex = mIsRTL ? childCount - 1 - mCurrentPage : mCurrentPage;

        final float cy = top + viewHeight * HALF;
        int customMargin = 0;
        int dragViewOffsetY = 0;

        // In landscape the hotseat and nav bar width are left out.
        if (mLauncher.getDeviceProfile().isVerticalBarLayout()) {
            final int hotWidth = mWorkspace.getHotseat().getWidth();
            int rightNar = mLauncher.getDeviceProfile().mIsNarBarShowingInNavMode ?
                    mLauncher.getDeviceProfile().mNavBarHeight : 0;
            // Only at 270 degrees of display rotation is the page shifted left by the hotseat
            // width plus the nav bar size when it is shown.
            dragViewOffsetY = (DefaultDisplay.INSTANCE.get(mLauncher).getInfo().rotation
                    == Surface.ROTATION_270) ? -hotWidth - rightNar : 0;
            customMargin = (mWorkspace.getPaddingLeft() + mWorkspace.getPaddingRight() - rightNar
                    - hotWidth)
                    / 2;
        } else {
            customMargin = (mWorkspace.getPaddingLeft() + mWorkspace.getPaddingRight()) / 2;
            // In portrait the offset is one pixel per page index.
            dragViewOffsetY = -pageIndex;
        }
        final float dragView_x = drawView.getX();
        final float dragView_y = drawView.getY();
        final long drawingTime = mWorkspace.getDrawingTime();
        // tx is the shift added after each strip's matrix: the page x less its slot position, plus
        // the width still left to scroll in direction, less margin and dx, plus one margin per
        // curOrder step, plus the offset above.
        final float tx = dragView_x - pageIndex * (drawView.getWidth() + customMargin)
                + (PROGRESS_FLOAT_1 - delta) * direction * drawView.getWidth()
                - customMargin - dx + curOrder * direction * customMargin + dragViewOffsetY;
        for (int i = 0; i < mCurFragmentNum; i++) {
            // The strip order flips with direction and curOrder; a strip drawn later paints over
            // any earlier one it overlaps.
            int index = (direction == -0x01)
                    ? ((curOrder == DRAW_ORDER_LAST) ? (mCurFragmentNum - i - 0x01) : i)
                    : ((curOrder == DRAW_ORDER_LAST) ? i : (mCurFragmentNum - i - 0x01));
            // With 4 columns, curOrder 0 and progress 0, index 0 gets 0.5*45-90 = -67.5 and index
            // 3 gets 67.5, so the page faces the viewer across -90 to 90; progress turns the
            // cylinder by up to 180 degrees in direction.
            float cylinderAngle = (mCurFragmentNum * curOrder + index + 0.5f)
                    * mDeltaFragmentAngle
                    - ROTATEY_ANGLE_90 + ROTATEY_ANGLE_180
                    * progress * direction;
            // Keeps the angle in [-90, 270) so the back-face test below sees a single range.
            if (cylinderAngle >= ROTATEY_ANGLE_270) {
                cylinderAngle -= ROTATEY_ANGLE_360;
            } else if (cylinderAngle < -ROTATEY_ANGLE_90) {
                cylinderAngle += ROTATEY_ANGLE_360;
            }

            double radian = cylinderAngle * ANGLE_TO_RADIAN_FACTOR;
            float fragmentCX = left + (0.5f + index) * fragmentWidth;
            float targetCX = left + viewWidth * HALF;
            float fragmentCY = cy;
            // Places the strip on the circle: deltaZ is 0 at 0 degrees and the radius at ±90;
            // deltaX moves the strip centre from its flat spot to radius*sin(angle) from the page
            // centre.
            float deltaZ = mCylinderRadius * (PROGRESS_FLOAT_1 - (float) Math.cos(radian));
            float deltaX = (float) ((mCylinderRadius * Math.sin(radian) + targetCX - fragmentCX)
                    * factor);

            mClipRect.set(left + index * fragmentWidth, top, left + (index + 0x01) * fragmentWidth,
                    bottom);

            // Strips between 90 and 270 degrees face away and get backAlpha*150; front strips stay
            // opaque.
            final int cylinderSHowAlpha = ((cylinderAngle % ROTATEY_ANGLE_360 > ROTATEY_ANGLE_90)
                    && (cylinderAngle % ROTATEY_ANGLE_360 <= ROTATEY_ANGLE_270)) ?
                    (int) (backAlpha * CYLINDER_BACK_ALPHA) :
                    VIEW_MAX_ALPHA_255;
            // The layer bounds follow the strip's shifted position, so saveLayerAlpha covers where
            // the strip lands.
            mLayerRect.set(mClipRect);
            mLayerRect.offset(dragView_x - tx + deltaX * factor, dragView_y);
            final int layerId = canvas.saveLayerAlpha(mLayerRect, cylinderSHowAlpha);
            updateMatrix(cylinderAngle * factor, deltaX * factor,
                    deltaZ * factor, fragmentCX, fragmentCY);
            // Wrapping concat between these translations makes the matrix act in view-local
            // coordinates, where the pivots were computed.
            canvas.translate(dragView_x, dragView_y);
            mMatrixE.postTranslate(-tx, 0);
            canvas.concat(mMatrixE);
            canvas.translate(-dragView_x, -dragView_y);
            // The clip is moved to the view's position in the parent, so only this strip of the
            // child is drawn.
            mClipRect.offset(dragView_x, dragView_y);
            canvas.clipRect(mClipRect);
            mWorkspace.drawChild(canvas, drawView, drawingTime);

            // Restoring for each strip drops the layer, matrix and clip, so the next strip starts
            // from the same canvas state.
            canvas.restoreToCount(layerId);
        }
        mDrawSelfSuccess = true;
    }

    /**
     * Linear blend: percent 0 gives a, and 1 gives b.
     */
    public float mix(float a, float b, float percent) {
        return a * (1 - percent) + b * percent;
    }
}

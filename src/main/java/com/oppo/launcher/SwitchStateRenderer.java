/*
 * Draws selection and delete decorations for workspace icons and widgets: a select badge at an
 * icon's top corner, a background behind a widget, and a delete badge at a widget's top corner. It
 * also computes the touch rectangle for that delete badge. The constructor decodes the badge
 * bitmaps once, taking dark variants in dark mode, and scales the badge size to the visible icon
 * size. Callers fill a SelectIconDrawParams or WidgetStateSwitchDrawParam for each draw, and each
 * corner placement mirrors when the params say RTL.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.oppo.launcher.util.GlobalUtils;

public class SwitchStateRenderer {
	private static final float FLOAT_1 = 1.0f;
	private static final float SWITCH_ICON_SIZE_FACTOR = 1.2F;
	private static final String TAG = "SwitchStateRenderer";

    private final Bitmap mSelectedBitmap;
    private final Bitmap mDeleteIconBitmap;
    private final Bitmap mUnSelectedBitmap;
    private int mDeleteIconBitmapWidth;
    private final Drawable mWidgetSwitchStateBackground;
    private Bitmap mSelectedBitmapBackground;
    private final Bitmap mSelectedBitmapForeground;
    /**
     * Source square side for select-badge draws, read from the unselected bitmap's width.
     */
    private int mSelectIconBitmapWidth;
    private final int mIconSize;
    private int mScaleDeleteIconBitmapWidth;
    private float mIconVisiableSizePx;
    private final Paint mIconPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mWidgetSwitchStatePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private int mSelectIconRightOffset;
    private int mSelectIconTopOffset;
    private int mDeleteIconStartOffset;
    private int mDeleteIconTopOffset;
    /**
     * Drawn side of the select badge in pixels, set in the constructor from the visible icon size.
     */
    private int mScaleSelectIconBitmapWidth;

    public SwitchStateRenderer(Context context, int iconSize, int iconVisiableSizePx) {

    	Resources resources = context.getResources();

    	mSelectIconRightOffset = resources.getDimensionPixelSize(R.dimen.select_icon_right_offset);
    	mSelectIconTopOffset  = resources.getDimensionPixelSize(R.dimen.select_icon_top_offset);
    	mDeleteIconStartOffset = resources.getDimensionPixelSize(R.dimen.delete_icon_start_offset);
    	mDeleteIconTopOffset = resources.getDimensionPixelSize(R.dimen.delete_icon_top_offset);
        // Density multiplier, for example 480 dpi / 160 = 3.0, used to turn the 60dp reference
        // into pixels.
        float density = context.getResources().getConfiguration().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        mSelectedBitmapForeground = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_selected_foreground);
        mSelectedBitmap = BitmapFactory.decodeResource(context.getResources(),
                GlobalUtils.isDarkMode(context) ? R.drawable.launcher_ic_app_selected_dark : R.drawable.launcher_ic_app_selected);
        mUnSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), GlobalUtils.isDarkMode(context)
                ? R.drawable.launcher_ic_app_unselected_dark : R.drawable.launcher_ic_app_unselected);
        mDeleteIconBitmap = BitmapFactory.decodeResource(context.getResources(), GlobalUtils.isDarkMode(context)
                ? R.drawable.launcher_ic_widget_remove_dark : R.drawable.launcher_ic_widget_remove);
        mWidgetSwitchStateBackground = context.getDrawable(R.drawable.launcher_widget_background);

        // Widths come from the decoded bitmaps; each select-badge draw uses the unselected
        // bitmap's width as its source square.
        mSelectIconBitmapWidth = mUnSelectedBitmap.getWidth();
        mDeleteIconBitmapWidth = mDeleteIconBitmap.getWidth();

        mIconSize = iconSize;
        mIconVisiableSizePx = iconVisiableSizePx;
        // scale relative to a 60dp reference icon
        mScaleSelectIconBitmapWidth = (int) (resources.getDimensionPixelSize(R.dimen.badge_num_background_height)
                * (mIconVisiableSizePx * FLOAT_1 / (density * 60.0F)));
        // Example at density 3.0: a visible icon of 135 px gives 135 / 180 = 0.75, so a badge
        // height of 48 px becomes 36 px after the int cast truncates. The select and delete badges
        // share this size.
        mScaleDeleteIconBitmapWidth = (int) (resources.getDimensionPixelSize(R.dimen.badge_num_background_height)
                * (mIconVisiableSizePx * FLOAT_1 / (density * 60.0F)));
        DebugLog.d(TAG, "mIconSize:" + mIconSize + ", mSelectIconBitmapWidth:" + mSelectIconBitmapWidth +
                ", mDeleteIconBitmapWidth:" + mDeleteIconBitmapWidth + ", mScaleSelectIconBitmapWidth = " + mScaleSelectIconBitmapWidth
        + ", mIconVisiableSizePx = " + mIconVisiableSizePx);


    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = mSelectIconBitmapWidth;
        drawable.setBounds(0, 0, width, width);
        Bitmap bitmap = Bitmap.createBitmap(width, width, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap changeSelectIconColor(Context context,int color) {
        return mSelectedBitmap;
    }

    private Bitmap changeSelectIconColor(Context context,int color, int id) {
        return mSelectedBitmap;
    }

    /**
     * Per-draw input for drawSelectIcon. iconBounds is allocated once so callers can fill it in
     * place, alpha goes to the paint, and stateSwitching is checked before selected.
     */
    public static class SelectIconDrawParams {
        public float scale;
        public boolean selected;
        public boolean stateSwitching;
        public Rect iconBounds;
        public int alpha;
        public boolean mIsRTL = false;
        public int color;

        public SelectIconDrawParams(boolean IsRTL) {
            mIsRTL = IsRTL;
            iconBounds = new Rect();
        }
    }

    /**
     * Per-draw input for the widget decorations; widgetBounds is allocated once for callers to
     * fill, and alpha applies to whichever piece is drawn.
     */
    public static class WidgetStateSwitchDrawParam {
        public Rect widgetBounds;
        public boolean mIsRTL = false;
        public int alpha;
        public WidgetStateSwitchDrawParam(boolean isRtl) {
            mIsRTL = isRtl;
            widgetBounds = new Rect();
        }
    }
    /**
     * Centres a badge of the scaled size on the icon's top-right corner, or top-left in RTL, then
     * shifts it by the configured offsets. If that corner is closer than half a badge to the
     * canvas clip edge, the anchor moves inward along the diagonal by the larger shortfall. A null
     * params logs and returns before the canvas is saved.
     */
    public void drawSelectIcon(Context context, Canvas canvas,SelectIconDrawParams params) {
        float dotTx = 0,dotTy = 0;
        float DotPositionX = 0, DotPositionY = 0;
        float SelectedDotOffsetX = 0, SelectedDotOffsetY = 0;
        if (params == null) {
            DebugLog.e(TAG, "Invalid null argument(s) passed in call to drawSelectIcon.");
            return;
        }
        canvas.save();
        Rect clipBounds = canvas.getClipBounds();
        if (params.mIsRTL){
            DotPositionX = params.iconBounds.left;
            DotPositionY = params.iconBounds.top;
            SelectedDotOffsetX = params.iconBounds.left - clipBounds.left;
            SelectedDotOffsetY = params.iconBounds.top - clipBounds.top;
            // Mirror of the LTR case, moving the anchor right and down by the same amount. With
            // half width 20, offsetX 12 and offsetY 25, the shortfalls are 8 and -5, so it lands 8
            // px right of and 8 px below the top-left corner.
            if ((SelectedDotOffsetX < ((float)mScaleSelectIconBitmapWidth/(float)2) ) || (SelectedDotOffsetY < ((float)mScaleSelectIconBitmapWidth/(float)2))) {
                if ((((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetX) >
                        (((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetY)) {
                    DotPositionX = params.iconBounds.left + ((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetX;
                    DotPositionY = params.iconBounds.top + ((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetX;
                    DebugLog.d(TAG, "case SelectedDotOffsetX is larger than dotOffsetY\n");
                } else {
                    DotPositionX = params.iconBounds.left + ((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetY;
                    DotPositionY = params.iconBounds.top +  ((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetY;
                    DebugLog.d(TAG, "case SelectedDotOffsetY is larger than dotOffsetY\n");
                }
                dotTx = DotPositionX + mSelectIconRightOffset;
            } else {
                dotTx = DotPositionX + mSelectIconRightOffset;
            }
        } else {
            DotPositionX = params.iconBounds.right;
            DotPositionY = params.iconBounds.top;
            SelectedDotOffsetX = clipBounds.right - params.iconBounds.right;
            SelectedDotOffsetY = params.iconBounds.top - clipBounds.top;
            // Example with a 40 px badge, half 20: clip margins X 5 and Y 30 give shortfalls 15
            // and -10, so X wins and the anchor becomes right - 15, top + 15.
            if ((SelectedDotOffsetX < ((float) mScaleSelectIconBitmapWidth / (float) 2)) || (SelectedDotOffsetY < ((float) mScaleSelectIconBitmapWidth  / (float) 2))) {
                if ((((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetX) >
                        (((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetY)) {
                    DotPositionX = params.iconBounds.right - ((float) mScaleSelectIconBitmapWidth / (float) 2) + SelectedDotOffsetX;
                    DotPositionY = params.iconBounds.top + ((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetX;
                    DebugLog.d(TAG, "case SelectedDotOffsetX is larger than dotOffsetY\n");
                } else {
                    DotPositionX = params.iconBounds.right - ((float) mScaleSelectIconBitmapWidth / (float) 2) + SelectedDotOffsetY;
                    DotPositionY = params.iconBounds.top + ((float) mScaleSelectIconBitmapWidth / (float) 2) - SelectedDotOffsetY;
                    DebugLog.d(TAG, "case SelectedDotOffsetY is larger than dotOffsetX\n");
                }
            }
            // In LTR the right offset is subtracted, pulling the badge inward from the right
            // corner, while the RTL branch adds it; the top offset is added in both.
            dotTx = DotPositionX - mSelectIconRightOffset;
        }
        dotTy = DotPositionY + mSelectIconTopOffset;

        Rect src = new Rect(0, 0,
                mSelectIconBitmapWidth, mSelectIconBitmapWidth);
        // Square of the scaled side centred on (dotTx, dotTy), scaled from the full source square;
        // the int casts truncate toward zero.
        Rect dst = new Rect((int) (dotTx - ((float) mScaleSelectIconBitmapWidth / (float) 2)),
                (int) (dotTy - ((float) mScaleSelectIconBitmapWidth / (float) 2)),
                (int) (dotTx + ((float) mScaleSelectIconBitmapWidth / (float) 2)),
                (int) (dotTy + ((float) mScaleSelectIconBitmapWidth / (float) 2)));
            mIconPaint.setAlpha(params.alpha);
            // stateSwitching is checked before selected, so a switching icon takes the first
            // branch whatever selected holds; only when both are false is the unselected bitmap
            // drawn.
            if (params.stateSwitching) {
                mSelectedBitmapBackground = changeSelectIconColor(context, params.color, R.drawable.icon_selected_background);
                canvas.drawBitmap(mSelectedBitmapBackground, src, dst, mIconPaint);
            } else if (params.selected) {
                mSelectedBitmapBackground = changeSelectIconColor(context, R.drawable.icon_selected_background);
                canvas.drawBitmap(mSelectedBitmapBackground, src, dst, mIconPaint);
            } else {
                canvas.drawBitmap(mUnSelectedBitmap, src, dst, mIconPaint);
            }
            canvas.restore();
    }

    /**
     * Sets bounds and alpha on the one shared background drawable on every call, so each draw
     * depends entirely on the params passed in; params must be non-null here.
     */
    public void drawWidgetBackground(Canvas canvas, WidgetStateSwitchDrawParam params) {
            canvas.save();
            mWidgetSwitchStateBackground.setBounds(params.widgetBounds);
            mWidgetSwitchStateBackground.setAlpha(params.alpha);
            mWidgetSwitchStateBackground.draw(canvas);
            canvas.restore();
    }

    /**
     * Places the delete badge inside the widget's top-left corner, or top-right in RTL, inset by
     * the start and top offsets. It draws the full source bitmap at the scaled size.
     */
    public void drawDeleteIcon(Canvas canvas, WidgetStateSwitchDrawParam params) {

        float dotTx = 0,dotTy = 0;

        if (params == null) {
            DebugLog.e(TAG, "Invalid null argument(s) passed in call to drawDeleteIcon.");
            return;
        }
        canvas.save();
        if (params.mIsRTL){
            // Subtracting the badge width keeps the badge's right edge the start offset in from
            // the widget's right edge. For example, right 500, width 36 and offset 12 give x =
            // 452, matching the LTR left inset.
            dotTx = params.widgetBounds.right - mScaleDeleteIconBitmapWidth - mDeleteIconStartOffset ;
        }else {
            dotTx = params.widgetBounds.left + mDeleteIconStartOffset;
        }
        dotTy = params.widgetBounds.top + mDeleteIconTopOffset;

        mWidgetSwitchStatePaint.setAlpha(params.alpha);
        Rect src = new Rect(0, 0, mDeleteIconBitmapWidth, mDeleteIconBitmapWidth);
        Rect dst = new Rect((int) dotTx, (int) dotTy, (int) dotTx + mScaleDeleteIconBitmapWidth, (int) dotTy + mScaleDeleteIconBitmapWidth);
        canvas.drawBitmap(mDeleteIconBitmap, src, dst, mWidgetSwitchStatePaint);

        canvas.restore();
    }

	/**
	 * Fills outRect with the delete badge's touch area in the view's own coordinates, from its top
	 * edge and its left or right edge. It uses the unscaled bitmap size plus the offsets, and
	 * ignores widgetBounds. With a 48x48 bitmap and offsets 12 and 8, LTR gives (0,0,60,56), and
	 * RTL on a 300 px view gives (240,0,300,56).
	 */
	public void getWidgetDeleteIconRect(View view,
			WidgetStateSwitchDrawParam params, Rect outRect) {
		if (outRect == null) {
			outRect = new Rect();
		}
		if (params.mIsRTL){
			int RtlMarginWidth = view.getWidth();
			int deleteIconWidth = mDeleteIconBitmap.getWidth();
			int deleteIconHeight = mDeleteIconBitmap.getHeight();
			outRect.set(RtlMarginWidth - mDeleteIconStartOffset - deleteIconWidth, 0,
					RtlMarginWidth, mDeleteIconTopOffset + deleteIconHeight);
		} else {
			outRect.set(0, 0, mDeleteIconBitmap.getWidth() + mDeleteIconStartOffset,
					mDeleteIconBitmap.getHeight() + mDeleteIconTopOffset);
		}
	}

}

package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemProperties;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.launcher3.util.IntArray;

import java.util.ArrayList;

/**
 * Various utilities shared amongst the launcher's classes.
 */
public final class Utilities {

    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean ATLEAST_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean ATLEAST_R = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    /** The edge flag that the system sets on touches that start on the navigation bar. */
    public static final int EDGE_NAV_BAR = 1 << 8;

    public static final boolean IS_DEBUG_DEVICE = Build.TYPE.toLowerCase(java.util.Locale.ROOT)
            .contains("debug") || Build.TYPE.toLowerCase(java.util.Locale.ROOT).equals("eng");

    /** The launcher's own preferences file. */
    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";
    /** Preferences that stay on this device (never backed up). */
    public static final String DEVICE_PREFERENCES_KEY = "com.android.launcher3.device.prefs";

    private Utilities() {
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDevicePrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                DEVICE_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /** Trims the string, removing all whitespace at the beginning and end (also non-breaking). */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        // Just strip any sequence of whitespace or java space characters from the beginning and end
        return s.toString().replaceAll("^[\\s|\\p{javaSpaceChar}]*", "")
                .replaceAll("[\\s|\\p{javaSpaceChar}]*$", "");
    }

    /** The selection "column IN (v1, v2, ...)" for the ids. */
    public static String createDbSelectionQuery(String columnName, IntArray values) {
        return String.format(java.util.Locale.ENGLISH, "%s IN (%s)", columnName,
                values.toConcatString());
    }

    /** Whether the system animates (its animator duration scale is not 0). */
    public static boolean areAnimationsEnabled(Context context) {
        return android.provider.Settings.Global.getFloat(context.getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0;
    }

    public static boolean isBootCompleted() {
        return "1".equals(SystemProperties.get("sys.boot_completed"));
    }

    public static float squaredHypot(float x, float y) {
        return x * x + y * y;
    }

    public static int boundToRange(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static float boundToRange(float value, float lowerBound, float upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static long boundToRange(long value, long lowerBound, long upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /** The point between min and max at the given progress (0 gives min, 1 gives max). */
    public static float mapRange(float value, float min, float max) {
        return min + (value * (max - min));
    }

    /**
     * Maps value from [fromMin, fromMax] to [toMin, toMax] through the interpolator.
     */
    public static float mapToRange(float value, float fromMin, float fromMax, float toMin,
            float toMax, Interpolator interpolator) {
        if (fromMin == fromMax || toMin == toMax) {
            return toMin;
        }
        float progress = getProgress(value, fromMin, fromMax);
        return mapRange(interpolator.getInterpolation(progress), toMin, toMax);
    }

    /** How far value is from min towards max: 0 at min, 1 at max. */
    public static float getProgress(float current, float min, float max) {
        return Math.abs(current - min) / Math.abs(max - min);
    }

    public static void offsetPoints(float[] points, float offsetX, float offsetY) {
        for (int i = 0; i < points.length; i += 2) {
            points[i] += offsetX;
            points[i + 1] += offsetY;
        }
    }

    public static void scaleRectFAboutCenter(RectF r, float scale) {
        scaleRectFAboutPoint(r, scale, new PointF(r.centerX(), r.centerY()));
    }

    /** Scales the rect about the pivot. */
    public static void scaleRectFAboutPoint(RectF r, float scale, PointF pivot) {
        if (scale != 1.0f) {
            r.offset(-pivot.x, -pivot.y);
            r.left = r.left * scale;
            r.top = r.top * scale;
            r.right = r.right * scale;
            r.bottom = r.bottom * scale;
            r.offset(pivot.x, pivot.y);
        }
    }

    public static void scaleRectAboutCenter(Rect r, float scale) {
        if (scale != 1.0f) {
            int cx = r.centerX();
            int cy = r.centerY();
            r.offset(-cx, -cy);
            r.left = (int) (r.left * scale + 0.5f);
            r.top = (int) (r.top * scale + 0.5f);
            r.right = (int) (r.right * scale + 0.5f);
            r.bottom = (int) (r.bottom * scale + 0.5f);
            r.offset(cx, cy);
        }
    }

    /**
     * Given a coordinate relative to the descendant, find the coordinate in a parent view's
     * coordinates; returns the scale from the descendant to the ancestor.
     */
    public static float getDescendantCoordRelativeToAncestor(
            View descendant, View ancestor, float[] coord, boolean includeRootScroll) {
        return getDescendantCoordRelativeToAncestor(descendant, ancestor, coord, includeRootScroll,
                false);
    }

    public static float getDescendantCoordRelativeToAncestor(
            View descendant, View ancestor, float[] coord, boolean includeRootScroll,
            boolean ignoreTransform) {
        float scale = 1.0f;
        View v = descendant;
        while (v != ancestor && v != null) {
            // For TextViews, scroll has a meaning which relates to the text position
            // which is very strange... ignore the scroll.
            if (v != descendant || includeRootScroll) {
                offsetPoints(coord, -v.getScrollX(), -v.getScrollY());
            }
            if (!ignoreTransform) {
                v.getMatrix().mapPoints(coord);
            }
            offsetPoints(coord, v.getLeft(), v.getTop());
            scale *= v.getScaleX();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return scale;
    }

    /** Inverse of {@link #getDescendantCoordRelativeToAncestor}. */
    public static void mapCoordInSelfToDescendant(View descendant, View root, float[] coord) {
        ArrayList<View> ancestorChain = new ArrayList<>();
        View v = descendant;
        while (v != root) {
            ancestorChain.add(v);
            v = (View) v.getParent();
        }
        ancestorChain.add(root);

        Matrix inverse = new Matrix();
        int count = ancestorChain.size();
        for (int i = count - 1; i >= 0; i--) {
            View ancestor = ancestorChain.get(i);
            View next = i > 0 ? ancestorChain.get(i - 1) : null;

            offsetPoints(coord, ancestor.getScrollX(), ancestor.getScrollY());

            if (next != null) {
                offsetPoints(coord, -next.getLeft(), -next.getTop());
                next.getMatrix().invert(inverse);
                inverse.mapPoints(coord);
            }
        }
    }

    /** Whether the rect has a NaN or infinite side. */
    public static boolean isInvalidRectF(RectF rect) {
        return Float.isNaN(rect.left) || Float.isNaN(rect.top) || Float.isNaN(rect.right)
                || Float.isNaN(rect.bottom) || Float.isInfinite(rect.left)
                || Float.isInfinite(rect.top) || Float.isInfinite(rect.right)
                || Float.isInfinite(rect.bottom);
    }
}

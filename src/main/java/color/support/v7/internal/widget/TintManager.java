/*
 * Loads drawables by resource id and tints those that have a tint list registered. getInstance
 * hands out one instance per Context from a static weak map; getDrawable loads and mutates the
 * drawable, then looks up or builds a ColorStateList for the id, caches it and applies it.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import color.support.v7.appcompat.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TintManager {

    public static final boolean PRE_LOLLIPOP = Build.VERSION.SDK_INT < 21;
    private static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    /**
     * Keys are held weakly, so an entry goes once its Context is collected; the instance keeps
     * only a WeakReference to the Context so it does not keep its own key alive.
     */
    private static final WeakHashMap<Context, TintManager> INSTANCE_CACHE = new WeakHashMap<>();
    private static final ColorFilterCache COLOR_FILTER_CACHE = new ColorFilterCache();

    private final WeakReference<Context> mContextRef;
    /**
     * Tint lists by resource id, created on first store, so null until a tinted resource loads.
     */
    private SparseArray<ColorStateList> colorStateLists;

    public static TintManager getInstance(Context context) {
        TintManager tintManager = INSTANCE_CACHE.get(context);
        if (tintManager == null) {
            tintManager = new TintManager(context);
            INSTANCE_CACHE.put(context, tintManager);
        }
        return tintManager;
    }

    private TintManager(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public final Drawable getDrawable(int resId) {
        Context context = mContextRef.get();
        if (context == null) return null;
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) return null;
        // mutate gives this drawable its own state, so tinting it leaves other drawables from the
        // same resource unchanged.
        if (Build.VERSION.SDK_INT >= 8)
            drawable = drawable.mutate();

        Context c = mContextRef.get();
        ColorStateList csl = null;
        if (c != null) {
            if (colorStateLists != null) {
                csl = colorStateLists.get(resId);
            }
            if (csl == null) {
                // Only this id gets a tint list; any other id leaves csl null and the drawable
                // untinted.
                if (resId == R.drawable.color_back_arrow_normal) {
                    // disabled, pressed and normal tint states
                    int[][] states = new int[3][];
                    int[] colors = new int[3];
                    states[0] = ThemeUtils.DISABLED_STATE_SET;
                    colors[0] = ThemeUtils.getDisabledThemeAttrColor(c, R.attr.colorTintControlDisabled);
                    states[1] = ThemeUtils.PRESSED_STATE_SET;
                    colors[1] = ThemeUtils.getThemeAttrColor(c, R.attr.colorTintControlPressed);
                    states[2] = ThemeUtils.NOT_PRESSED_OR_FOCUSED_STATE_SET;
                    colors[2] = ThemeUtils.getThemeAttrColor(c, R.attr.colorTintControlNormal);
                    // ColorStateList uses the first entry whose state set matches, so the order
                    // disabled, pressed, normal decides overlaps.
                    csl = new ColorStateList(states, colors);
                }
                if (csl != null) {
                    if (colorStateLists == null) colorStateLists = new SparseArray<>();
                    colorStateLists.append(resId, csl);
                }
            }
        }
        if (csl != null) {
            // wrap may return a different object, so its result replaces drawable before the tint
            // is set.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, csl);
        } else {
            mContextRef.get();
        }
        return drawable;
    }

    private static final class ColorFilterCache extends LruCache<Integer, PorterDuffColorFilter> {
        public ColorFilterCache() {
            super(6);
        }
    }

}

package com.oppo.launcher.effect;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.oppo.launcher.R;
import com.oppo.launcher.toggleBar.item.ToggleBarEffectItem;

import java.util.ArrayList;

/**
 * The page effects the launcher offers, read from the resource arrays launcher_effect_class_names,
 * launcher_effect_titles and launcher_effect_thumbnails, which list the effects in the same order.
 */
public class LauncherEffect {
    private static LauncherEffect sInstance;

    private final Context mContext;

    private LauncherEffect(Context context) {
        mContext = context;
    }

    public static LauncherEffect getLauncherEffect(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherEffect(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Appends one item per effect to effects and returns it.
     */
    public ArrayList<ToggleBarEffectItem> parserEffects(ArrayList<ToggleBarEffectItem> effects) {
        Resources res = mContext.getResources();
        String[] classNames = res.getStringArray(R.array.launcher_effect_class_names);
        TypedArray titles = res.obtainTypedArray(R.array.launcher_effect_titles);
        TypedArray thumbnails = res.obtainTypedArray(R.array.launcher_effect_thumbnails);
        for (int i = 0; i < classNames.length; i++) {
            ToggleBarEffectItem item = new ToggleBarEffectItem();
            item.setClassName(classNames[i]);
            item.setTitleResId(titles.getResourceId(i, -1));
            item.setThumbnailResId(thumbnails.getResourceId(i, -1));
            effects.add(item);
        }
        titles.recycle();
        thumbnails.recycle();
        return effects;
    }
}

// Stand-in for the vendor UI library's ColorDarkModeHelper: follows the application's night mode
// and tells its observers when the background colour changes with it.
package com.color.support.util;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorDarkModeHelper {
    private static final int NIGHT_BACKGROUND = Color.rgb(0x1E, 0x1E, 0x1E);
    private static final ColorDarkModeHelper INSTANCE = new ColorDarkModeHelper();

    public abstract static class ColorDarkColorObserver {
        public abstract void onBackgroundChange();
    }

    private final List<ColorDarkColorObserver> mObservers = new ArrayList<>();
    private int mBackgroundColor = Color.WHITE;

    public static ColorDarkModeHelper getInstance() {
        return INSTANCE;
    }

    public void attach(final Application application) {
        update(application.getResources().getConfiguration());
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                update(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private void update(Configuration config) {
        boolean night = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int color = night ? NIGHT_BACKGROUND : Color.WHITE;
        if (color != mBackgroundColor) {
            mBackgroundColor = color;
            for (ColorDarkColorObserver observer : new ArrayList<>(mObservers)) {
                observer.onBackgroundChange();
            }
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void addObserver(ColorDarkColorObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(ColorDarkColorObserver observer) {
        mObservers.remove(observer);
    }
}

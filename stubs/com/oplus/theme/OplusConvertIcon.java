// Stand-in for the vendor theme engine's icon converter: draws an app's icon as a bitmap of the
// theme's icon size. With no theme installed, the icon keeps its own look.
package com.oplus.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class OplusConvertIcon {
    private static int sIconSize;

    public static synchronized boolean hasInit() {
        return sIconSize > 0;
    }

    public static synchronized void initConvertIconForUser(Resources res, int userId) {
        sIconSize = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static Bitmap convertIconBitmap(Drawable icon, Resources res, boolean isThirdPart) {
        if (icon == null) {
            return null;
        }
        int size;
        synchronized (OplusConvertIcon.class) {
            size = sIconSize > 0 ? sIconSize : res.getDimensionPixelSize(android.R.dimen.app_icon_size);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }
}

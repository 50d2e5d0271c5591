/*
 * Lets labelled components supply their own full-resolution icon, with caching logic that uses
 * that icon when present and otherwise falls back to standard component icon loading.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.launcher3.LauncherAppState;

/**
 * Extension of {@link ComponentWithLabel} to also support overriding icons for labelled components
 */
public interface ComponentWithLabelAndIcon extends ComponentWithLabel {

    /**
     * Returns a drawable for the item icon.
     */
    Drawable getFullResIcon(IconCache cache);

    class ComponentWithIconCachingLogic extends ComponentCachingLogic<ComponentWithLabelAndIcon> {

        public ComponentWithIconCachingLogic(Context context, boolean useLowResIcon) {
            super(context, useLowResIcon);
        }

        /**
         * The component is asked for its icon through the app's IconCache. A null icon defers to
         * ComponentCachingLogic; otherwise the drawable becomes a badged bitmap for the
         * component's user with no extra flags, and try-with-resources closes the LauncherIcons
         * instance afterwards.
         */
        @Override
        public BitmapInfo loadIcon(Context context, ComponentWithLabelAndIcon cn) {
            Drawable fullResIcon = cn.getFullResIcon(LauncherAppState.getInstance(context).getIconCache());
            if (fullResIcon == null) {
                return super.loadIcon(context, cn);
            } else {
                try (LauncherIcons li = LauncherIcons.obtain(context)) {
                    return li.createBadgedIconBitmap(fullResIcon, cn.getUser(), 0);
                }
            }
        }

    }
}

package android.app.wallpaper;

/**
 * Robolectric 4.18's wallpaper manager shadow names this class of a later SDK in its methods;
 * the SDK 35 framework that it runs here lacks it, so the wallpaper manager could not load.
 * Only the name is needed: nothing on SDK 35 creates one.
 */
public final class WallpaperDescription {
}

package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods, so
 * WallpaperManager cannot load at sdk 35 without it. Only the name is needed.
 */
public final class WallpaperDescription {
}

/*
 * Stand-in for a class of the host's later Android versions: Robolectric 4.18.1's WallpaperManager
 * shadow names it in its method signatures, and SDK 35's framework lacks it, so without it the
 * wallpaper service can't load under the host. Nothing calls it on SDK 35.
 */
package android.app.wallpaper;

/**
 * No members, unlike the framework's class.
 */
public final class WallpaperDescription {
}

/*
 * Robolectric shadow that answers the desired wallpaper size with the system display's pixel size.
 * A caller asking for that size then gets the same size as the surface ShadowSurfaceHolder draws
 * on.
 */
package com.belnelin.livewallpaper.hq;

import android.app.WallpaperManager;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for Robolectric's own WallpaperManager shadow, which names an SDK 36 class and
 * cannot load at SDK 35. It answers the desired wallpaper size with the display's size.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    @Implementation
    protected int getDesiredMinimumWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

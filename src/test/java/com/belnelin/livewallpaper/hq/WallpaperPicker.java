/*
 * Robolectric test that plays the wallpaper picker's part: it finds the wallpaper service, starts
 * its engine on a display-sized surface and draws frames. It then saves the last frame as
 * target/wallpaper.png and opens the settings activity that the wallpaper names. Its static
 * helpers are shared by the other tests. Frames are counted through ShadowSurfaceHolder, and
 * drawFrames runs the main looper one task at a time until the wanted number of frames is posted.
 */
package com.belnelin.livewallpaper.hq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: does the wallpaper picker's part with Robolectric as the Android host. It finds the
 * wallpaper service, runs its engine on a surface, writes the last frame to target/wallpaper.png,
 * then opens the settings activity that the wallpaper names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPicker {

    /** Finds the wallpaper service as the picker does: through the package manager, by its intent. */
    static WallpaperInfo findWallpaper() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<android.content.pm.ResolveInfo> found = pm.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // The first service found is used, and an empty result throws; the meta-data fetched above
        // is what WallpaperInfo reads the settings activity from.
        return new WallpaperInfo(RuntimeEnvironment.getApplication(), found.get(0));
    }

    /** Opens the settings activity that the wallpaper's description names, as its Settings button does. */
    static Activity openSettings(WallpaperInfo info) throws Exception {
        // The class is loaded by the name the description gives; setup runs the activity through
        // create, start and resume.
        return Robolectric.buildActivity(
                Class.forName(info.getSettingsActivity()).asSubclass(Activity.class),
                new Intent().setClassName(info.getPackageName(), info.getSettingsActivity())).setup().get();
    }

    /** Starts the wallpaper's service, creates its engine and gives it a visible surface of the display's size. */
    static WallpaperService.Engine startEngine(WallpaperInfo info) throws Exception {
        WallpaperService service = Robolectric.setupService(
                Class.forName(info.getServiceName()).asSubclass(WallpaperService.class));
        WallpaperService.Engine engine = service.onCreateEngine();
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The order follows the host: create, then a surface with the display's size, then
        // visible, which the engine's frame loop depends on.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888,
                display.widthPixels, display.heightPixels);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Runs the main looper's tasks until the engine has posted that many more frames, or none is left. */
    static void drawFrames(int frames) {
        int until = ShadowSurfaceHolder.posted + frames;
        // A zero next-task time means the looper has nothing scheduled, so the loop also ends once
        // the engine stops rescheduling.
        while (ShadowSurfaceHolder.posted < until && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void pickWallpaper() throws Exception {
        WallpaperInfo info = findWallpaper();
        System.out.println("Wallpaper service: " + info.getServiceName());
        WallpaperService.Engine engine = startEngine(info);
        // Sixty frames before the last one is saved.
        drawFrames(60);
        try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
            // The target directory must already exist, or the stream cannot be opened.
            ShadowSurfaceHolder.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Frames drawn: " + ShadowSurfaceHolder.posted + ", last one in target/wallpaper.png");

        engine.onVisibilityChanged(false); // the settings screen covers the wallpaper
        System.out.println("Settings opened: " + openSettings(info).getClass().getName());
    }
}

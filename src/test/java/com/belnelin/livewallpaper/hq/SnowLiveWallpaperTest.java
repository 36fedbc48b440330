/*
 * Robolectric tests that start the wallpaper engine through WallpaperPicker and step its frames
 * with drawFrames. They check the frames against the theme's background colour, read flake
 * positions from the engine by reflection, and drive home-screen offsets the way a swipe does. The
 * frame and post count come from ShadowSurfaceHolder's static fields.
 */
package com.belnelin.livewallpaper.hq;

import static com.belnelin.livewallpaper.hq.WallpaperPicker.drawFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowLiveWallpaperTest {

    /** Starts the wallpaper as the picker does and lets it draw frames. */
    static WallpaperService.Engine startEngine(int frames) throws Exception {
        WallpaperService.Engine engine = WallpaperPicker.startEngine(WallpaperPicker.findWallpaper());
        drawFrames(frames);
        return engine;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static int themeColour(String theme) throws Exception {
        try (InputStream in = app().getAssets().open("background/" + theme + ".jpg")) {
            // The image's top-left pixel is taken as the theme's colour; the checks below count
            // exact matches of it.
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    /** Counts the frame's pixels that are the background's colour, and fails on any pixel darker than it. */
    static int backgroundPixels(Bitmap frame, int background) {
        int count = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int p = frame.getPixel(x, y);
                // Any pixel that is not the background must be opaque and at least as bright in
                // every channel, so a gap in the background or a dark pixel fails the test.
                if (p == background) count++;
                else assertTrue("uncovered or dark pixel at " + x + "," + y,
                        Color.red(p) >= Color.red(background) && Color.green(p) >= Color.green(background)
                                && Color.blue(p) >= Color.blue(background) && Color.alpha(p) == 255);
            }
        }
        return count;
    }

    @Test
    public void drawsStoredThemeAndFlakesWhileVisibleAndStopsWhenHidden() throws Exception {
        // Stored before the engine starts, in the file named after the package, so the first frame
        // already uses b02.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("theme", "b02").commit();
        WallpaperService.Engine engine = startEngine(3);

        Bitmap frame = ShadowSurfaceHolder.frame;
        int background = backgroundPixels(frame, themeColour("b02"));
        int size = frame.getWidth() * frame.getHeight();
        // More than half of the frame must be background, yet not all of it, since flakes cover
        // some pixels.
        assertTrue("background fills most of the frame", background > size / 2);
        assertTrue("flakes are drawn over it", background < size);

        int posted = ShadowSurfaceHolder.posted;
        drawFrames(5);
        // Five more frames post exactly five times; the looper is still not idle because a further
        // frame is scheduled.
        assertEquals(posted + 5, ShadowSurfaceHolder.posted);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

        engine.onVisibilityChanged(false);
        // Once hidden, a second of looper time brings no new posts, so the frame loop has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(posted + 5, ShadowSurfaceHolder.posted);
    }

    /** How far each flake moves sideways in the next frame; a flake that wraps round an edge gives NaN. */
    static float[] sidewaysStep(WallpaperService.Engine engine) throws Exception {
        // Reads the engine's private field named "array" and each Snowflake's x; a rename there
        // breaks this test.
        Field array = engine.getClass().getDeclaredField("array");
        Field x = Snowflake.class.getDeclaredField("x");
        array.setAccessible(true);
        x.setAccessible(true);
        List<?> flakes = (List<?>) array.get(engine);
        float[] step = new float[flakes.size()];
        for (int i = 0; i < step.length; i++) step[i] = x.getFloat(flakes.get(i));
        drawFrames(1);
        for (int i = 0; i < step.length; i++) {
            step[i] = x.getFloat(flakes.get(i)) - step[i];
            // Any jump above 100 px is taken as a wrap round an edge rather than a step, and the
            // assertions skip NaN.
            if (Math.abs(step[i]) > 100) step[i] = Float.NaN;
        }
        return step;
    }

    /** Moves the home screen's offset as a swipe does, a frame between each step; pages are 0.25 apart. */
    static void swipe(WallpaperService.Engine engine, float from, float to) {
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps, so a swipe from 0 to 0.5 moves the offset by 0.05 per frame, two
            // pages in all.
            engine.onOffsetsChanged(from + (to - from) * i / 10, 0, 0.25f, 0, 0, 0);
            drawFrames(1);
        }
    }

    @Test
    public void swipePushesFlakesAgainstItAndThereAndBackLeavesNoPush() throws Exception {
        WallpaperService.Engine engine = startEngine(1);
        float[] before = sidewaysStep(engine);

        swipe(engine, 0, 0.5f);
        // A swipe to larger offsets must make each flake step at least 10 px further left than it
        // did before the swipe.
        float[] pushed = sidewaysStep(engine);
        swipe(engine, 0.5f, 0);
        float[] back = sidewaysStep(engine);

        for (int i = 0; i < before.length; i++) {
            // A step can differ by 1 where the flake's sway changes; the push is 12.5 px a frame.
            if (!Float.isNaN(before[i] + pushed[i])) assertTrue(pushed[i] < before[i] - 10);
            // After swiping back, each step matches the one taken before the swipe to within 1.01
            // px, so no push remains.
            if (!Float.isNaN(before[i] + back[i])) assertEquals(before[i], back[i], 1.01f);
        }
    }
}

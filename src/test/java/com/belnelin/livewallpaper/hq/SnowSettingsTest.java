/*
 * Robolectric tests for the settings activity, opened the way the picker's Settings button opens
 * it. They set preferences through the screen and check that the file they write is the one the
 * running engine reads, by drawing a frame after each change. They also tap the moreapps entry and
 * check which address is started, with and without a store app. Helpers come from
 * SnowLiveWallpaperTest and WallpaperPicker.
 */
package com.belnelin.livewallpaper.hq;

import static com.belnelin.livewallpaper.hq.SnowLiveWallpaperTest.app;
import static com.belnelin.livewallpaper.hq.SnowLiveWallpaperTest.backgroundPixels;
import static com.belnelin.livewallpaper.hq.SnowLiveWallpaperTest.startEngine;
import static com.belnelin.livewallpaper.hq.SnowLiveWallpaperTest.themeColour;
import static com.belnelin.livewallpaper.hq.WallpaperPicker.drawFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowSettingsTest {

    static SnowSettings openSettings() throws Exception {
        // The cast fails if the wallpaper's description names an activity other than SnowSettings.
        return (SnowSettings) WallpaperPicker.openSettings(WallpaperPicker.findWallpaper());
    }

    /** Clicks the preference in the screen's list, as a user's tap does. */
    static void click(SnowSettings settings, String key) {
        ListAdapter list = settings.getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            // The row is found by identity with the preference object; the position is passed as
            // the id too, and no view is given.
            if (list.getItem(i) == settings.findPreference(key)) settings.getListView().performItemClick(null, i, i);
        }
    }

    static int countPixels(Bitmap frame, int colour) {
        int count = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) if (frame.getPixel(x, y) == colour) count++;
        }
        return count;
    }

    @Test
    public void settingsEntryShowsEveryPreferenceAndWritesTheEnginesFile() throws Exception {
        SnowSettings settings = openSettings();

        // The list has eight rows, while seven keys are checked by name below.
        assertEquals(8, settings.getListView().getAdapter().getCount());
        for (String key : new String[] {"numFlakes", "snowWeight", "snowSize", "wind", "update", "theme", "useAllFlakes"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        ((ListPreference) settings.findPreference("wind")).setValue("2");
        // setValue persists at once to the package-named preferences file, the same file the first
        // test writes the theme into for the engine.
        assertEquals("2", app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE)
                .getString("wind", null));
    }

    @Test
    public void changesReachTheRunningEngineInItsNextFrame() throws Exception {
        // A frame delay above 0 lets the looper go idle while the settings screen opens.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("update", "20").commit();
        startEngine(1);
        SnowSettings settings = openSettings();
        drawFrames(1);
        // No theme is stored here, so the engine is expected to draw b01.
        int background = themeColour("b01");
        int size = ShadowSurfaceHolder.frame.getWidth() * ShadowSurfaceHolder.frame.getHeight();
        // Every pixel that is not the background counts toward flakes, edges included.
        int flakes = size - countPixels(ShadowSurfaceHolder.frame, background);
        assertTrue("white circles", countPixels(ShadowSurfaceHolder.frame, Color.WHITE) > 0);

        ((ListPreference) settings.findPreference("numFlakes")).setValue("200");
        drawFrames(1);
        // With 200 flakes, the area that is not background must exceed three times what it was
        // before.
        assertTrue("more flakes", size - countPixels(ShadowSurfaceHolder.frame, background) > 3 * flakes);

        ((CheckBoxPreference) settings.findPreference("useAllFlakes")).setChecked(true);
        drawFrames(1);
        // Once flake images replace circles, not one pixel may be pure white.
        assertEquals("flake images, no white circles", 0, countPixels(ShadowSurfaceHolder.frame, Color.WHITE));

        ((ListPreference) settings.findPreference("theme")).setValue("b02");
        drawFrames(1);
        // Here only a quarter of the frame must match b02.
        assertTrue(backgroundPixels(ShadowSurfaceHolder.frame, themeColour("b02")) > size / 4);

        // A stored theme whose image is gone leaves the background out, and the frames go on.
        ((ListPreference) settings.findPreference("theme")).setValue("missing");
        int posted = ShadowSurfaceHolder.posted;
        drawFrames(1);
        // A frame is still posted with the image missing, and no b02 pixel remains from the theme
        // before.
        assertEquals(posted + 1, ShadowSurfaceHolder.posted);
        assertEquals(0, countPixels(ShadowSurfaceHolder.frame, themeColour("b02")));
    }

    @Test
    public void moreAppsOpensTheStoreOrElseTheWebSearchAndBackCloses() throws Exception {
        SnowSettings settings = openSettings();
        // Without activity checks, the first start is recorded as is, with the store's market
        // address.
        click(settings, "moreapps");
        assertEquals(Uri.parse("market://developer?id=Sample+Wallpaper+Studio"),
                shadowOf(settings).getNextStartedActivity().getData());

        // A device without the store app: only a browser handles the web address.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=pub:Sample+Wallpaper+Studio")), browser());
        // With checks on, a start that no activity resolves throws; only the browser resolves the
        // web address, so the screen must fall back to it.
        shadowOf(settings.getApplication()).checkActivities(true);
        click(settings, "moreapps");
        assertEquals(Uri.parse("https://play.google.com/store/search?q=pub:Sample+Wallpaper+Studio"),
                shadowOf(settings).getNextStartedActivity().getData());

        settings.onBackPressed();
        // Back finishes the settings activity.
        assertTrue(settings.isFinishing());
    }

    static ResolveInfo browser() {
        // Only the package and class are filled in, which is enough for the package manager to
        // resolve the intent to it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        return browser;
    }
}

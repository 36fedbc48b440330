/*
 * Robolectric shadow whose static fields let tests read the last frame drawn and how many frames
 * were posted. Each lockCanvas makes a fresh bitmap, so frame holds the drawing of the latest
 * locked frame once it is posted.
 */
package com.belnelin.livewallpaper.hq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for the wallpaper's window surface, which Robolectric does not have: each
 * frame is drawn on a bitmap of the display's size, and posted frames are counted.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowSurfaceHolder {

    /**
     * Replaced on every lockCanvas, so a reference taken earlier keeps the older frame.
     */
    static Bitmap frame;
    /**
     * Only ever grows; callers compare it with a reading they took before, as drawFrames does.
     */
    static int posted;

    @Implementation
    protected Canvas lockCanvas() {
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        frame = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        return new Canvas(frame);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        posted++;
    }
}

/*
 * Decodes the asset once in the constructor, keeps only the scaled copy, and hands that copy out
 * through getScaled. An asset that BitmapFactory cannot decode fails with IOException rather than
 * leaving a null bitmap.
 */
package com.belnelin.livewallpaper.hq;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an image asset and scales it, aspect kept, so that it covers width x height. One side
 * fits and the other may overhang, for the caller to centre.
 */
public class BitmapScaler {

	private final Bitmap scaled;

	public BitmapScaler(AssetManager assets, String path, int width, int height) throws IOException {
		Bitmap source;
		InputStream in = assets.open(path);
		try {
			source = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (source == null) throw new IOException("Cannot decode " + path);

		// The larger ratio makes both sides reach the target: a 1000x500 image for 1080x1920 gives
		// max(1.08, 3.84) = 3.84, so 3840x1920, with the width overhanging.
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		scaled = Bitmap.createScaledBitmap(source,
				(int) Math.ceil(source.getWidth() * scale), (int) Math.ceil(source.getHeight() * scale), true);
		// createScaledBitmap can return the source itself when the size is unchanged, and
		// recycling it then would free the kept bitmap.
		if (scaled != source) source.recycle();
	}

	public Bitmap getScaled() {
		return scaled;
	}
}

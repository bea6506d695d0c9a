/*
 * A YuvImage shadow for Robolectric. It reads the NV21 bytes, width and height from the real
 * object, converts the requested rectangle pixel by pixel into an ARGB array, and has a Bitmap
 * compress that array to JPEG at the given quality. Formats other than NV21 still give false.
 */
package com.jalvirex.testsupport;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host gap: YuvImage.compressToJpeg returns false under Robolectric. This converts the NV21
 * rectangle to ARGB in Java and lets Bitmap.compress write the JPEG.
 */
@Implements(YuvImage.class)
public class ShadowNv21YuvImage {

	@RealObject
	private YuvImage mReal;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		if (mReal.getYuvFormat() != ImageFormat.NV21) {
			return false;
		}
		byte[] yuv = mReal.getYuvData();
		int width = mReal.getWidth(), height = mReal.getHeight();
		int w = rect.width(), h = rect.height();
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int px = rect.left + x, py = rect.top + y;
				// NV21 stores a full-size Y plane first, followed by interleaved V,U pairs at half
				// resolution in both directions.
				int lum = yuv[py * width + px] & 0xff;
				// Each chroma row serves two luma rows, and each pair starts at an even x. For
				// example, with width 4 and height 2, pixel (3,1) has Y at 7 and uv = 8 + 0*4 + 2
				// = 10, so V is at 10 and U at 11.
				int uv = width * height + (py / 2) * width + (px & ~1);
				int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				// The JFIF YCbCr-to-RGB coefficients, with chroma centred on 128. clamp keeps each
				// channel within 0..255 so it cannot spill into the neighbouring byte; for
				// example, lum 250 with v 100 gives 390.2, which becomes 255.
				int r = clamp(lum + 1.402 * v), g = clamp(lum - 0.344 * u - 0.714 * v), b = clamp(lum + 1.772 * u);
				argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	/**
	 * Rounds to the nearest integer, then limits the result to 0..255.
	 */
	private static int clamp(double c) {
		return (int) Math.max(0, Math.min(255, Math.round(c)));
	}
}

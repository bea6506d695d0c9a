/*
 * Re-encodes a bitmap as JPEG at falling quality until the result fits about 100 KB, then decodes
 * it back to a Bitmap.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	private static final int MAX_KB = 100;

	/** 逐步降低 JPEG 质量，直到不超过 100KB，返回压缩后的图片 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size is compared in whole KB, so up to 103423 bytes passes; quality stops at 10 even if
		// the image is still larger.
		while (baos.size() / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}

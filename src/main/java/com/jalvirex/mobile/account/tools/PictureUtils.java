/*
 * Decodes a bitmap in two passes: the first reads only the bounds, the second reads the pixels at
 * a power-of-two sample size.
 */
package com.jalvirex.mobile.account.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtils {

	/** 按采样率解码图片，使其不超过 reqWidth x reqHeight 的取样范围 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// The sample size doubles until both sampled sides fit the request. For a 4000x3000 image
		// with 1000x1000 requested, it goes 1, 2, 4, giving 1000x750.
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

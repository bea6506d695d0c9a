/*
 * Encodes bitmaps as JPEG at quality 100, either in memory or to a file, and scales them with a
 * matrix.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图的编码、保存与缩放
 */
public class BmpUtil {

	/** 位图编码为 JPEG 字节 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** 位图以 JPEG 保存到文件 */
	public static boolean saveBmpFile(Bitmap bm, String path) {
		// try-with-resources closes the stream; the result is compress's own flag, and a failure
		// to open or write gives false.
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 按比例缩放位图 */
	public static Bitmap getScaleBitmap(Bitmap bm, float scaleWidth, float scaleHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Scales the whole bitmap with filtering, e.g. factors 0.5 and 0.5 on 640x480 give
		// 320x240.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}
}

/*
 * Converts a bitmap to one gray byte per pixel, row by row, and keeps its width and height
 * alongside; PutImg must run before the getters return data.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;

/**
 * 位图转 8 位灰度数据，供动态库检测照片
 */
public class GrayBmpUtil {

	private byte[] mGrayImg;
	private int mWidth;
	private int mHeight;

	public void PutImg(Bitmap bmp) {
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		int[] pixels = new int[mWidth * mHeight];
		bmp.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		mGrayImg = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			// Integer luma weights 0.299/0.587/0.114, e.g. white gives 255000/1000 = 255; bytes
			// above 127 read as negative in Java.
			mGrayImg[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
		}
	}

	public byte[] getGrayImg() {
		return mGrayImg;
	}

	public int getGrayWidth() {
		return mWidth;
	}

	public int getGrayHeight() {
		return mHeight;
	}
}

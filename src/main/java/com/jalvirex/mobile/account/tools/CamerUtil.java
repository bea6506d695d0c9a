/*
 * Picks the camera size closest to a requested width and height, scoring each size by the sum of
 * its absolute width and height differences.
 */
package com.jalvirex.mobile.account.tools;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机尺寸选择
 */
public class CamerUtil {

	private static final CamerUtil sInstance = new CamerUtil();

	public static CamerUtil getInstance() {
		return sInstance;
	}

	/** 选取与 width x height 最接近的照片尺寸 */
	public Camera.Size getPictureSize(List<Camera.Size> sizes, int width, int height) {
		Camera.Size best = null;
		long minDiff = Long.MAX_VALUE;
		for (Camera.Size size : sizes) {
			long diff = Math.abs(size.width - width) + Math.abs(size.height - height);
			// Strict less-than keeps the first of several tied sizes, and an empty list returns
			// null. Example: for 1200x800, 640x480 scores 880 and 1280x720 scores 160, so 1280x720
			// wins.
			if (diff < minDiff) {
				best = size;
				minDiff = diff;
			}
		}
		return best;
	}
}

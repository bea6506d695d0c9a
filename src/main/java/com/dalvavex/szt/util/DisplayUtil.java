/*
 * Reads the screen size in pixels and converts dip values to pixels.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

	/** 屏幕宽高（像素） */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** dip 转像素，四舍五入 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}
}

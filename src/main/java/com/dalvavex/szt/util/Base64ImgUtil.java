/*
 * Encodes bytes as single-line Base64, returning null for null input.
 */
package com.dalvavex.szt.util;

import android.util.Base64;

public class Base64ImgUtil {

	/** 字节数据转 Base64 字符串（不换行） */
	public static String GetImageStr(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

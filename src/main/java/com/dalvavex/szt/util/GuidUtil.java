/*
 * Returns a new random UUID in its standard 36-character text form.
 */
package com.dalvavex.szt.util;

import java.util.UUID;

public class GuidUtil {

	/** 生成新的 GUID 字符串 */
	public static String CreateGuid() {
		return UUID.randomUUID().toString();
	}
}

/*
 * Null-safe emptiness check for strings; text of only whitespace counts as non-empty.
 */
package com.jalvirex.mobile.account.base.utils;

public class StringHelper {

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

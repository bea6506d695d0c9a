/*
 * Returns the external storage root when it is mounted, and deletes a file or a whole directory
 * tree.
 */
package com.dalvavex.szt.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡路径与文件删除
 */
public class FileUtil {

	/** 存储卡根路径，未挂载时返回 null */
	public static String getSDCardRootPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 删除文件或整个目录 */
	public static void del(String path) {
		delFile(new File(path));
	}

	private static void delFile(File file) {
		// listFiles returns null for a plain file, which ends the recursion; children are deleted
		// before their directory because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delFile(child);
			}
		}
		file.delete();
	}
}

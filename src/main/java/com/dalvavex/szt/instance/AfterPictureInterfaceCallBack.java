/*
 * Single-method callback through which a parent activity is told a picture has been taken.
 */
package com.dalvavex.szt.instance;

/**
 * 通知父活动：照片已拍好
 */
public interface AfterPictureInterfaceCallBack {
	boolean AfterTakePicture();
}

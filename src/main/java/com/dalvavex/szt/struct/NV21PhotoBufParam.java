/*
 * Holder for one NV21 image: its bytes plus width and height.
 */
package com.dalvavex.szt.struct;

/**
 * 动态库返回的一张 NV21 照片
 */
public class NV21PhotoBufParam {
	public byte[] FeatureBuf;
	public int iWidth;
	public int iHeight;
}

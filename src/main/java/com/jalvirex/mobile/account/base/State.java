/*
 * Process-wide holder for a photo's bytes: a single static instance, reached through getState,
 * whose array any caller can read or replace.
 */
package com.jalvirex.mobile.account.base;

/**
 * 应用状态：自定义相机拍下的照片
 */
public class State {

	private static final State sState = new State();

	private byte[] byteImage;

	public static State getState() {
		return sState;
	}

	public byte[] getByteImage() {
		return byteImage;
	}

	public void setByteImage(byte[] byteImage) {
		this.byteImage = byteImage;
	}
}

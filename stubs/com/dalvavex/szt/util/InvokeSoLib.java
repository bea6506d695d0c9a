package com.dalvavex.szt.util;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

/**
 * Stand-in for the native liveness engine (.so) (待实现)
 */
public class InvokeSoLib {

	private static final InvokeSoLib sInstance = new InvokeSoLib();

	public static InvokeSoLib getInstance() {
		return sInstance;
	}

	public void Init() {
	}

	public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
		return -1;
	}

	public void setSelfPhotoJpgBuffer(byte[] jpg) {
	}

	public int getOFPhotoNum() {
		return 0;
	}

	public void getPhotoNV21Buffer(int index, NV21PhotoBufParam param) {
	}

	public void setPhotoJpgBuffer(int index, byte[] jpg) {
	}

	public void getDataBuffer(OFDataParam param) {
	}
}

package com.dalvavex.szt.instance;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

/**
 * 活体检测流程（待实现）
 */
public class BodyCheckFlowInstance {

	private static BodyCheckFlowInstance sInstance = null;

	public static BodyCheckFlowInstance getInstance() {
		return sInstance;
	}

	public static synchronized BodyCheckFlowInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BodyCheckFlowInstance();
		}
		return sInstance;
	}

	public void setHandler(Handler handler) {
	}

	public boolean IsInit() {
		return false;
	}

	public void Init() {
	}

	public void Release() {
	}

	public void PutImgFrame(byte[] data, Camera.Size size) {
	}
}

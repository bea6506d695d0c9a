/*
 * Process-wide counters for one check run: camera frames, processed frames, dropped frames,
 * accumulated no-face time and elapsed run time. Every method is static and synchronized, so
 * updates and reads from different threads don't interleave. Start resets all counters and
 * restarts the clock.
 */
package com.dalvavex.szt.util;

/**
 * 活体检测过程的帧计数与计时
 */
public class gCount {

	private static int sCameraFrameCount = 0;
	private static int sProcessFrameCount = 0;
	private static int sDropFrameCount = 0;
	private static long sNullCountTime = 0;
	private static long sStartTime = 0;

	/** 检测开始：清零并开始计时 */
	public static synchronized void Start() {
		sCameraFrameCount = 0;
		sProcessFrameCount = 0;
		sDropFrameCount = 0;
		sNullCountTime = 0;
		sStartTime = System.currentTimeMillis();
	}

	/** 相机送来一帧 */
	public static synchronized void IDECameraFrameCount() {
		sCameraFrameCount++;
	}

	public static synchronized void IDEProcessFrameCount() {
		sProcessFrameCount++;
	}

	public static synchronized void IDEDropFrameCount() {
		sDropFrameCount++;
	}

	/** 累计没有人脸的时长（毫秒） */
	public static synchronized void AddNullCountTime(long ms) {
		sNullCountTime += ms;
	}

	public static synchronized int getCameraFrameCount() {
		return sCameraFrameCount;
	}

	public static synchronized int getProcessFrameCount() {
		return sProcessFrameCount;
	}

	public static synchronized int getDropFrameCount() {
		return sDropFrameCount;
	}

	public static synchronized long getNullCountTime() {
		return sNullCountTime;
	}

	/** 检测开始至今的毫秒数，未开始时为 0 */
	public static synchronized long getTimeCount() {
		// sStartTime is 0 only before the first Start, so before then the run time reads 0.
		return sStartTime == 0 ? 0 : System.currentTimeMillis() - sStartTime;
	}
}

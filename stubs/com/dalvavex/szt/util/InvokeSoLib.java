package com.dalvavex.szt.util;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Java face of the native liveness engine (a .so that can't be had). Its answers
 * are computed from the images it is given, by plain image statistics: a picture whose middle
 * does not stand out from its border holds no face, and a preview frame whose luma differs from
 * the previous one shows movement. It keeps the self photo and the frames caught at each action,
 * and packs them into the data buffer.
 */
public class InvokeSoLib {

	/** checkActionFrame: no face in the frame */
	public static final int FRAME_NO_FACE = -1;
	/** checkActionFrame: face, no movement yet */
	public static final int FRAME_STILL = 0;
	/** checkActionFrame: movement, the action is done and the frame kept */
	public static final int FRAME_ACTION_DONE = 1;

	/** 灰度差超过此值的像素算作前景 */
	private static final int FOREGROUND_DIFF = 24;
	/** 帧间平均亮度差超过此值算作动作 */
	private static final int MOVE_DIFF = 12;

	private static final InvokeSoLib sInstance = new InvokeSoLib();

	private byte[] mSelfPhotoJpg = null;
	private final List<NV21PhotoBufParam> mPhotos = new ArrayList<NV21PhotoBufParam>();
	private final List<byte[]> mPhotoJpgs = new ArrayList<byte[]>();
	private byte[] mLastFrame = null;

	public static InvokeSoLib getInstance() {
		return sInstance;
	}

	/** 新的一次检测：清除自拍照与保存的照片 */
	public synchronized void Init() {
		mSelfPhotoJpg = null;
		beginBodyCheck();
	}

	/** 开始活体检测：清除上次动作保存的照片，保留自拍照 */
	public synchronized void beginBodyCheck() {
		mPhotos.clear();
		mPhotoJpgs.clear();
		mLastFrame = null;
	}

	/**
	 * 检查自拍照（8 位灰度）：0 合格，1 人脸过小，2 姿态不正，3 位置不正，4 多张人脸，5 无人脸，
	 * -1 数据错误
	 */
	public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
		if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
			return -1;
		}
		int background = borderMean(gray, width, height);
		int left = width, right = -1, top = height, bottom = -1;
		int[] columns = new int[width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (Math.abs((gray[y * width + x] & 0xff) - background) > FOREGROUND_DIFF) {
					columns[x]++;
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			return 5;
		}
		int boxW = right - left + 1, boxH = bottom - top + 1;
		if (boxW * boxH * 10 < width * height) {
			return 1;
		}
		if (countColumnRuns(columns, height / 10, width / 10) > 1) {
			return 4;
		}
		if (Math.abs((left + right) / 2 - width / 2) * 4 > width || Math.abs((top + bottom) / 2 - height / 2) * 4 > height) {
			return 3;
		}
		int half = left + boxW / 2;
		int leftSum = 0, rightSum = 0;
		for (int x = left; x <= right; x++) {
			if (x < half) {
				leftSum += columns[x];
			} else {
				rightSum += columns[x];
			}
		}
		if (Math.abs(leftSum - rightSum) * 3 > leftSum + rightSum) {
			return 2;
		}
		return 0;
	}

	public synchronized void setSelfPhotoJpgBuffer(byte[] jpg) {
		mSelfPhotoJpg = jpg;
	}

	/**
	 * 活体检测的一帧（NV21）：无人脸 FRAME_NO_FACE；与上一帧相比亮度变化明显时视为完成动作并保存该帧，
	 * 返回 FRAME_ACTION_DONE；否则 FRAME_STILL
	 */
	public synchronized int checkActionFrame(byte[] nv21, int width, int height) {
		int lumaSize = width * height;
		if (nv21 == null || lumaSize <= 0 || nv21.length < lumaSize) {
			return FRAME_NO_FACE;
		}
		byte[] luma = new byte[lumaSize];
		System.arraycopy(nv21, 0, luma, 0, lumaSize);
		byte[] last = mLastFrame;
		mLastFrame = luma;
		if (checkSelfPhotoGrayBuffer(luma, width, height) == 5) {
			return FRAME_NO_FACE;
		}
		if (last == null || last.length != lumaSize) {
			return FRAME_STILL;
		}
		long diff = 0;
		for (int i = 0; i < lumaSize; i++) {
			diff += Math.abs((luma[i] & 0xff) - (last[i] & 0xff));
		}
		if (diff / lumaSize <= MOVE_DIFF) {
			return FRAME_STILL;
		}
		NV21PhotoBufParam photo = new NV21PhotoBufParam();
		photo.FeatureBuf = nv21.clone();
		photo.iWidth = width;
		photo.iHeight = height;
		mPhotos.add(photo);
		return FRAME_ACTION_DONE;
	}

	/** 保存的动作照片数 */
	public synchronized int getOFPhotoNum() {
		return mPhotos.size();
	}

	/** 取第 index 张动作照片；不存在时 FeatureBuf 为 null */
	public synchronized void getPhotoNV21Buffer(int index, NV21PhotoBufParam param) {
		if (index < 0 || index >= mPhotos.size()) {
			param.FeatureBuf = null;
			return;
		}
		NV21PhotoBufParam photo = mPhotos.get(index);
		param.FeatureBuf = photo.FeatureBuf;
		param.iWidth = photo.iWidth;
		param.iHeight = photo.iHeight;
	}

	/** 第 index 张动作照片的 JPEG */
	public synchronized void setPhotoJpgBuffer(int index, byte[] jpg) {
		while (mPhotoJpgs.size() <= index) {
			mPhotoJpgs.add(null);
		}
		mPhotoJpgs.set(index, jpg);
	}

	/**
	 * 打包检测数据：4 字节 "OFDT"、照片数 n，然后 n 段（4 字节长度 + JPEG），第一段为自拍照，其后为各动作照片；
	 * 没有的照片长度为 0
	 */
	public synchronized void getDataBuffer(OFDataParam param) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBytes("OFDT");
			out.writeInt(mPhotoJpgs.size() + 1);
			writePart(out, mSelfPhotoJpg);
			for (byte[] jpg : mPhotoJpgs) {
				writePart(out, jpg);
			}
			out.flush();
		} catch (IOException e) {
			param.DataBuf = null;
			return;
		}
		param.DataBuf = bytes.toByteArray();
	}

	private static void writePart(DataOutputStream out, byte[] part) throws IOException {
		out.writeInt(part == null ? 0 : part.length);
		if (part != null) {
			out.write(part);
		}
	}

	private static int borderMean(byte[] gray, int width, int height) {
		long sum = 0;
		int count = 0;
		for (int x = 0; x < width; x++) {
			sum += (gray[x] & 0xff) + (gray[(height - 1) * width + x] & 0xff);
			count += 2;
		}
		for (int y = 0; y < height; y++) {
			sum += (gray[y * width] & 0xff) + (gray[y * width + width - 1] & 0xff);
			count += 2;
		}
		return (int) (sum / count);
	}

	/** 前景像素数不少于 minCount 的连续列段中，宽度不少于 minWidth 的段数 */
	private static int countColumnRuns(int[] columns, int minCount, int minWidth) {
		int runs = 0, runWidth = 0;
		for (int i = 0; i <= columns.length; i++) {
			if (i < columns.length && columns[i] >= minCount) {
				runWidth++;
			} else {
				if (runWidth >= minWidth) {
					runs++;
				}
				runWidth = 0;
			}
		}
		return runs;
	}
}

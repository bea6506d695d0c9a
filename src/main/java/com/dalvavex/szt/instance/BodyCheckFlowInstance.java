/*
 * Runs a liveness check of three actions drawn at random from six, each with a five-second limit.
 * Preview frames arrive on the UI thread in PutImgFrame and are judged one at a time by
 * InvokeSoLib on a single worker thread. Each result is posted back to the UI thread, where
 * onFrameResult, startAction and endAction advance the flow, so all flow state changes only on
 * that thread. Progress goes out as Messages to the handler from setHandler, with hints and
 * seconds sent only on change. Init must run before frames are accepted, and Release ends the run
 * and clears the singleton.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.szt.util.gCount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 活体检测流程：每次检测做三个动作，每个动作限时 5 秒；引擎报告动作完成（FRAME_ACTION_DONE）即该动作成功，
 * 超时即失败。三个动作全部做完后，成功数过半（至少 2 个）为通过，否则失败。
 *
 * 预览帧在 UI 线程送来（PutImgFrame），由工作线程交给引擎判断；工作线程忙时来的帧丢弃并计数。
 * 判断结果回到 UI 线程推进流程，并向 handler 发送 AuthActivity.OnMsg 读取的消息（obj 为 Integer）。
 * 计时用 SystemClock.uptimeMillis（帧到达的时刻）。
 */
public class BodyCheckFlowInstance {

	/** 消息：0 提示 0-7，1 动作 0-6，2 第几个动作 0-3，3 动作结果 0 成功/1 失败，4 成功总数，5 失败总数，
	 *  6 剩余秒数 0-5，7 已做完的动作数，8 动作进度，9 结束（0 通过，其他失败，负数出错） */
	private static final int MSG_HINT = 0;
	private static final int MSG_ACTION = 1;
	private static final int MSG_ACTION_NUM = 2;
	private static final int MSG_RESULT = 3;
	private static final int MSG_SUCCESS_TOTAL = 4;
	private static final int MSG_FAIL_TOTAL = 5;
	private static final int MSG_SECONDS = 6;
	private static final int MSG_DONE_COUNT = 7;
	private static final int MSG_PROGRESS = 8;
	private static final int MSG_FINISH = 9;

	/** 提示：0 无，1 请做动作，6 没有人脸，7 超时 */
	private static final int HINT_NONE = 0;
	private static final int HINT_NODO_WARN = 1;
	private static final int HINT_NOBODY = 6;
	private static final int HINT_TIMEOUT = 7;

	/** 每次检测的动作数 */
	private static final int ACTION_TOTAL = 3;
	/** 每个动作的时限（毫秒） */
	private static final long ACTION_TIME_MS = 5000;
	/** 剩余秒数不多于此值且未做动作时提示 */
	private static final int WARN_SECONDS = 2;

	private static BodyCheckFlowInstance sInstance = null;

	/**
	 * Worker results come back through this main-looper handler, so flow state is only touched on
	 * the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * post copies this to a local before use, so a concurrent setHandler(null) cannot null it
	 * between the check and the send.
	 */
	private volatile Handler mHandler = null;
	private ExecutorService mWorker = null;
	private boolean mIsInit = false;
	/**
	 * True while a frame is with the worker; frames that arrive meanwhile are dropped, so at most
	 * one frame is in flight.
	 */
	private boolean mBusy = false;
	private boolean mFinished = false;

	private final List<Integer> mActions = new ArrayList<Integer>();
	private int mActionIndex = 0; // 当前第几个动作，0 为尚未开始
	private long mActionStart = 0;
	private int mSuccessCount = 0;
	private int mFailCount = 0;
	/**
	 * -1 forces the first hint and seconds after Init to be sent, because real hints (0-7) and
	 * seconds (0-5) are never negative.
	 */
	private int mLastHint = -1;
	private int mLastSeconds = -1;
	private boolean mFaceSeen = false;
	private boolean mLastNoFace = false;
	private long mLastFrameTime = 0;

	private BodyCheckFlowInstance() {
	}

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
		mHandler = handler;
	}

	public boolean IsInit() {
		return mIsInit;
	}

	/** 开始一次检测：清零计数、开始计时，界面复位；第一帧到来时开始第一个动作 */
	public void Init() {
		// Shuffling 1..6 and using the first three entries gives three distinct actions in random
		// order; 0 stays free for the no-action value Init sends.
		mActions.clear();
		for (int i = 1; i <= 6; i++) {
			mActions.add(i);
		}
		Collections.shuffle(mActions);

		mActionIndex = 0;
		mSuccessCount = 0;
		mFailCount = 0;
		mLastHint = -1;
		mLastSeconds = -1;
		mLastNoFace = false;
		mBusy = false;
		mFinished = false;
		mWorker = Executors.newSingleThreadExecutor();

		InvokeSoLib.getInstance().beginBodyCheck();
		gCount.Start();
		mIsInit = true;

		postHint(HINT_NONE);
		post(MSG_ACTION, 0);
		post(MSG_ACTION_NUM, 0);
		post(MSG_RESULT, 2); // 成功、失败都不高亮
		post(MSG_SUCCESS_TOTAL, 0);
		post(MSG_FAIL_TOTAL, 0);
		post(MSG_PROGRESS, 0);
		postSeconds(0);
	}

	/** 停止检测并释放单例；引擎中保存的照片保留 */
	public void Release() {
		// Cleared first so PutImgFrame stops taking frames; a result already queued on the main
		// handler is ignored because mWorker no longer matches the executor it ran on.
		mIsInit = false;
		if (mWorker != null) {
			mWorker.shutdownNow();
			mWorker = null;
		}
		// Clears the singleton only while it is still this object, so releasing an old instance
		// leaves a newer one in place.
		synchronized (BodyCheckFlowInstance.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	/** 相机预览帧（UI 线程）：工作线程空闲时交给引擎，否则丢弃 */
	public void PutImgFrame(final byte[] data, Camera.Size size) {
		if (!mIsInit || mFinished) {
			return;
		}
		// NV21 needs width*height luma bytes plus half as many chroma bytes, e.g. 640x480 needs
		// 460800; shorter data ends the run with -1.
		if (data == null || size == null || data.length < size.width * size.height * 3 / 2) {
			// 帧数据与尺寸不符，无法检测
			finish(-1);
			return;
		}
		if (mBusy) {
			gCount.IDEDropFrameCount();
			return;
		}
		mBusy = true;

		// A frame is judged against its arrival time, however long the engine takes. While
		// mActionIndex is 0 no action has started, so the first frame is never late.
		final long frameTime = SystemClock.uptimeMillis();
		// 超过当前动作时限的帧不交给引擎（引擎会把有动作的帧存为该动作的照片），只走超时
		final boolean late = mActionIndex > 0 && frameTime - mActionStart >= ACTION_TIME_MS;
		final int width = size.width, height = size.height;
		// Captured so the callback can tell whether Release or a new Init replaced the executor
		// while this frame was being judged.
		final ExecutorService worker = mWorker;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Late frames skip the engine and come back as FRAME_STILL; onFrameResult then
				// fails the action, since their elapsed time is at least 5000 ms.
				final int ret = late ? InvokeSoLib.FRAME_STILL : InvokeSoLib.getInstance().checkActionFrame(data, width, height);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (worker == mWorker) {
							onFrameResult(ret, frameTime);
						}
					}
				});
			}
		});
	}

	/** UI 线程：根据引擎对一帧的判断推进流程 */
	private void onFrameResult(int ret, long now) {
		mBusy = false;
		gCount.IDEProcessFrameCount();
		if (mFinished) {
			return;
		}

		boolean noFace = (ret == InvokeSoLib.FRAME_NO_FACE);
		// Only the gap between two consecutive no-face results counts, e.g. no-face results at
		// 1000 and 1300 ms add 300 ms, and a face result in between breaks the chain.
		if (noFace && mLastNoFace) {
			gCount.AddNullCountTime(now - mLastFrameTime);
		}
		mLastNoFace = noFace;
		mLastFrameTime = now;

		if (mActionIndex == 0) {
			startAction(1, now);
		}

		long elapsed = now - mActionStart;
		// Timeout is checked before the face test, so a frame with elapsed 5000 ms fails the
		// action even if it shows the completed action.
		if (elapsed >= ACTION_TIME_MS) {
			postHint(HINT_TIMEOUT);
			endAction(false, now);
			return;
		}

		if (noFace) {
			postHint(HINT_NOBODY);
		} else {
			if (!mFaceSeen) {
				// 动作进度：1 已看到人脸，3 动作完成
				mFaceSeen = true;
				post(MSG_PROGRESS, 1);
			}
			if (ret == InvokeSoLib.FRAME_ACTION_DONE) {
				postHint(HINT_NONE);
				endAction(true, now);
				return;
			}
			// secondsLeft rounds up, so the warning appears from elapsed 3000 ms (2 seconds left)
			// until the timeout.
			postHint(secondsLeft(elapsed) <= WARN_SECONDS ? HINT_NODO_WARN : HINT_NONE);
		}

		if (postSeconds(elapsed)) {
			playSound(PlaySoundInstance.SOUND_TICK);
		}
	}

	private void startAction(int index, long now) {
		mActionIndex = index;
		mActionStart = now;
		mFaceSeen = false;

		post(MSG_ACTION, mActions.get(index - 1));
		post(MSG_ACTION_NUM, index);
		post(MSG_DONE_COUNT, index - 1);
		post(MSG_PROGRESS, 0);
		postSeconds(0);
		if (index == 1) {
			playSound(PlaySoundInstance.SOUND_CHECK);
		}
	}

	private void endAction(boolean success, long now) {
		if (success) {
			mSuccessCount++;
			post(MSG_PROGRESS, 3);
			post(MSG_RESULT, 0);
			post(MSG_SUCCESS_TOTAL, mSuccessCount);
			playSound(PlaySoundInstance.SOUND_SUCCEED);
		} else {
			mFailCount++;
			post(MSG_RESULT, 1);
			post(MSG_FAIL_TOTAL, mFailCount);
			playSound(PlaySoundInstance.SOUND_FAILED);
		}

		if (mActionIndex < ACTION_TOTAL) {
			startAction(mActionIndex + 1, now);
		} else {
			// With three actions, 2 or 3 successes pass (4 or 6 > 3) and 0 or 1 fail, so the
			// result sent is 0 or 1.
			post(MSG_DONE_COUNT, ACTION_TOTAL);
			// 成功数过半即通过
			finish(mSuccessCount * 2 > ACTION_TOTAL ? 0 : 1);
		}
	}

	private void finish(int result) {
		mFinished = true;
		post(MSG_FINISH, result);
	}

	private static int secondsLeft(long elapsed) {
		// Rounds the remaining time up to whole seconds and clamps it to 0-5, e.g. elapsed 1200
		// gives (3800+999)/1000 = 4, and elapsed 5000 or more gives 0.
		long left = (ACTION_TIME_MS - elapsed + 999) / 1000;
		return (int) Math.max(0, Math.min(5, left));
	}

	/** 剩余秒数有变化时发送，返回是否发送了 */
	private boolean postSeconds(long elapsed) {
		int seconds = secondsLeft(elapsed);
		if (seconds == mLastSeconds) {
			return false;
		}
		mLastSeconds = seconds;
		post(MSG_SECONDS, seconds);
		return true;
	}

	private void postHint(int hint) {
		if (hint != mLastHint) {
			mLastHint = hint;
			post(MSG_HINT, hint);
		}
	}

	private void post(int what, int value) {
		Handler handler = mHandler;
		if (handler != null) {
			Message.obtain(handler, what, Integer.valueOf(value)).sendToTarget();
		}
	}

	private static void playSound(int rawId) {
		PlaySoundInstance sound = PlaySoundInstance.getInstance();
		if (sound != null) {
			sound.playSound(rawId);
		}
	}
}

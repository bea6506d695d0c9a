/*
 * Plays one short sound resource at a time for the liveness check; each playSound releases the
 * previous MediaPlayer and creates a new one. The process-wide singleton holds the application
 * context, and nothing plays until Init is called. Release stops playback and clears the
 * singleton, so later use needs getInstance(Context) and Init again.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalvavex.szt.R;

/**
 * 活体检测的提示音：check（开始动作）、tick（倒计时）、succeed、failed
 */
public class PlaySoundInstance {

	public static final int SOUND_CHECK = R.raw.check;
	public static final int SOUND_TICK = R.raw.tick;
	public static final int SOUND_SUCCEED = R.raw.succeed;
	public static final int SOUND_FAILED = R.raw.failed;

	private static PlaySoundInstance sInstance = null;

	private final Context mContext;
	private MediaPlayer mPlayer = null;
	private boolean mIsInit = false;

	/**
	 * Keeps the application context, so the singleton does not hold on to an activity.
	 */
	private PlaySoundInstance(Context context) {
		mContext = context.getApplicationContext();
	}

	public static PlaySoundInstance getInstance() {
		return sInstance;
	}

	public static synchronized PlaySoundInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PlaySoundInstance(context);
		}
		return sInstance;
	}

	public void Init() {
		mIsInit = true;
	}

	/** 停止播放并释放单例 */
	public synchronized void Release() {
		stopMediaPlay();
		mIsInit = false;
		sInstance = null;
	}

	/** 播放一段提示音，正在播放的先停止 */
	public synchronized boolean playSound(int rawId) {
		if (!mIsInit) {
			return false;
		}
		// Releasing the old player before creating a new one means a new sound cuts off any sound
		// still playing; a failed create returns false without playing.
		stopMediaPlay();
		mPlayer = MediaPlayer.create(mContext, rawId);
		if (mPlayer == null) {
			return false;
		}
		mPlayer.start();
		return true;
	}

	public synchronized boolean IsMediaPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public synchronized void pauseMediaPlay() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public synchronized void startMediaPlay() {
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	private void stopMediaPlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}

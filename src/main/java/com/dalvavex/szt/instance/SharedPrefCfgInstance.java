/*
 * Caches the two values the settings screen writes, reading them from the default
 * SharedPreferences with the same keys and defaults. Init must run before the getters mean
 * anything; until then both return false. SettingsActivity calls Release when it closes, so the
 * next getInstance(Context) builds a reader that reads the settings again.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvavex.szt.R;

/**
 * 读取设置界面保存的参数（默认 SharedPreferences）
 */
public class SharedPrefCfgInstance {

	private static SharedPrefCfgInstance sInstance = null;

	private final Context mContext;
	private boolean mIsInit = false;
	private boolean mFrameShow;
	private boolean mSurfaceSizeFull;

	private SharedPrefCfgInstance(Context context) {
		mContext = context.getApplicationContext();
	}

	public static SharedPrefCfgInstance getInstance() {
		return sInstance;
	}

	public static synchronized SharedPrefCfgInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SharedPrefCfgInstance(context);
		}
		return sInstance;
	}

	public boolean IsInit() {
		return mIsInit;
	}

	/** 从设置中读出参数 */
	public void Init() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		mFrameShow = sp.getBoolean(mContext.getString(R.string.frame_show_key),
				Boolean.parseBoolean(mContext.getString(R.string.frame_show_defvalue)));
		String size = sp.getString(mContext.getString(R.string.surface_size_key),
				mContext.getString(R.string.surface_size_defvalue));
		String[] values = mContext.getResources().getStringArray(R.array.surface_size_value);
		// 第一项为全屏，其余为 240x320
		mSurfaceSizeFull = values[0].equals(size);
		mIsInit = true;
	}

	/** 释放单例，下次使用时重新读取设置 */
	public void Release() {
		mIsInit = false;
		sInstance = null;
	}

	/** 是否显示帧率信息 */
	public boolean IsFrameShow() {
		return mFrameShow;
	}

	/** 预览尺寸：true 为全屏，false 为 240x320 */
	public boolean getSurfaceSizeRate() {
		return mSurfaceSizeFull;
	}
}

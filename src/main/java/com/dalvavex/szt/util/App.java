/*
 * Keeps a static list of activities so that the back key or the screen turning off can finish them
 * all at once. Activities join through AddActivity. Key events reach ExitApp through
 * dispatchKeyEvent or onKeyDown, and setLockScreenAndPattern keeps one screen-off receiver per
 * activity. The list holds the activities until ExitApp clears it.
 */
package com.dalvavex.szt.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动列表、按键与锁屏处理：检测过程中按返回键或锁屏都结束检测
 */
public class App {

	private static final List<Activity> sActivities = new ArrayList<Activity>();
	/**
	 * Holds one receiver per activity so it can be unregistered later.
	 */
	private static final Map<Activity, BroadcastReceiver> sLockReceivers = new HashMap<Activity, BroadcastReceiver>();

	/** 加入活动列表 */
	public static synchronized void AddActivity(Activity activity) {
		if (!sActivities.contains(activity)) {
			sActivities.add(activity);
		}
	}

	/** 结束列表中的所有活动 */
	public static synchronized void ExitApp() {
		for (Activity activity : sActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		sActivities.clear();
	}

	/** 返回键结束检测；返回 true 表示已处理 */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
			return true;
		}
		return false;
	}

	/** 拦截返回键的按下事件；返回 true 表示已处理 */
	public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		// Only the down action is handled, so one press calls ExitApp once and the up event falls
		// through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return onKeyDown(activity, event.getKeyCode(), event);
		}
		return false;
	}

	/** true 时注册锁屏广播（锁屏即结束检测），false 时解除注册 */
	public static synchronized void setLockScreenAndPattern(Activity activity, boolean bLock) {
		// Any existing receiver is removed first, so false only unregisters and repeated true
		// calls leave a single receiver.
		BroadcastReceiver receiver = sLockReceivers.remove(activity);
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		if (bLock) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ExitApp();
				}
			};
			activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			sLockReceivers.put(activity, receiver);
		}
	}
}

/*
 * Pairs a background task with the UI-side callback that MessageAction posts results to.
 */
package com.jalvirex.adf.core;

import android.content.Context;
import android.os.Bundle;

/**
 * 框架回调
 */
public interface CallBack {

	/** 后台任务，在工作线程中执行 */
	interface SchedulerCallBack {
		void handler(MessageAction messageAction);
	}

	/** 界面回调，在 UI 线程中执行 */
	interface MessageCallBack {
		void handler(Context context, int event, Bundle b);
	}
}

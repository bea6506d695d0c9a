/*
 * Bridges a background task to the UI thread: transferAction posts the callback to the main looper
 * along with the context given at construction.
 */
package com.jalvirex.adf.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 把后台任务的事件与数据交给 UI 线程上的 MessageCallBack
 */
public class MessageAction {

	private final Context mContext;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread calls
	 * transferAction.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public MessageAction(Context context) {
		this.mContext = context;
	}

	public void transferAction(final int event, final Bundle b, final CallBack.MessageCallBack callBack) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.handler(mContext, event, b);
			}
		});
	}
}

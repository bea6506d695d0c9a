/*
 * Base activity that fixes the setup order in onCreate: views are found, then initialised, then
 * data is loaded, then listeners are attached. startTask runs work on a shared cached thread pool
 * and gives it a MessageAction bound to this activity, through which results go back to the UI
 * thread.
 */
package com.jalvirex.adf.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 框架的基础界面：onCreate 中依次 findViews、initViews、initData、setListeners
 */
public abstract class BasicActivity extends Activity {

	/** 点击事件类型 */
	public static final int EVENT_CLICK = 7974913;

	/**
	 * Static, so every activity shares one pool; a cached pool starts threads on demand and reuses
	 * idle ones.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		initViews();
		initData();
		setListeners();
	}

	protected abstract void findViews();

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void setListeners();

	/** 在工作线程中执行任务 */
	public void startTask(final CallBack.SchedulerCallBack callBack) {
		final MessageAction messageAction = new MessageAction(this);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				callBack.handler(messageAction);
			}
		});
	}

	/** 为控件注册监听 */
	public void registerListener(int eventType, View view, View.OnClickListener listener) {
		// Only the click type is wired up; any other event type is ignored.
		if (eventType == EVENT_CLICK) {
			view.setOnClickListener(listener);
		}
	}
}

/*
 * Wraps one indeterminate ProgressDialog: waitDialog shows it with the given texts, and
 * unWaitDialog dismisses it and drops the reference, so a second unWaitDialog does nothing.
 */
package com.jalvirex.adf.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class DialogFrame {

	private final Context mContext;
	private ProgressDialog mWaitDialog;

	public DialogFrame(Context context) {
		this.mContext = context;
	}

	public void waitDialog(String title, String message, boolean cancelable) {
		mWaitDialog = ProgressDialog.show(mContext, title, message, true, cancelable);
	}

	/** 关闭等待对话框，可在工作线程中调用 */
	public void unWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
}

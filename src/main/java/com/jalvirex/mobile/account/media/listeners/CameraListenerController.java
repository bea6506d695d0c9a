/*
 * Click handler for the photo preview panel. It always finishes the activity that hosts the
 * clicked view, and sets RESULT_OK first only when the view carries CameraActivity's OK button id.
 */
package com.jalvirex.mobile.account.media.listeners;

import android.app.Activity;
import android.view.View;

import com.jalvirex.mobile.account.activitys.CameraActivity;

/**
 * 照片预览面板的按钮：返回、关闭结束界面，确定以 RESULT_OK 结束
 */
public class CameraListenerController implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		Activity activity = (Activity) v.getContext();
		if (v.getId() == CameraActivity.OK_BUTTON_ID) {
			activity.setResult(Activity.RESULT_OK);
		}
		activity.finish();
	}
}

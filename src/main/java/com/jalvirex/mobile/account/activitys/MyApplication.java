/*
 * Runs the base application setup, then sets a translucent light theme on KitKat and newer, and a
 * black no-title theme on older releases.
 */
package com.jalvirex.mobile.account.activitys;

import android.os.Build;

import com.jalvirex.adf.core.CoreApplication;

public class MyApplication extends CoreApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		//根据系统版本设置UI样式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_TranslucentDecor);
		} else {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
	}
}

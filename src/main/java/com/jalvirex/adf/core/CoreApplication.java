/*
 * Loads the configuration XML into ConfigStore at process start, before any activity runs, so
 * lookups can be made from then on.
 */
package com.jalvirex.adf.core;

import android.app.Application;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.cgws.account.R;

/**
 * 框架的 Application：启动时读入应用配置
 */
public class CoreApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ConfigStore.load(this, R.xml.configuration);
	}
}

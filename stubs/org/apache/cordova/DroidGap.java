package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

import org.apache.cordova.api.CordovaInterface;

/**
 * Stand-in for the Cordova 2.x activity base: shows a CordovaWebView, registers the plugins of
 * res/xml/config.xml and loads the page.
 */
public class DroidGap extends Activity implements CordovaInterface {

	protected CordovaWebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cordova's DroidGap reads config.xml settings and builds its layout here; this adds
		// nothing.
		super.onCreate(savedInstanceState);
	}

	/** 创建网页视图并登记插件 */
	public void init() {
		appView = new CordovaWebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.pluginManager.loadPlugins();
		setContentView(appView);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	public CordovaWebView getAppView() {
		return appView;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}

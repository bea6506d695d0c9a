package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;

/**
 * Stand-in for the Cordova 2.x web view (not served by any registry): a WebView with the plugin
 * manager of its host, that runs the native side's script calls as "javascript:" loads.
 */
public class CordovaWebView extends WebView {

	public PluginManager pluginManager;

	public CordovaWebView(Context context) {
		super(context);
		if (context instanceof CordovaInterface) {
			pluginManager = new PluginManager(this, (CordovaInterface) context);
		}
	}

	public void sendJavascript(String statement) {
		// Cordova queues the statement on its bridge; here it loads at once.
		loadUrl("javascript:" + statement);
	}
}

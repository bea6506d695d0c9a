package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the Cordova 2.x web view (not served by any registry): a WebView that runs the
 * native side's script calls as "javascript:" loads.
 */
public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
	}

	public void sendJavascript(String statement) {
		loadUrl("javascript:" + statement);
	}
}

/*
 * Registers a VivoDetectImageReceiver for the "com.jalvirex.android.account.vivo" action and
 * starts the PictureActivity liveness screen. It records the calling web view both in its own
 * static field and in VivoDetectPlugin's. Apart from that second assignment it behaves like
 * VivoDetectPlugin.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvavex.szt.activity.PictureActivity;
import com.jalvirex.mobile.account.receivers.VivoDetectImageReceiver;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ReadMessagePlugin extends CordovaPlugin {
	public static CordovaWebView sWebView = null;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// VivoDetectImageReceiver 读取的是 VivoDetectPlugin.sWebView
		sWebView = VivoDetectPlugin.sWebView = this.webView;
		try {
			// Each call registers a new receiver instance on the host activity. Only
			// ActivityNotFoundException from the launch is caught, and it yields an error callback
			// and false.
			IntentFilter filter = new IntentFilter("com.jalvirex.android.account.vivo");
			cordova.getActivity().registerReceiver(new VivoDetectImageReceiver(), filter);
			Intent intent = new Intent(cordova.getActivity(), PictureActivity.class);
		    cordova.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			callbackContext.error("未检测到活体检测的控件");
			return false;
		}
		callbackContext.success("启动活体检测成功");
		return true;
	}
}

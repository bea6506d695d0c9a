/*
 * Cordova plugin that turns the page's first JSON argument into an Intent for CameraActivity and
 * starts it. It keeps the calling web view in a static field for later use. Every required key
 * must be present, or the whole call reports a parameter error and no activity starts. Optional
 * keys are copied only when present. The action name is never examined, so any action launches the
 * camera.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;

import com.jalvirex.mobile.account.activitys.CameraActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照/相册插件：按页面参数打开 CameraActivity，图片由 staWebview 交回页面
 */
public class CarmeraPlugin extends CordovaPlugin {
	public static CordovaWebView staWebview = null;

	/* 必须的参数（与 CameraActivity 读取的 extra 同名） */
	private static final String[] KEYS = { "PHOTO_TYPE", "uuid", "user_id", "rodam", "md5",
			"img_type", "url", "clientinfo", "jsessionid", "funcNo" };
	/* 可选的参数 */
	private static final String[] OPTIONAL_KEYS = { "mobile_no", "id_no", "client_name",
			"mobile_tel", "qq" };

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		staWebview = webView;
		try {
			JSONObject json = args.getJSONObject(0);
			Intent intent = new Intent(cordova.getActivity(), CameraActivity.class);
			// getInt and getString throw JSONException when a key is missing, which jumps to the
			// catch before startActivity runs.
			intent.putExtra("CAMERA_TYPE", json.getInt("CAMERA_TYPE"));
			for (String key : KEYS) {
				intent.putExtra(key, json.getString(key));
			}
			for (String key : OPTIONAL_KEYS) {
				if (json.has(key)) {
					intent.putExtra(key, json.getString(key));
				}
			}
			cordova.getActivity().startActivity(intent);
		} catch (JSONException e) {
			callbackContext.error("参数错误");
			return true;
		}
		callbackContext.success("启动相机成功");
		return true;
	}
}

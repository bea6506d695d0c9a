package com.jalvirex.mobile.account.phonegap.plugins;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaPlugin;

/**
 * 拍照/相册插件（待实现）
 */
public class CarmeraPlugin extends CordovaPlugin {
	public static CordovaWebView staWebview = null;
}

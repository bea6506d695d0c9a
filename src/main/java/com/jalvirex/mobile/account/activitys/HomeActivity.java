package com.jalvirex.mobile.account.activitys;

import android.os.Bundle;

import org.apache.cordova.DroidGap;

import java.util.Map;

/**
 * 首页：承载网页与插件
 */
public class HomeActivity extends DroidGap {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadUrl("file:///android_asset/www/index.html");
	}

	public void setMap(Map<String, String> map) {
	}
}

package com.jalvirex.mobile.account.activitys;

import android.app.Activity;

import java.util.Map;

/**
 * 首页（待实现）
 */
public class HomeActivity extends Activity {

	public void setMap(Map<String, String> map) {
	}
}

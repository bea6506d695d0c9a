/*
 * Cordova host activity that loads the bundled web page and passes a captured head photo back to
 * it. The map given to setMap becomes the JSON sent to the page. When the head-image request
 * returns OK, onActivityResult adds the photo as Base64 under headImage and calls
 * receiveCompositeImage in the page.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jalvirex.mobile.account.tools.ImageUtil;

import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 首页：承载网页与插件
 */
public class HomeActivity extends DroidGap {

	/** 头像拍照的请求码（CompositeImagePlugin） */
	public static final int REQUEST_HEAD_IMAGE = 100;

	/** 合成的身份证照片（base64、width、height） */
	private Map<String, String> mMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadUrl("file:///android_asset/www/index.html");
	}

	public void setMap(Map<String, String> map) {
		mMap = map;
	}

	/** 头像拍好后，把合成照片与头像一起交给页面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_HEAD_IMAGE && resultCode == RESULT_OK) {
			Bitmap headImage = data.getParcelableExtra("headImage");
			try {
				JSONObject json = new JSONObject(mMap);
				json.put("headImage", ImageUtil.bitmapToBase64(headImage));
				// The JSON object is inserted as a literal JavaScript argument to the page
				// function.
				appView.sendJavascript("receiveCompositeImage(" + json.toString() + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

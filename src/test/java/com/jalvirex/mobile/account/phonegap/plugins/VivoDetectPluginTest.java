/*
 * Checks that VivoDetectPlugin and ReadMessagePlugin each answer "detect" with success, start
 * PictureActivity, and pass a later broadcast carrying a base64 image to the page as
 * receiveVivoImage with error_no "0". Both plugins keep a static sWebView, so setUp clears both
 * before building a fresh HomeActivity, and no web view from an earlier test is reused.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.dalvavex.szt.activity.PictureActivity;
import com.jalvirex.mobile.account.activitys.HomeActivity;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 页面启动活体检测，检测结果的广播以 receiveVivoImage 回到页面 */
@RunWith(RobolectricTestRunner.class)
public class VivoDetectPluginTest {

	private HomeActivity mHome;

	@Before
	public void setUp() {
		VivoDetectPlugin.sWebView = null;
		ReadMessagePlugin.sWebView = null;
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void vivoDetectPluginBringsImageToPage() throws Exception {
		detectAndReceive("VivoDetectPlugin");
	}

	@Test
	public void readMessagePluginAloneBringsImageToPage() throws Exception {
		detectAndReceive("ReadMessagePlugin");
	}

	private void detectAndReceive(String service) throws Exception {
		CallbackContext answer = mHome.getAppView().pluginManager.exec(service, "detect", "[{}]");
		assertTrue(answer.isSuccess());
		Intent started = shadowOf(mHome).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), started.getComponent().getClassName());

		// Arbitrary bytes; NO_WRAP keeps the base64 text free of line breaks, so it can be
		// compared exactly with what the page receives.
		String img = Base64.encodeToString(new byte[] { 1, -2, 3, -4, 5, -6, 7, -8, 9 }, Base64.NO_WRAP);
		// setPackage limits delivery to this app's receivers; the action and the "vivoImg" extra
		// are what the plugins are expected to react to.
		mHome.sendBroadcast(new Intent("com.jalvirex.android.account.vivo")
				.setPackage(mHome.getPackageName()).putExtra("vivoImg", img));
		// Broadcast delivery runs on the main looper, so the looper is idled before the web view's
		// URL is read.
		shadowOf(Looper.getMainLooper()).idle();

		String url = shadowOf(mHome.getAppView()).getLastLoadedUrl();
		String prefix = "javascript:receiveVivoImage(";
		assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
		JSONObject obj = new JSONObject(url.substring(prefix.length(), url.length() - 1));
		assertEquals("0", obj.getString("error_no"));
		assertEquals(img, obj.getString("base64"));
	}
}

/*
 * Calls the composite action through the home screen's pluginManager with two base64 JPEGs, then
 * plays the head-photo screen by returning a bitmap for request code 100. It reads the
 * receiveCompositeImage JSON the page then gets and checks sizes in it. It also checks that the
 * composite is not written to /sdcard or to the cache. setUp builds a fresh HomeActivity; tearDown
 * removes the output and an /sdcard folder the test may have created.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.dalvavex.szt.activity.OnlyPictureActivity;
import com.jalvirex.mobile.account.activitys.HomeActivity;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** 两面身份证合成宽 400 的图片，拍头像后与头像一起交给页面 */
@RunWith(RobolectricTestRunner.class)
public class CompositeImagePluginTest {

	// 合成图不得写到共享存储 /sdcard/xu.png；万一写了，测试后清掉
	private final File mOut = new File("/sdcard/xu.png");
	/**
	 * JUnit makes a new instance per test, so this is recorded before the test runs, and tearDown
	 * deletes /sdcard only if it did not exist beforehand.
	 */
	private final boolean mHadDir = new File("/sdcard").exists();
	private HomeActivity mHome;

	@Before
	public void setUp() {
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		mOut.delete();
		if (!mHadDir) {
			new File("/sdcard").delete();
		}
	}

	@Test
	public void compositeAndHeadPhotoReachPage() throws Exception {
		CallbackContext answer = mHome.getAppView().pluginManager.exec("CompositeImagePlugin", "composite",
				"[{\"idcodepro\":\"" + jpeg(300, 190, Color.RED) + "\",\"idcodenav\":\""
						+ "data:image/jpeg;base64," + jpeg(200, 110, Color.BLUE) + "\"}]");
		assertTrue(answer.getMessage(), answer.isSuccess());
		// 合成图既不留在共享存储，也不留在缓存
		assertFalse(mOut.exists());
		assertFalse(new File(mHome.getCacheDir(), "xu.png").exists());

		ShadowActivity.IntentForResult started = shadowOf(mHome).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		assertEquals(OnlyPictureActivity.class.getName(), started.intent.getComponent().getClassName());

		Bitmap head = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.GRAY);
		// The head photo comes back as a Bitmap extra named headImage, which the plugin passes on
		// to the page.
		shadowOf(mHome).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("headImage", head));

		String url = shadowOf(mHome.getAppView()).getLastLoadedUrl();
		String prefix = "javascript:receiveCompositeImage(";
		assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
		// Cutting the prefix and the closing parenthesis leaves one JSON object.
		JSONObject obj = new JSONObject(url.substring(prefix.length(), url.length() - 1));
		// 300x300 的合成图按宽 400 等比缩放
		assertEquals("400", obj.getString("width"));
		assertEquals("400", obj.getString("height"));
		Bitmap composite = decode(obj.getString("base64"));
		assertEquals(400, composite.getWidth());
		Bitmap headPhoto = decode(obj.getString("headImage"));
		assertEquals(120, headPhoto.getWidth());
		assertEquals(160, headPhoto.getHeight());
	}

	@Test
	public void badBase64IsRefused() {
		CallbackContext answer = mHome.getAppView().pluginManager.exec("CompositeImagePlugin", "composite",
				"[{\"idcodepro\":\"###\",\"idcodenav\":\"" + jpeg(20, 10, Color.BLUE) + "\"}]");
		assertFalse(answer.isSuccess());
		assertEquals("数据传递失败", answer.getMessage());
		assertEquals(null, shadowOf(mHome).getNextStartedActivityForResult());
	}

	private static String jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP leaves out line breaks, so the text can go into a JSON string literal unescaped.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static Bitmap decode(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}

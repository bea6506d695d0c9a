/*
 * Runs the photo flow end to end: the page's plugin call makes HomeActivity start CameraActivity,
 * and CameraActivity in turn asks for the system camera or the album. The test plays the camera
 * app by writing a JPEG and delivering the result. It then waits for CameraActivity to finish and
 * checks the reduced file and the javascript URL loaded into CarmeraPlugin.staWebview. Storage is
 * set before HomeActivity is built. Failure cases load about:blank first, so that any stray image
 * URL would show.
 */
package com.jalvirex.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.jalvirex.mobile.account.phonegap.plugins.CarmeraPlugin;

import org.apache.cordova.api.CallbackContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The page's CarmeraPlugin -> CameraActivity -> system camera or album -> imgState on the page. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/* CameraActivity keeps its folder in a static, read once: every test gets the same storage */
	private static final Path STORAGE = Paths.get("target", "camera-storage").toAbsolutePath();
	/**
	 * The image reaches the page as this prefix, a base64 JPEG and then "')"; assertPageGotImage
	 * cuts off both ends by their lengths.
	 */
	private static final String PAGE = "javascript:imgState('4','data:image/jpg;base64,";

	private HomeActivity home;

	@Before
	public void setUp() {
		STORAGE.toFile().mkdirs(); // a device's storage root always exists
		// Has to happen before any activity is built, since CameraActivity reads the folder only
		// once.
		ShadowEnvironment.setExternalStorageDirectory(STORAGE);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void cameraPhotoIsReducedSavedAndSentToPage() throws Exception {
		// This type is the one whose request turns out to be ACTION_IMAGE_CAPTURE; 8437761 below
		// gives ACTION_PICK.
		CameraActivity camera = open(8437760);
		IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File file = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The name comes from open's arguments: user_id "1001" and img_type "4" give 1001_4.jpg.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "jalvirex_photo/1001_4.jpg"), file);

		writeJpeg(file); // the camera app writes into the folder it was given
		// The camera answer carries no intent, so the activity has to read the file it named in
		// EXTRA_OUTPUT.
		shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitUntilFinished(camera);

		BitmapFactory.Options saved = new BitmapFactory.Options();
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), saved);
		// writeJpeg makes 2000x1500, so the stored file was halved on both sides and keeps 4:3.
		assertEquals(1000, saved.outWidth);
		assertEquals(750, saved.outHeight);
		// The plugin call leaves a static reference to the home screen's web view, and that is
		// where the image is sent.
		assertSame(home.getAppView(), CarmeraPlugin.staWebview);
		assertPageGotImage(1000, 750);
	}

	@Test
	public void albumPickCancelMissingFileAndBadArguments() throws Exception {
		// album: the picked file is reduced the same way and reaches the page
		CameraActivity album = open(8437761);
		IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(home.getCacheDir(), "picked.jpg");
		writeJpeg(picked);
		// Unlike the camera, the album answer names the chosen file through the intent's data URI.
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitUntilFinished(album);
		assertPageGotImage(1000, 750);

		// cancel: the file is deleted and the screen ends
		CameraActivity cancelled = open(8437760);
		IntentForResult request = shadowOf(cancelled).getNextStartedActivityForResult();
		File file = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(file);
		shadowOf(cancelled).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// Checked right after receiveResult without waiting, so the delete and finish happen on
		// the main thread during the result.
		assertFalse(file.exists());
		assertTrue(cancelled.isFinishing());

		// failures: their own toast, the screen ends, nothing (not the last photo either) reaches the page
		home.getAppView().loadUrl("about:blank");
		// OK without a file, or with a file that is not an image: camera-failure toast
		CameraActivity missing = open(8437760);
		request = shadowOf(missing).getNextStartedActivityForResult();
		shadowOf(missing).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitUntilFinished(missing);
		assertEquals("获取图片失败，请重新调用系统相机进行拍摄", ShadowToast.getTextOfLatestToast());
		CameraActivity notImage = open(8437760);
		request = shadowOf(notImage).getNextStartedActivityForResult();
		// Three bytes cannot be decoded as an image, which takes the same failure path as a
		// missing file.
		Files.write(Paths.get(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[] { 1, 2, 3 });
		shadowOf(notImage).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitUntilFinished(notImage);
		assertEquals("获取图片失败，请重新调用系统相机进行拍摄", ShadowToast.getTextOfLatestToast());
		// album file missing: album-failure toast
		CameraActivity gone = open(8437761);
		pick = shadowOf(gone).getNextStartedActivityForResult();
		shadowOf(gone).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(home.getCacheDir(), "gone.jpg"))));
		waitUntilFinished(gone);
		assertEquals("获取图片失败,请重新从相册选择", ShadowToast.getTextOfLatestToast());
		Thread.sleep(100); // a success message sent after the failure would come now
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", shadowOf(CarmeraPlugin.staWebview).getLastLoadedUrl());

		// arguments without the required keys: error, nothing opened
		shadowOf(home).clearNextStartedActivities();
		// Only two keys are given, so exec reports failure and the home screen starts nothing.
		CallbackContext bad = home.getAppView().pluginManager.exec("CarmeraPlugin", "camera",
				"[{\"CAMERA_TYPE\":8437760,\"user_id\":\"1001\"}]");
		assertFalse(bad.isSuccess());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** 页面调用插件，再按插件发出的 intent 打开 CameraActivity */
	private CameraActivity open(int cameraType) {
		// Every key the plugin reads is supplied; qq is passed through unchanged as an intent
		// extra.
		CallbackContext answer = home.getAppView().pluginManager.exec("CarmeraPlugin", "camera", "[{\"CAMERA_TYPE\":"
				+ cameraType + ",\"PHOTO_TYPE\":\"身份证正面\",\"uuid\":\"u1\",\"user_id\":\"1001\",\"rodam\":\"42\","
				+ "\"md5\":\"ab12\",\"img_type\":\"4\",\"url\":\"http://127.0.0.1:1/upload\",\"clientinfo\":\"c\","
				+ "\"jsessionid\":\"s1\",\"funcNo\":\"501\",\"qq\":\"10000\"}]");
		assertTrue(answer.isSuccess());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10000", intent.getStringExtra("qq"));
		// Robolectric does not launch started activities, so CameraActivity is built here from the
		// intent HomeActivity sent.
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	private static void writeJpeg(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 80, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** 等待工作线程交回结果，再执行主线程的消息 */
	private static void waitUntilFinished(Activity activity) throws InterruptedException {
		// Polls for up to 1000 × 10 ms, idling each time so that the result posted by the worker
		// thread runs on the main looper.
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	private static void assertPageGotImage(int width, int height) {
		String url = shadowOf(CarmeraPlugin.staWebview).getLastLoadedUrl();
		assertTrue(url, url.startsWith(PAGE) && url.endsWith("')"));
		byte[] jpeg = Base64.decode(url.substring(PAGE.length(), url.length() - 2), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(width, sent.getWidth());
		assertEquals(height, sent.getHeight());
	}
}

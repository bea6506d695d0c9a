/*
 * Drives the custom camera screen with ShadowJpegCamera in place of the camera. setUp registers a
 * back camera as id 0 and a front one as id 1 and sets the bytes a picture yields. It also adds an
 * accelerometer. The preview surface never appears by itself, so createSurface calls its callbacks
 * and returns the camera that was then opened. Clicks, autofocus answers and sensor events are
 * then fed in order, and each step is checked against camera state and button visibility.
 */
package com.jalvirex.mobile.account.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.tools.EditPhotoView;
import com.jalvirex.testsupport.ShadowJpegCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** PhotographActivity, the custom camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class PhotographActivityTest {

	private Sensor accelerometer;

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Ids 0 and 1 are what getLastOpenedCameraId later reports: 0 for img_type "1" and 1 for
		// img_type "3".
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// A taken picture delivers these bytes, which is how the test recognises them in State
		// afterwards.
		ShadowJpegCamera.sJpeg = jpeg.toByteArray();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without a registered accelerometer the activity would have no sensor to listen to, and
		// move could not reach it.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
		// statics of the app: tests share them in one sandbox
		EditPhotoView.ifFoucs = false;
		State.getState().setByteImage(null);
	}

	@Test
	public void backCameraTakesPictureAfterFocusAndOkReturnsIt() {
		// img_type "1" gives the back camera, a landscape take button and the four corner images.
		PhotographActivity activity = start("1");
		Button take = activity.findViewById(R.id.btn_get_photo);
		Button ok = activity.findViewById(R.id.btn_photo_ok);
		Button cancel = activity.findViewById(R.id.btn_photo_cancel);
		assertEquals(R.drawable.take_photo_land_draw, shadowOf(take.getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, ok.getVisibility());
		assertEquals(View.INVISIBLE, cancel.getVisibility());
		for (int id : new int[] { R.id.image_zs, R.id.image_zx, R.id.image_ys, R.id.image_yx }) {
			assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
		}

		// Creating the surface is what opens the camera and starts the preview.
		Camera camera = createSurface(activity);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());

		// not focused yet: the shot waits for the autofocus answer
		take.performClick();
		// The button stays disabled until autofocus answers; the picture is taken only when the
		// callback reports success.
		assertFalse(take.isEnabled());
		assertEquals(View.INVISIBLE, ok.getVisibility());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(View.INVISIBLE, take.getVisibility());
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(R.drawable.ok_land_draw, shadowOf(ok.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.cancel_land_draw, shadowOf(cancel.getBackground()).getCreatedFromResId());
		// The picture's bytes are handed over through State and the preview stops, leaving ok and
		// cancel as the only choices.
		assertArrayEquals(ShadowJpegCamera.sJpeg, State.getState().getByteImage());
		assertFalse(shadowOf(camera).isPreviewing());

		ok.performClick();
		// ok returns RESULT_OK without extras, finishes the screen and releases the camera.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void frontCameraCancelSwitchAndSensorRefocus() {
		// img_type "3" hides the corner images and the top bar and starts on the front camera, so
		// only the switch-to-back button shows.
		PhotographActivity activity = start("3");
		for (int id : new int[] { R.id.image_zs, R.id.image_zx, R.id.image_ys, R.id.image_yx }) {
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.rela_top).getVisibility());
		Button front = activity.findViewById(R.id.btn_getfront_photo);
		Button behind = activity.findViewById(R.id.btn_getbehind_photo);
		assertEquals(View.GONE, front.getVisibility());
		assertEquals(View.VISIBLE, behind.getVisibility());

		Camera first = createSurface(activity);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// focused: the shot is taken at once; cancel brings the preview back on the same camera
		shadowOf(first).invokeAutoFocusCallback(true, first);
		activity.findViewById(R.id.btn_get_photo).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_photo_cancel).getVisibility());
		activity.findViewById(R.id.btn_photo_cancel).performClick();
		assertTrue(shadowOf(first).isReleased());
		// Cancel releases the camera and opens a fresh one with the same id instead of restarting
		// the old preview.
		assertNotSame(first, ShadowJpegCamera.sLastOpened);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(ShadowJpegCamera.sLastOpened).isPreviewing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_get_photo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_photo_ok).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_photo_cancel).getVisibility());

		// switching reopens the other camera
		Camera previous = ShadowJpegCamera.sLastOpened;
		// Switching releases the current camera and opens id 0; the two switch buttons swap
		// visibility.
		behind.performClick();
		assertTrue(shadowOf(previous).isReleased());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, front.getVisibility());
		assertEquals(View.GONE, behind.getVisibility());
		front.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// a movement of the phone drops the focus; once the phone is still, it asks for focus again
		Camera camera = ShadowJpegCamera.sLastOpened;
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Only x changes between readings: going from 0 to 2 counts as a movement, and the
		// repeated 2 as a still phone, after which autofocus is requested.
		move(activity, 0f);
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		move(activity, 2f);
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		move(activity, 2f);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void busyFrontCameraIsToldNotCrashing() {
		PhotographActivity activity = start("3");
		ShadowJpegCamera.sBusy = true; // another app holds the camera
		// The finally restores the flag even if createSurface throws, so the following tests see a
		// camera that opens normally.
		try {
			createSurface(activity);
		} finally {
			ShadowJpegCamera.sBusy = false;
		}
		// The failure to open is reported as this toast, and createSurface returns without an
		// exception.
		assertEquals("无法启动相机服务", ShadowToast.getTextOfLatestToast());
	}

	private static PhotographActivity start(String imgType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographActivity.class);
		// The img_type extra chooses the camera and the layout variant checked in each test.
		return Robolectric.buildActivity(PhotographActivity.class, intent.putExtra("img_type", imgType)).setup().get();
	}

	/** 触发预览面的 surfaceCreated，返回打开的相机 */
	private static Camera createSurface(Activity activity) {
		SurfaceView surface = activity.findViewById(R.id.photo_view);
		// The fake holder keeps the callbacks the activity added; calling surfaceCreated on each
		// one acts as the surface appearing.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return ShadowJpegCamera.sLastOpened;
	}

	private void move(Activity activity, float x) {
		// y stays 0 and z 9.8, so x alone decides whether the phone counts as moved.
		shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0f, 9.8f }).build());
	}
}

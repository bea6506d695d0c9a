/*
 * A Camera shadow controlled through static fields. Tests set sJpeg and sBusy before the code
 * under test opens the camera, and read sLastOpened afterwards. Nothing here resets these fields
 * between tests, so a test that sets them must restore them itself.
 */
package com.jalvirex.testsupport;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Host gap: ShadowCamera.takePicture hands the JPEG callback byte[0]. This camera hands it the
 * test's JPEG (sJpeg) and remembers the camera opened last (sLastOpened). With sBusy, opening
 * throws as a device's does while another app holds the camera.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	public static byte[] sJpeg;
	public static Camera sLastOpened;
	public static boolean sBusy;

	@RealObject private Camera mReal;

	@Implementation
	protected static Camera open() {
		// The no-argument open records the camera without consulting sBusy; only open(int) throws.
		return sLastOpened = ShadowCamera.open();
	}

	@Implementation
	protected static Camera open(int cameraId) {
		if (sBusy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return sLastOpened = ShadowCamera.open(cameraId);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		// Shutter runs before jpeg, both synchronously inside takePicture. The raw callback is
		// never called, and sJpeg is passed as it is, even when null.
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(sJpeg, mReal);
		}
	}
}

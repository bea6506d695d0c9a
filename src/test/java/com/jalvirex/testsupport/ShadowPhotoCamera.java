package com.jalvirex.testsupport;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Plays the camera's shutter: Robolectric's ShadowCamera hands the JPEG callback byte[0]; this one
 * hands it the JPEG the test put in sJpeg.
 */
@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {

	/** the JPEG the next takePicture delivers */
	public static byte[] sJpeg;

	@RealObject
	private Camera mReal;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(sJpeg, mReal);
		}
	}
}

/*
 * Robolectric tests for the photo step, where PictureActivity and OnlyPictureActivity host
 * OnlyCameraViewActivity as an embedded child. open() builds the host, gives the child its parent,
 * and fires surfaceCreated then surfaceChanged so the camera can preview. shoot() places the JPEG
 * on ShadowJpegCamera and presses capture. assertAccepted checks the UI state that marks a shot as
 * accepted. Every test starts from the two cameras registered in the setup method.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalvavex.szt.R;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.InvokeSoLib;
import com.jalvirex.testsupport.ShadowJpegCamera;
import com.jalvirex.testsupport.ShadowPhotoSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowJpegCamera.class, ShadowPhotoSurfaceView.class })
public class PictureActivityTest {

	@Before
	public void frontCamera() {
		// Mounted storage, the camera feature, and two cameras (back at id 0, front at id 1), so
		// picking the front camera shows up as id 1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	/** 相机的 240x320 照片：纯色底；face 时中央一个肤色椭圆 */
	private static byte[] photo(boolean face) {
		Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The oval spans 75-165 by 95-225: a 90x130 shape centered at (120,160), the middle of the
		// 240x320 frame. The flat photo has no such region.
		canvas.drawColor(face ? 0xFF404850 : 0xFF808080);
		if (face) {
			Paint skin = new Paint();
			skin.setColor(0xFFE8B898);
			canvas.drawOval(new RectF(75, 95, 165, 225), skin);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static OnlyCameraViewActivity camera(ActivityGroup group) {
		// The child is looked up by the id it was registered under in the host's
		// LocalActivityManager.
		return (OnlyCameraViewActivity) group.getLocalActivityManager().getActivity("CameraViewActivity_TakeInfo");
	}

	/** 启动拍照界面，并像设备那样发出取景面的创建与变化 */
	private static <T extends ActivityGroup> T open(Class<T> cls, Intent intent) {
		T group = Robolectric.buildActivity(cls, intent).setup().get();
		// 宿主缺口：ShadowActivity.getParent() 只回答自己的字段，不是启动子活动的 ActivityGroup
		shadowOf(camera(group)).setParent(group);
		SurfaceView view = camera(group).findViewById(R.id.SurfaceView1);
		FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// surfaceChanged follows surfaceCreated, as on a device, using the view's own width and
		// height.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		return group;
	}

	private static void shoot(Activity a, byte[] jpeg) {
		// The JPEG goes onto ShadowJpegCamera before the click that takes the picture.
		ShadowJpegCamera.sJpeg = jpeg;
		a.findViewById(R.id.camera_btn).performClick();
	}

	private static void assertAccepted(Activity a, boolean accepted) {
		Button capture = a.findViewById(R.id.camera_btn);
		// Accepted means the button shows the preview label, next is clickable and the green frame
		// is hidden. Not accepted is the reverse on all three.
		assertEquals(a.getString(accepted ? R.string.camera_preview_btn : R.string.camera_capture_btn), capture.getText());
		assertEquals(accepted, a.findViewById(R.id.login_btn_next).isClickable());
		assertEquals(accepted ? View.INVISIBLE : View.VISIBLE,
				camera((ActivityGroup) a).findViewById(R.id.GreenSurface).getVisibility());
	}

	// 作业 3：前置相机 + 绿框；未拍照点下一步提示；人脸照通过，下一步把 JPEG 交给引擎并打开 AuthActivity
	@Test
	public void facePhotoIsAcceptedAndGoesToEngineAndAuth() {
		PersonTask person = new PersonTask();
		person.setStrPersonName("张三");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
				.putExtra(MainActivity.PERSONTASK, person);
		PictureActivity a = open(PictureActivity.class, intent);

		// Id 1 is the front camera registered in the setup method.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		FrameLayout holder = a.findViewById(R.id.CameraActivity_TakeInfo);
		// The child's window decor is the first child of the host's frame, so the camera screen is
		// embedded in the host rather than started on its own.
		assertSame(camera(a).getWindow().getDecorView(), holder.getChildAt(0));
		DrawImageView green = camera(a).findViewById(R.id.GreenSurface);
		assertEquals(PictureActivity.DST_CENTER_RECT_WIDTH, green.getCenterRect().width());
		assertNull("无标题栏，绿框不被下推", a.getActionBar());
		assertAccepted(a, false);

		// Pressing next before any shot only shows the picture_none toast and starts nothing.
		a.findViewById(R.id.login_btn_next).performClick();
		assertEquals(a.getString(R.string.picture_none), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// 暂停再恢复，取景面一直在：重新打开的相机也在它上面预览
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		// The camera reopened on resume must be previewing again.
		assertTrue(shadowOf(ShadowJpegCamera.sLastOpened).isPreviewing());

		shoot(a, photo(true));
		assertAccepted(a, true);
		// The accepted frame is kept so its size can be compared with what reaches the engine.
		Bitmap shot = camera(a).getCurFrame();

		a.findViewById(R.id.login_btn_next).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra(MainActivity.PERSONTASK));

		// 引擎数据的第一段即交给它的自拍照 JPEG
		OFDataParam data = new OFDataParam();
		InvokeSoLib.getInstance().getDataBuffer(data);
		// The first 8 bytes are the tag and entry count, read the same way as in AuthActivityTest.
		// Then come the first entry's int length and its JPEG bytes.
		ByteBuffer buf = ByteBuffer.wrap(data.DataBuf, 8, data.DataBuf.length - 8);
		byte[] jpeg = new byte[buf.getInt()];
		buf.get(jpeg);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(shot.getWidth(), sent.getWidth());
		assertEquals(shot.getHeight(), sent.getHeight());
	}

	// 作业 3：无人脸的照片提示并重拍，连续第三次失败后照样通过
	@Test
	public void flatPhotoIsRetakenUntilTheThirdFailure() {
		PictureActivity a = open(PictureActivity.class, new Intent());
		// shownToastCount equal to i proves there is exactly one toast per shot. Only the third
		// face-less shot is accepted.
		for (int i = 1; i <= 3; i++) {
			shoot(a, photo(false));
			assertEquals(a.getString(R.string.picture_face_none), ShadowToast.getTextOfLatestToast());
			assertEquals(i, ShadowToast.shownToastCount());
			assertAccepted(a, i == 3);
		}
		// The third face-less shot is still kept as the current frame.
		assertNotNull(camera(a).getCurFrame());
	}

	// 作业 5：只拍照：通过后下一步以 RESULT_OK 返回 headImage
	@Test
	public void onlyPictureReturnsHeadImage() {
		OnlyPictureActivity a = open(OnlyPictureActivity.class, new Intent());
		shoot(a, photo(true));
		assertAccepted(a, true);
		// Here next finishes the activity itself with RESULT_OK and a headImage bitmap, instead of
		// starting AuthActivity.
		a.findViewById(R.id.login_btn_next).performClick();

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Bitmap head = shadowOf(a).getResultIntent().getParcelableExtra("headImage");
		assertTrue(head.getWidth() > 0);
	}
}

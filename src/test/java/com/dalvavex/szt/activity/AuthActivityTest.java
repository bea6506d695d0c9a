/*
 * Robolectric tests that drive AuthActivity's liveness check with synthetic camera frames. start()
 * builds the activity with a person, finds its embedded camera child, fires surfaceCreated so the
 * camera opens, and records the camera and its preview size. feed() advances the main looper
 * clock, pushes one NV21 frame through the shadow camera, and waits until the processed or dropped
 * frame count moves. A change in the brightness of a central block reads as movement; constant
 * brightness reads as no action. tearDown uses mController, so every test must call start().
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.szt.R;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.szt.util.gCount;
import com.jalvirex.testsupport.ShadowNv21YuvImage;
import com.jalvirex.testsupport.ShadowPhotoSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 活体检测（AuthActivity，由 PictureActivity 打开）与其预览尺寸/帧率设置 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowNv21YuvImage.class, ShadowPhotoSurfaceView.class })
public class AuthActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	// A blank 90x120 bitmap encoded as image bytes. It is handed to the engine as the self photo
	// and expected back, byte for byte, as the first entry of the broadcast data.
	private final byte[] mSelfJpg = BmpUtil.Bitmap2Bytes(Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888));
	private ActivityController<AuthActivity> mController;
	private AuthActivity mAuth;
	private OnlyCameraViewActivity mChild;
	private Camera mCamera;
	private Camera.Size mSize;

	@Before
	public void setUp() {
		// The camera feature plus a front-facing camera at id 0 let the child open a camera. The
		// media info with a 1000 ms duration lets the prompt sounds play.
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// PictureActivity 交给引擎的自拍照
		InvokeSoLib.getInstance().Init();
		InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(mSelfJpg);
	}

	@After
	public void tearDown() {
		App.ExitApp();
		mController.pause().stop().destroy();
	}

	@Test
	public void movingFacePassesAndBroadcastsTheEnginesData() throws Exception {
		start();
		// The first frame starts the first action: a prompt sound plays, both counters read zero,
		// and the five-mark countdown is full.
		feed(face(200), 0);
		assertTrue(PlaySoundInstance.getInstance().IsMediaPlaying());
		assertNotEquals(mAuth.getString(R.string.operation_default), text(R.id.operation_action));
		assertEquals(mAuth.getString(R.string.operation_count1), text(R.id.operation_count));
		assertEquals("0次", text(R.id.operation_success_count));
		assertEquals("0次", text(R.id.operation_fail_count));
		assertEquals(5, checked(R.id.operation_count_time));

		// 3.5 s with unchanged brightness brings up the no-action warning and leaves two of the
		// five marks.
		feed(face(200), 3500);
		assertEquals(mAuth.getString(R.string.hint_msg_nodo_warn), text(R.id.hint_msg));
		assertEquals(2, checked(R.id.operation_count_time));

		// Dropping the block from 200 to 120 counts as the first success. It clears the hint,
		// moves to the second action and refills the countdown.
		feed(face(120), 100);
		assertEquals("", text(R.id.hint_msg));
		assertEquals("1次", text(R.id.operation_success_count));
		assertEquals(mAuth.getString(R.string.operation_count2), text(R.id.operation_count));
		assertEquals(5, checked(R.id.operation_count_time));
		// Two more brightness changes complete the third action. That finishes both activities and
		// sends the broadcast.
		feed(face(200), 100);
		feed(face(120), 100);

		assertTrue(mAuth.isFinishing());
		assertTrue(mChild.isFinishing());
		Intent vivo = null;
		for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
			if ("com.jalvirex.android.account.vivo".equals(i.getAction())) {
				vivo = i;
			}
		}
		// The extra is Base64 of a big-endian stream: a four-byte tag, an entry count, then for
		// each entry an int length followed by that many image bytes.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(vivo.getStringExtra("vivoImg"), Base64.DEFAULT)));
		byte[] tag = new byte[4];
		in.readFully(tag);
		assertEquals("OFDT", new String(tag, "US-ASCII"));
		assertEquals(4, in.readInt()); // 自拍照 + 三个动作的照片
		for (int i = 0; i < 4; i++) {
			byte[] jpg = new byte[in.readInt()];
			in.readFully(jpg);
			if (i == 0) {
				assertArrayEquals(mSelfJpg, jpg);
			} else {
				// 横向预览帧转为竖向，缩到高 240
				Bitmap photo = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
				// Turning the landscape frame to portrait and scaling to height 240 gives width =
				// preview height * 240 / preview width. For a 640x480 preview that is 180, and
				// 180*640/240 gives back 480.
				assertEquals(mSize.height, photo.getWidth() * mSize.width / 240);
				assertEquals(240, photo.getHeight());
			}
		}
		assertEquals(-1, in.read());
	}

	@Test
	public void stillFaceFailsEveryActionAndEndsWithToast() throws Exception {
		start();
		// Each 5 s wait without a brightness change fails one action. After three failures the
		// screen shows the timeout hint, shows a toast, finishes, and the engine holds no action
		// photos.
		feed(face(200), 0);
		for (int i = 0; i < 3; i++) {
			feed(face(200), 5000);
		}
		assertEquals(mAuth.getString(R.string.hint_msg_timeout), text(R.id.hint_msg));
		assertEquals("3次", text(R.id.operation_fail_count));
		assertEquals("0次", text(R.id.operation_success_count));
		assertEquals(mAuth.getColor(R.color.white), ((TextView) mAuth.findViewById(R.id.operation_fail)).getCurrentTextColor());
		assertEquals("活体检测失败", ShadowToast.getTextOfLatestToast());
		assertTrue(mAuth.isFinishing());
		assertTrue(mChild.isFinishing());
		assertEquals(0, InvokeSoLib.getInstance().getOFPhotoNum());
	}

	/** 第 2 项的 AuthActivity 部分：240x320 传给相机子活动，显示帧率时定时显示帧率信息 */
	@Test
	public void smallSurfaceAndFrameInfoFromSettings() throws Exception {
		String[] sizes = mApp.getResources().getStringArray(R.array.surface_size_value);
		// Frame info is switched on and the second surface-size option chosen before start(), so
		// AuthActivity reads them when it launches.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(mApp.getString(R.string.frame_show_key), true)
				.putString(mApp.getString(R.string.surface_size_key), sizes[1]).commit();
		start();
		// The default here is true, so an absent extra would fail; this proves the flag is passed
		// explicitly as false.
		assertFalse(mChild.getIntent().getBooleanExtra(OnlyCameraViewActivity.SURFACE_SIZE_RATE_NAME, true));
		assertEquals(240, mSize.height);

		TextView warning = (TextView) mAuth.findViewById(R.id.CountTime_Warning);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s of real time, idling the main looper each turn so the scheduled
		// frame-info update can post its text.
		while (warning.getText().length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(warning.getText().toString(), warning.getText().toString().matches("\\[\\d+;\\d+\\]照\\d+;处理:\\d+;空:\\d+;丢弃:\\d+"));
	}

	private void start() {
		PersonTask person = new PersonTask();
		person.setStrPersonName("张三");
		person.setStrPersonId("11010119900307663X");
		Intent intent = new Intent(mApp, AuthActivity.class).putExtra(MainActivity.PERSONTASK, person);
		mController = Robolectric.buildActivity(AuthActivity.class, intent).setup();
		mAuth = mController.get();
		mChild = (OnlyCameraViewActivity) mAuth.getLocalActivityManager().getActivity("CameraViewActivity_TakeInfo");
		SurfaceView surface = (SurfaceView) mChild.findViewById(R.id.SurfaceView1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Iterating over a copy keeps the loop stable if a callback adds or removes callbacks
		// during surfaceCreated.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The private mCamera field is read by reflection to reach the shadow camera and its
		// negotiated preview size.
		mCamera = ReflectionHelpers.getField(mChild, "mCamera");
		mSize = mCamera.getParameters().getPreviewSize();
	}

	/** 时钟走过 ms 后送一帧预览，等检测线程处理完 */
	private void feed(byte[] frame, long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// The sum of processed and dropped frames before the push is the baseline. The loop below
		// waits up to about 5 s (1000 x 5 ms) for that sum to change.
		int done = gCount.getProcessFrameCount() + gCount.getDropFrameCount();
		shadowOf(mCamera).invokePreviewCallback(frame);
		for (int i = 0; i < 1000 && gCount.getProcessFrameCount() + gCount.getDropFrameCount() == done; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** NV21 帧：暗背景，中间亮度为 level 的一块（人脸） */
	private byte[] face(int level) {
		int w = mSize.width, h = mSize.height;
		// NV21 holds a full-size Y plane plus interleaved chroma at half that size, so a 640x480
		// frame needs 460800 bytes. The value 128 makes the chroma neutral.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The bright block covers the middle half on both axes, for example x 160-479 and
				// y 120-359 at 640x480. The rest has luma 40.
				boolean inside = x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h * 3 / 4;
				nv21[y * w + x] = (byte) (inside ? level : 40);
			}
		}
		return nv21;
	}

	private String text(int id) {
		return ((TextView) mAuth.findViewById(id)).getText().toString();
	}

	/** 一排图片中显示 check 的个数 */
	private int checked(int id) {
		LinearLayout row = (LinearLayout) mAuth.findViewById(id);
		int n = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			// A mark counts only when its drawable was created from R.drawable.check.
			if (shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.check) {
				n++;
			}
		}
		return n;
	}
}

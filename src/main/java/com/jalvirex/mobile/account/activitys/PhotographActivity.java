/*
 * Shows a full-screen camera built on EditPhotoView, which opens and closes the preview and gets
 * every accelerometer reading while the listener is registered. img_type 3 marks front-camera mode
 * and hides four image views and the top bar, while other types keep back-camera mode and use
 * landscape button backgrounds. Taking a picture stops the view's timer and the sensor. cancel
 * reopens the same camera and restarts both, and ok returns RESULT_OK with an empty intent.
 */
package com.jalvirex.mobile.account.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.tools.EditPhotoView;

public class PhotographActivity extends Activity implements SensorEventListener {

	/* 拍照预览组件 */
	private EditPhotoView photoView = null;
	/* 存储照片数据 */
	public static byte[] byteImage;
	/* 确定 */
	private Button ok = null;
	/* 取消 */
	private Button cancel = null;
	/* 拍照 */
	private Button getPhoto = null;
	/* 前置照相机 */
	private Button getFrontPhoto = null;
	/* 后置照相机 */
	private Button getBehindPhoto = null;
	/* 存储照片数据 */
	private Bitmap ph = null;
	private String mediaId;
	/**
	 * Static and set from the intent in onCreate, so other classes can read the current image type
	 * without an instance.
	 */
	public static String imageType;
	ImageView imageViewZS;
	ImageView imageViewZX;
	ImageView imageViewYS;
	ImageView imageViewYX;
	private RelativeLayout mRelaTop;
	/* 获取传感器 */
	private SensorManager sensorManager = null;
	/* 加速度传感器 */
	private Sensor accelerometer = null;
	private boolean mInitialized = false;
	/**
	 * Holds BEHIND_CAMERA or FRONT_CAMERA, which equal CAMERA_FACING_BACK (0) and
	 * CAMERA_FACING_FRONT (1), so cancel can pass it straight to photoView.open to reopen the same
	 * camera; unless img_type is 3, it starts at 0.
	 */
	private int camerStatus;
	private static final int BEHIND_CAMERA = 0, FRONT_CAMERA = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取页面布局文件
		setContentView(R.layout.photograph);
		// 获取可以操作摄像的对象
		photoView = (EditPhotoView) findViewById(R.id.pv_view);
		ok = (Button) findViewById(R.id.btn_photo_ok);
		cancel = (Button) findViewById(R.id.btn_photo_cancel);
		getPhoto = (Button) findViewById(R.id.btn_get_photo);
		getFrontPhoto = (Button) findViewById(R.id.btn_getfront_photo);
		getBehindPhoto = (Button) findViewById(R.id.btn_getbehind_photo);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registered here with the normal delay; onResume registers again with the UI delay, and
		// onPause removes the listener.
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		imageViewZS = (ImageView) findViewById(R.id.image_zs);
		imageViewZX = (ImageView) findViewById(R.id.image_zx);
		imageViewYS = (ImageView) findViewById(R.id.image_ys);
		imageViewYX = (ImageView) findViewById(R.id.image_yx);
		mRelaTop = (RelativeLayout) findViewById(R.id.rela_top);
		imageType = getIntent().getStringExtra("img_type");
		if (imageType.equals("3")) {
			camerStatus = FRONT_CAMERA;
			imageViewZS.setVisibility(View.INVISIBLE);
			imageViewZX.setVisibility(View.INVISIBLE);
			imageViewYS.setVisibility(View.INVISIBLE);
			imageViewYX.setVisibility(View.INVISIBLE);
			getBehindPhoto.setVisibility(View.VISIBLE);
			getFrontPhoto.setVisibility(View.GONE);
			mRelaTop.setVisibility(View.GONE);
		} else {
			getPhoto.setBackgroundResource(R.drawable.take_photo_land_draw);
			ok.setBackgroundResource(R.drawable.ok_land_draw);
			cancel.setBackgroundResource(R.drawable.cancel_land_draw);
		}

	}

	/**
	 * 获取前置摄像头
	 */
	public void getFrontPhoto(View view) {
		// The focus flag is cleared and the current camera closed before the other one opens; the
		// two switch buttons swap, so only the one for the other camera shows.
		EditPhotoView.ifFoucs = false;
		getBehindPhoto.setVisibility(View.VISIBLE);
		getFrontPhoto.setVisibility(View.GONE);
		camerStatus = FRONT_CAMERA;
		photoView.close();
		photoView.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * 获取后置相机
	 * 
	 * @param view
	 */
	public void getBehindPhoto(View view) {
		EditPhotoView.ifFoucs = false;
		getBehindPhoto.setVisibility(View.GONE);
		getFrontPhoto.setVisibility(View.VISIBLE);
		camerStatus = BEHIND_CAMERA;
		photoView.close();
		photoView.open(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * 点击拍照触发的函数
	 * 
	 * @param view
	 */
	public void getPhoto(View view) {
		try {
			// The shutter is disabled to block a second shot and is enabled again only if taking
			// the picture throws.
			getPhoto.setEnabled(false);
			photoView.takePicture();
			photoView.closeTimecon();
			// Sensor updates stop once a picture is taken and resume in cancel.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			getPhoto.setEnabled(true);
			Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 用于完成拍照 将用户拍摄的照片返回
	 * 
	 * @param view
	 */
	public void ok(View view) {
		Log.e("imageViewZS", imageViewZS.getLeft() + "");
		Intent intent = new Intent();
		// The result intent carries no extras, and the camera is closed before finishing.
		setResult(RESULT_OK, intent);
		photoView.close();
		finish();
	}

	/**
	 * 取消 重新返回预览界面
	 * 
	 * @param view
	 */
	public void cancel(View view) {
		EditPhotoView.ifFoucs = false;
		// Clears the shared image bytes before the preview restarts.
		byteImage = null;
		photoView.close();
		photoView.open(camerStatus);
		photoView.openTimecon();
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
		getPhoto.setVisibility(View.VISIBLE);
		// Restores the preview state: the shutter shows, and ok and cancel are hidden.
		ok.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.INVISIBLE);
	}

	/**
	 * 监听返回键的动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key closes the camera and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			photoView.close();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 屏幕关闭时，销毁相关的信息
	 */
	@Override
	protected void onStop() {
		// Releases the camera whenever the screen stops, not only on ok or back.
		photoView.close();
		super.onStop();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		photoView.onSensorChanged(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the sensor listener is active only while the screen is in
		// front.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sensorManager.unregisterListener(this);
	}

}

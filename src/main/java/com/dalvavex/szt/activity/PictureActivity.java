/*
 * Runs a portrait camera screen that embeds a camera-view activity, lets the user capture a frame
 * and judges it with a native check. On the next step it hands the frame's bytes to the native
 * library and opens AuthActivity. onResume builds the embedded view with _CreateCameraView and
 * registers this activity as the after-picture callback. The capture button triggers
 * takeRectPicture, and AfterTakePicture routes the result through _CheckSelfPhoto and
 * _IsNextOperationAbled. The camera button's label tells which mode the screen is in.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvavex.szt.R;
import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.dalvavex.szt.util.InvokeSoLib;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class PictureActivity extends ActivityGroup implements AfterPictureInterfaceCallBack {

	// Key for the embedded camera activity in the local activity manager; starting and looking it
	// up in _CreateCameraView must use this same value.
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo"; // 相机局部活动名称
	private OnlyCameraViewActivity mCameraView;
	public final static String JPEGBUF_KEY = "jpgBuf";
	// Static fields hold the size from the most recent onCreate; the width is always three
	// quarters of the height.
	public static int DST_CENTER_RECT_WIDTH; // 目标矩形宽高
	public static int DST_CENTER_RECT_HEIGHT;

	private Button mCameraBtn;
	private Button mNextBtn;
	private DrawImageView mGreenSurface;// 绘制绿色框图层

	// Consecutive failed checks, cleared whenever the next step is enabled; with a limit of 3 the
	// third failure in a row enables the next button instead of restarting the preview.
	private short iCheckPhotoCount = 0;
	private short iTotalCheckCount = 3; // 默认连续照片总验证次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);

		// Half the screen height with a floor of 320dp: a 1600-pixel-tall screen gives 800, raised
		// to the 320dp pixel count if that is larger, and the width follows as three quarters.
		DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y / 2;
		if (DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this, 320)) {
			DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this, 320);
		}
		DST_CENTER_RECT_WIDTH = (DST_CENTER_RECT_HEIGHT * 3) / 4;
		// Builds the shared config instance from this context only when it doesn't exist yet;
		// onResume initialises it.
		if (SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}

		mCameraBtn = (Button) findViewById(R.id.camera_btn);
		mCameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_OnCameraBtnClick();
			}
		});

		mNextBtn = (Button) findViewById(R.id.login_btn_next);
		mNextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_OnNextBtnClick();
			}
		});

		App.AddActivity(this);// 加入到活动列表

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 取样信息摄像头必须竖屏方向
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Every resume forces capture mode and a dimmed, disabled next button, so a frame from
		// before the pause can't be sent on.
		if (this.mCameraBtn != null) {
			this.mCameraBtn.setText(R.string.camera_capture_btn);
		}

		if (this.mNextBtn != null) { // 按钮透明度设置
			this.mNextBtn.setAlpha(0.6f);
			this.mNextBtn.setClickable(false);
		}

		// The camera view is rebuilt on each resume, and any failure while building it exits the
		// app.
		if (!this._CreateCameraView()) // 创建相机
		{
			App.ExitApp(); // 退出应用
		}

		if (SharedPrefCfgInstance.getInstance() != null) // 参数初始化
		{
			if (SharedPrefCfgInstance.getInstance().IsInit() == false) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}

		if (InvokeSoLib.getInstance() != null) // 动态库函数初始化
		{
			InvokeSoLib.getInstance().Init();
		}

		// Registered here and released in onPause, so it applies only while this screen is in the
		// foreground.
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		App.setLockScreenAndPattern(this, false); // 解除注册的程序锁广播
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.picture, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// App may consume the key by returning true; otherwise the default handling runs.
		if (App.onKeyDown(this, keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The same rule covers every dispatched key event, which arrives ahead of onKeyDown.
		if (App.dispatchKeyEvent(this, event)) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Logs the preview surface's position and size, using the mCameraView set in onResume.
		SurfaceView surfaceView = (SurfaceView) this.mCameraView.findViewById(R.id.SurfaceView1);

		Log.i("CameraPreview", surfaceView.getLeft() + " " + surfaceView.getTop() + " " + surfaceView.getRight() + " " + surfaceView.getBottom());
		Log.i("CameraPreview", surfaceView.getHeight() + " " + surfaceView.getWidth());
	}

	// Callback registered with the camera view. A passed check enables the next step; a failure
	// either restarts the preview or, after the third in a row, enables the next step anyway.
	// Always returns true.
	@Override
	public boolean AfterTakePicture() {
		if (!this._CheckSelfPhoto()) {
			iCheckPhotoCount++;
			if (iCheckPhotoCount >= iTotalCheckCount) {
				Log.i("CameraPreview", "自动重拍次数到达上限");
				_IsNextOperationAbled(true);
			} else {
				Log.i("CameraPreview", "自动重拍");
				_IsNextOperationAbled(false);
			}
		} else {
			_IsNextOperationAbled(true);
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private boolean _CreateCameraView() {
		LocalActivityManager Mgr = this.getLocalActivityManager();
		if (Mgr == null) {
			return false;
		}

		Intent CameraViewIntent = new Intent(this, OnlyCameraViewActivity.class);
		// These flags ask the manager to reuse the camera activity already held under the key
		// rather than start a new one on a later resume.
		CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);

		FrameLayout fLayout = (FrameLayout) this.findViewById(R.id.CameraActivity_TakeInfo);
		if (fLayout == null) {
			return false;
		}
		// The old decor view is removed before the fresh one is added, since a view can belong to
		// only one parent.
		fLayout.removeAllViews();

		this.mCameraView = (OnlyCameraViewActivity) Mgr.getActivity(CAMERAACTIVITYNAME);
		if (this.mCameraView == null) {
			return false;
		}

		// Clears a frame left from an earlier round so the next button sees none until a new
		// capture.
		this.mCameraView.setmCurFrame(null);
		// Registers this activity only when no callback is present, so repeated resumes leave an
		// existing one in place.
		if (this.mCameraView.getAfterPictureCallback() == null) {
			this.mCameraView.setAfterPictureCallback(this);
		}

		this.mGreenSurface = (DrawImageView) this.mCameraView.findViewById(R.id.GreenSurface);
		// A null view centres the rectangle on the screen, e.g. 720 by 960 on a 1080 by 1920
		// screen gives 180,480 to 900,1440.
		Rect screenCenterRect = _createCenterScreenRect(DST_CENTER_RECT_WIDTH, DST_CENTER_RECT_HEIGHT, null);
		mGreenSurface.setCenterRect(screenCenterRect);
		if (mGreenSurface != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGreenSurface.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			mGreenSurface.setLayoutParams(lp);
			mGreenSurface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mGreenSurface.setVisibility(View.VISIBLE);
		}

		View v = this.mCameraView.getWindow().getDecorView();
		fLayout.addView(v);

		return true;
	}

	// With the preview label showing, a click discards the held frame and restarts the preview;
	// with any other label it captures. The button stays unclickable until _IsNextOperationAbled
	// turns it back on.
	private boolean _OnCameraBtnClick() // 拍照按钮实现
	{
		if (this.mCameraView == null || this.mCameraBtn == null) {
			return false;
		}

		this.mCameraBtn.setClickable(false);
		if (this.mCameraBtn.getText().equals(this.getResources().getString(R.string.camera_preview_btn))) {
			Log.i("CameraPreview", "预览");
			this._IsNextOperationAbled(false);
		} else {
			this.mCameraView.takeRectPicture();
			Log.i("CameraPreview", "拍照");
		}

		return true;
	}

	private boolean _OnNextBtnClick() // 下一步按钮实现
	{
		if (this.mCameraView == null) {
			return true;
		}

		// A missing frame only shows a notice and keeps the user on this screen.
		Bitmap image = this.mCameraView.getCurFrame();
		if (image == null) {
			Toast.makeText(PictureActivity.this, this.getResources().getString(R.string.picture_none), Toast.LENGTH_SHORT).show();
			return false;
		}

		if (InvokeSoLib.getInstance() != null) 
		{
			// Stores the frame's bytes in the native instance; without an instance this is
			// skipped, but AuthActivity still opens.
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(BmpUtil.Bitmap2Bytes(image));
		}

		// Reuses the launching intent so its extras travel on to AuthActivity; this activity is
		// not finished.
		Intent intent = this.getIntent();
		intent.setClass(PictureActivity.this, AuthActivity.class);
		this.startActivity(intent);
		return true;
	}

	// true clears the failure count, hides the green frame, shows the preview label and enables
	// the next button. false restarts the preview, drops the held frame and returns to capture
	// mode. Either way the camera button becomes clickable again.
	private void _IsNextOperationAbled(boolean isAbled) {
		if (this.mCameraView != null) {
			if (isAbled) {
				this.iCheckPhotoCount = 0;
				this.mGreenSurface.setVisibility(View.INVISIBLE);
				this.mCameraBtn.setText(R.string.camera_preview_btn);
				this.mNextBtn.setAlpha(1.0F);
				this.mNextBtn.setClickable(true);
			} else {
				this.mCameraView.startPreview();
				this.mCameraView.setmCurFrame(null);
				this.mGreenSurface.setVisibility(View.VISIBLE);
				this.mCameraBtn.setText(R.string.camera_capture_btn);
				this.mNextBtn.setAlpha(0.6F);
				this.mNextBtn.setClickable(false);
			}

			this.mCameraBtn.setClickable(true);
		}
	}

	// Turns the current frame into a grey buffer and sends it with its size to the native check.
	// Only code 0 passes; codes 1 to 5 show specific messages and negatives a general one. Other
	// codes, or no native instance, fail silently.
	private boolean _CheckSelfPhoto() {
		if (InvokeSoLib.getInstance() != null) {
			int iReturn = -1;

			GrayBmpUtil gray = new GrayBmpUtil();
			gray.PutImg(this.mCameraView.getCurFrame());
			iReturn = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(gray.getGrayImg(), gray.getGrayWidth(), gray.getGrayHeight());

			Log.i("CameraPreview", "========" + iReturn);

			if (iReturn >= 0)// 成功
			{
				if (iReturn == 0) {
					return true;
				} else if (iReturn == 1) {
					Toast.makeText(PictureActivity.this, this.getResources().getString(R.string.picture_face_size), Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 2) {
					Toast.makeText(PictureActivity.this, this.getResources().getString(R.string.picture_face_pose), Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 3) {
					Toast.makeText(PictureActivity.this, this.getResources().getString(R.string.picture_face_position), Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 4) {
					Toast.makeText(PictureActivity.this, this.getResources().getString(R.string.picture_face_more), Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 5) {
					Toast.makeText(PictureActivity.this, this.getResources().getString(R.string.picture_face_none), Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				Toast.makeText(PictureActivity.this, this.getResources().getString(R.string.picture_error), Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return false;
	}

	// Centres a w by h rectangle on v when v has a positive size, else on the screen, and derives
	// the far corner by adding w and h.
	private Rect _createCenterScreenRect(int w, int h, View v) {
		Log.i("CameraPreview", "目标矩形宽高 w：" + w + " h:" + h);
		int x1, y1, x2, y2;

		if (v != null && v.getHeight() > 0 && v.getWidth() > 0) {
			x1 = (v.getWidth() / 2) + v.getLeft() - (w / 2);
			y1 = (v.getHeight() / 2) + v.getTop() - (w / 2);
		} else {
			x1 = DisplayUtil.getScreenMetrics(this).x / 2 - (w / 2);
			y1 = DisplayUtil.getScreenMetrics(this).y / 2 - (h / 2);
		}

		x2 = x1 + w;
		y2 = y1 + h;

		Log.i("CameraPreview", "目标矩形：" + x1 + ":" + y1 + ":" + x2 + ":" + y2);
		return new Rect(x1, y1, x2, y2);
	}
}

/*
 * Runs a portrait camera preview inside an activity, passes every preview frame to the body-check
 * flow, and takes either full JPEG photos or center-cropped ones. onResume opens the last
 * front-facing camera it finds (or camera 0 if there is none). It picks a picture size near the
 * screen or near a 240x320 box, then a preview size matching that picture, and after the first
 * layout it shrinks the SurfaceView to the preview's aspect ratio. The surface callbacks start the
 * preview with mPreviewCallback attached. takePicture and takeRectPicture clear the previewing
 * flag, and their JPEG callbacks rotate the result into mCurFrame, stop the preview and notify the
 * registered AfterPictureInterfaceCallBack. The camera is released on pause, stop and destroy, so
 * every resume reopens it.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.dalvavex.szt.R;
import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.FileUtil;
import com.dalvavex.szt.util.GuidUtil;
import com.dalvavex.szt.util.gCount;

import java.io.File;
import java.util.List;

public class OnlyCameraViewActivity extends Activity implements SurfaceHolder.Callback {
	protected static final String TAG = "CameraPreview";
	/**
	 * Key of a boolean intent extra: when it is true or missing, sizes target the full screen;
	 * when it is false, they target a fixed 240x320 box.
	 */
	public static final String SURFACE_SIZE_RATE_NAME = "SURFACE_SIZE_RATE_BFULL";
	private Camera mCamera;

	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;

	/**
	 * Holds the last photo after rotation; after a rect shot it holds the scaled crop rather than
	 * the full image.
	 */
	private Bitmap mCurFrame = null;
	/**
	 * Holds the chosen preview size once onResume has run; it is sent with every preview frame and
	 * used to fit the surface's aspect ratio.
	 */
	private Size mSize = null;
	/**
	 * Index opened by getCameraInstance; the JPEG callbacks pick their rotation by testing whether
	 * this equals 1.
	 */
	private int mDefaultCameraId = 0;
	private int mNumberOfCameras = 0;
	/**
	 * Timestamp of the previous preview frame, used only to log the interval between frames.
	 */
	private long mLastTime = 0;

	/**
	 * Directory for saved photos, ending in a slash; it stays null when getSDCardRootPath returns
	 * null.
	 */
	private String mPath = null;

	/**
	 * Becomes true when surfaceChanged or startPreview starts the preview, and false when a shot
	 * is requested or the camera is released; it guards capture, startPreview and tap-to-focus.
	 */
	private boolean isPreviewing; // 是否处于预览之中

	/**
	 * Width limit in pixels for the crop kept in mCurFrame; wider crops are scaled down to this
	 * width.
	 */
	public static final float IMG_SCALE = 180F;

	// 通知父类 照片已拍好接口
	private AfterPictureInterfaceCallBack afterPictureCallback = null;

	/**
	 * Crop size in picture pixels, computed on the first takeRectPicture and reused for every
	 * later shot.
	 */
	private Point rectPictureSize = null;

	@SuppressLint("WrongCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.childactivity_camera_view);

		App.AddActivity(this);
		
		if (FileUtil.getSDCardRootPath() == null) {
			Toast.makeText(OnlyCameraViewActivity.this, "SD卡不存在，无法保存测试照片！",
					Toast.LENGTH_SHORT).show();
		} else {
			mPath = FileUtil.getSDCardRootPath() + "/PhotoCache/";// 设置照片存储路径

			File file = new File(mPath);
			if (!file.exists()) {
				file.mkdirs();
			} else {
				// An existing directory is passed to FileUtil.del and then to mkdirs, which
				// recreates it if the delete removed it.
				FileUtil.del(mPath);
				file.mkdirs();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// releaseCamera returns at once when mCamera is null, so calling it again from onStop and
		// onDestroy does nothing more.
		releaseCamera();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Forcing portrait matches the fixed 90-degree display orientation and picture rotation
		// set below.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		boolean isCameraExist = checkCameraHardware(OnlyCameraViewActivity.this);

		if (!isCameraExist) {
			Toast.makeText(OnlyCameraViewActivity.this, "摄像头不存在，请先安装！",
					Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// Create an instance of Camera
			mCamera = getCameraInstance(); // 亦获得 默认摄像头id

			if (mCamera == null) {
				Toast.makeText(OnlyCameraViewActivity.this, "摄像头不可用！程序退出！",
						Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				Log.i(TAG, "h1:" + dm.heightPixels + " w1:" + dm.widthPixels);

				int widthS = 0, heightS = 0;
				boolean isFullScreen = getIntent().getBooleanExtra(
						SURFACE_SIZE_RATE_NAME, true);
				if (!isFullScreen) {
					heightS = 320;
					widthS = 240;
				} else {
					heightS = dm.heightPixels;
					widthS = dm.widthPixels;
				}

				Camera.Parameters sParameters = mCamera.getParameters();
				List<Camera.Size> PictureSize = sParameters
						.getSupportedPictureSizes();
				List<Camera.Size> PreviewSize = sParameters
						.getSupportedPreviewSizes();
				// Height and width are passed in swapped order because camera sizes are landscape:
				// for a 1080x1920 screen, the target ratio is 1920/1080 ≈ 1.78 and the chosen
				// height is the one closest to 1080.
				mSize = getOptimalPreviewSize(PictureSize, heightS, widthS); // 按屏幕尺寸选取 PictureSize

				sParameters.setPictureSize(mSize.width, mSize.height);
				Log.i(TAG, " h2:" + mSize.height + " w2:" + mSize.width);
				// The preview is matched to the chosen picture size so both share one aspect
				// ratio; for example, a 1920x1080 picture asks for a ratio near 1.78 with a height
				// near 1080.
				mSize = getOptimalPreviewSize(PreviewSize, mSize.width,
						mSize.height); // 按照片尺寸选取 PreviewSize

				sParameters.setPreviewSize(mSize.width, mSize.height);
				Log.i(TAG, " h3:" + mSize.height + " w3:" + mSize.width);

				Log.i(TAG, "竖屏画幅90度旋转");
				// A 90-degree display orientation and setRotation(90) target portrait output; the
				// JPEG callbacks below still rotate any decoded bitmap that is wider than tall.
				mCamera.setDisplayOrientation(90);
				sParameters.setRotation(90);
				sParameters.set("orientation", "portrait");

				sParameters.setPictureFormat(ImageFormat.JPEG);
				// This reads a fresh copy of the parameters, so the logged rate comes from before
				// sParameters is applied.
				Log.i(TAG, "帧率：" + mCamera.getParameters().getPreviewFrameRate());
				mCamera.setParameters(sParameters);

				mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView1);
				mSurfaceView.setZOrderOnTop(false);

				ViewTreeObserver vto = mSurfaceView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so the resize runs only after the
						// first layout pass.
						mSurfaceView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						FrameLayout.LayoutParams mLP = (LayoutParams) mSurfaceView
								.getLayoutParams();
						mLP.height = mSurfaceView.getHeight();
						mLP.width = mSurfaceView.getWidth();

						Log.i(TAG, " h4:" + mLP.height + " w4:" + mLP.width);

						// The preview's height and width are passed as the target width and height
						// because the display is turned 90 degrees; for example, a 1080x1800 view
						// with a 1280x720 preview becomes 1012x1800.
						getOptimalSurfaceSize(mLP, mSize.height, mSize.width);
						Log.i(TAG, " h5:" + mLP.height + " w5:" + mLP.width);

					}
				});

				mSurfaceHolder = mSurfaceView.getHolder();

				mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
				mSurfaceHolder.addCallback(this);
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				// 暂停后取景面仍在时不再有回调，直接为新相机开启预览
				if (mSurfaceHolder.getSurface().isValid()) {
					// surfaceChanged uses the mSurfaceHolder and mCamera fields and ignores these
					// arguments.
					surfaceChanged(mSurfaceHolder, PixelFormat.TRANSPARENT, mSurfaceView.getWidth(), mSurfaceView.getHeight());
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return App.onKeyDown(this, keyCode, event);
	}

	// 监听拦截所有键盘事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return App.dispatchKeyEvent(this, event);
	}

	// 触屏取景
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 触屏对焦
			if (mSurfaceView != null && mSurfaceView.getVisibility() == View.VISIBLE
					&& mCamera != null && isPreviewing()) {

				// Focus is only triggered on ACTION_DOWN while the preview runs; the null callback
				// means the focus result is not checked.
				mCamera.autoFocus(null);

			}
		}
		// 返回true表示事件已处理
		return true;
	}

	/**
	 * Restarts the preview on mSurfaceHolder with mPreviewCallback reattached; it sets the
	 * previewing flag only if every step succeeds.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i(TAG, "surfaceChanged");

		// 确保你的预览surface存在
		if (mSurfaceHolder.getSurface() == null) {
			// preview surface 不存在
			return;
		}

		// stop preview before making changes
		try {
			// The frame callback is cleared before stopping, so no frame is delivered while the
			// preview restarts; the stop fails harmlessly when no preview is running.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		} catch (Exception e) {
			// 预览不存在，忽略它！
		}

		// start preview with new settings
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			setPreviewing(true);

		} catch (Exception e) {
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}

	}

	/**
	 * Starts the preview but leaves the previewing flag to surfaceChanged, which Android calls
	 * after the surface is created.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");

		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();

		} catch (Exception e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}

	}

	/**
	 * The camera is left alone here; it is released in onPause, onStop and onDestroy.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");

	}

	// 输出视频帧的回调
	protected PreviewCallback mPreviewCallback = new PreviewCallback() {
		// Each frame is counted and, when a BodyCheckFlowInstance exists, handed to it together
		// with mSize so it knows the frame's dimensions.
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			Log.d(TAG, "预览间隔" + (System.currentTimeMillis() - mLastTime));
			mLastTime = System.currentTimeMillis();

			gCount.IDECameraFrameCount();

			if (data != null && BodyCheckFlowInstance.getInstance() != null) {
				BodyCheckFlowInstance.getInstance().PutImgFrame(data, mSize);
			}
		}
	};

	/**
	 * Passing a non-null shutter callback to takePicture is enough for the camera to play its
	 * shutter sound; the body does nothing.
	 */
	private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	/**
	 * Handles data for jpeg picture
	 */
	private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		// Acts only when the picture format is JPEG, as set in onResume.
		public void onPictureTaken(byte[] data, Camera camera) {

			Camera.Parameters parameters = camera.getParameters();
			int imageFormat = parameters.getPictureFormat();

			if (imageFormat == ImageFormat.JPEG) {

				mCurFrame = BitmapFactory.decodeByteArray(data, 0, data.length);

				Matrix matrix = new Matrix();

				// When id is 1, a portrait or square bitmap is turned 180 degrees and a landscape
				// one 270 degrees; for any other id, only landscape bitmaps are turned 90 degrees,
				// so 1920x1080 becomes 1080x1920.
				if (mCurFrame.getWidth() <= mCurFrame.getHeight()) {

					// 后置旋转90度
					// 前置旋转270度，上下直接倒镜像旋转180度
					if (mDefaultCameraId == 1) {
						matrix.postRotate(180);
					}
				} else {

					// 后置旋转90度
					// 前置旋转270度，上下直接倒镜像旋转180度
					if (mDefaultCameraId == 1) {
						matrix.postRotate(270);
					} else {
						matrix.postRotate(90);
					}

				}

				mCurFrame = Bitmap.createBitmap(mCurFrame, 0, 0,
						mCurFrame.getWidth(), mCurFrame.getHeight(), matrix,
						true);

				// The flag stays false after capture, so startPreview must be called to show the
				// preview again.
				setPreviewing(false);
				mCamera.stopPreview();

				Log.i(TAG, "拍照完");

				if (afterPictureCallback != null) {

					// The listener is called only after mCurFrame holds the rotated image, so
					// getCurFrame returns it.
					afterPictureCallback.AfterTakePicture();
				}

			}
		}
	};

	public void takePicture() {
		if (mCamera != null && isPreviewing()) {
			setPreviewing(false);
			// The flag is cleared before the asynchronous capture, so repeated taps cannot request
			// another shot before this one completes.
			mCamera.takePicture(mShutterCallback, null, mJpegCallback);
		}
	}

	/**
	 * 拍下指定比例的矩形图片
	 */
	Camera.PictureCallback mRectJpegPictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// Rotates exactly like mJpegCallback but skips the format check, then cuts the
			// centered rect.
			mCurFrame = BitmapFactory.decodeByteArray(data, 0, data.length);

			Matrix matrix = new Matrix();

			if (mCurFrame.getWidth() <= mCurFrame.getHeight()) {

				// 后置旋转90度
				// 前置旋转270度，上下直接倒镜像旋转180度
				if (mDefaultCameraId == 1) {
					matrix.postRotate(180);
				}

			} else {

				// 后置旋转90度
				// 前置旋转270度，上下直接倒镜像旋转180度
				if (mDefaultCameraId == 1) {
					matrix.postRotate(270);
				} else {
					matrix.postRotate(90);
				}

			}

			mCurFrame = Bitmap.createBitmap(mCurFrame, 0, 0,
					mCurFrame.getWidth(), mCurFrame.getHeight(), matrix, true);

			// The crop is centered: a 1080x1920 frame with a 600x400 rect starts at (240, 760).
			int widthStartPosi = mCurFrame.getWidth() / 2
					- rectPictureSize.x / 2;
			int heightStartPosi = mCurFrame.getHeight() / 2
					- rectPictureSize.y / 2;

			Log.i(TAG, "拍照矩形：" + widthStartPosi + ":" + heightStartPosi + ":"
					+ rectPictureSize.x + ":" + rectPictureSize.y);

			Bitmap rectPictureBitmap = Bitmap.createBitmap(mCurFrame,
					widthStartPosi, heightStartPosi, rectPictureSize.x,
					rectPictureSize.y);

			// 保存图像
			String strImgPath = mPath + GuidUtil.CreateGuid() + ".jpg";
			Log.i(TAG, "保存的照片路径：" + strImgPath);
			BmpUtil.saveBmpFile(rectPictureBitmap, strImgPath);

			// 保存图像
			strImgPath = mPath + GuidUtil.CreateGuid() + ".jpg";
			Log.i(TAG, "保存的照片路径：" + strImgPath);
			BmpUtil.saveBmpFile(mCurFrame, strImgPath);

			// 缩小 旋转后的矩形图片
			if (rectPictureBitmap.getWidth() > IMG_SCALE) {
				// A 600-pixel-wide crop gives a factor of 180/600 = 0.3 on both axes; crops 180
				// pixels wide or narrower are kept as they are.
				float imgS = IMG_SCALE / rectPictureBitmap.getWidth();
				mCurFrame = BmpUtil.getScaleBitmap(rectPictureBitmap, imgS,
						imgS);
			} else {
				mCurFrame = rectPictureBitmap;
			}

			if (rectPictureBitmap.isRecycled()) {
				rectPictureBitmap.recycle();            
			}
			// The preview is stopped and the flag cleared before the listener runs, so
			// startPreview is needed afterwards.
			mCamera.stopPreview();
			setPreviewing(false);

			if (afterPictureCallback != null) {

				afterPictureCallback.AfterTakePicture();
			}
		}
	};

	/**
	 * 拍下指定比例的矩形图片
	 */
	public void takeRectPicture() {

		if (mCamera != null && isPreviewing()) {

			// The rect is computed once and cached. Later surface size changes do not recompute
			// it.
			// The crop takes the target size of the group that hosts this camera.
			if (rectPictureSize == null) {
				boolean bPicture = getParent() instanceof PictureActivity;
				rectPictureSize = _createCenterPictureRect(
						bPicture ? PictureActivity.DST_CENTER_RECT_WIDTH : OnlyPictureActivity.DST_CENTER_RECT_WIDTH,
						bPicture ? PictureActivity.DST_CENTER_RECT_HEIGHT : OnlyPictureActivity.DST_CENTER_RECT_HEIGHT);
			}

			// The flag is cleared for the same reason as in takePicture: it blocks a second
			// request until the callback has run.
			setPreviewing(false);

			mCamera.takePicture(mShutterCallback, null,
					mRectJpegPictureCallback);
		}

	}

	public void startPreview() {
		// Does nothing while the preview is running or after release, because mCamera is then
		// null.
		if (mCamera != null && !isPreviewing()) {
			mCamera.startPreview();

			setPreviewing(true);
		}
	}

	/**
	 * 释放相机资源
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared before stop and release so no frame reaches a released
			// camera; setting mCamera to null makes the guards in the capture, focus and
			// startPreview methods fail.
			mCamera.setPreviewCallback(null);

			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
			setPreviewing(false);

		}
	}

	public static boolean checkCameraHardware(Context context) {
		// Returns false for a null context as well as for a device without the camera feature.
		if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/** 获取正确的相机实例 */
	public Camera getCameraInstance() {
		Camera c = null;

		try {
			mNumberOfCameras = Camera.getNumberOfCameras();
			CameraInfo cameraInfo = new CameraInfo();

			// The last front-facing index wins; for example, with camera 0 at the back and camera
			// 1 at the front, camera 1 is opened. If no camera faces front, the previous id is
			// kept, which is 0 at first.
			for (int i = 0; i < mNumberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

					mDefaultCameraId = i;
				}
			}

			c = Camera.open(mDefaultCameraId); // attempt to get a Camera instance

		} catch (Exception e) {
			Log.i(TAG, " 摄像头不可用（正被占用或不存在): " + e.getMessage());
			// Camera is not available (in use or does not exist)
		}

		// A failure to open is logged and returned as null, which onResume treats as an unusable
		// camera.
		return c; // returns null if camera is unavailable
	}

	public Bitmap getCurFrame() {
		return mCurFrame;
	}

	public void setmCurFrame(Bitmap mCurFrame) {
		this.mCurFrame = mCurFrame;
	}

	public void setAfterPictureCallback(
			AfterPictureInterfaceCallBack afterPictureCallback) {
		this.afterPictureCallback = afterPictureCallback;
	}

	public AfterPictureInterfaceCallBack getAfterPictureCallback() {
		return this.afterPictureCallback;
	}

	public boolean isPreviewing() {
		return isPreviewing;
	}

	public void setPreviewing(boolean isPreviewing) {
		this.isPreviewing = isPreviewing;
	}

	/**
	 * 获取最优化的分辨率
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {

		final double ASPECT_TOLERANCE = 0.1;

		// 注意：这里传高和宽，是经过反方向的
		double targetRatio = (double) w / h;

		if (sizes == null)
			return null;

		Size optimalSize = null;

		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the
		// requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * 获取最优的surface的大小
	 */
	protected void getOptimalSurfaceSize(FrameLayout.LayoutParams layoutParams,
			int targetWidth, int targetHeight) {
		if (layoutParams == null || layoutParams.height <= 0
				|| layoutParams.width <= 0)
			return;
		if (targetWidth == layoutParams.width
				&& targetHeight == layoutParams.height)
			return;

		double targetRatio = (double) targetWidth / targetHeight;

		int w = layoutParams.width, h = layoutParams.height;
		double ratio = (double) w / h;

		if (ratio < targetRatio) {
			// 根据空间的宽度缩放高
			h = (int) (w / targetRatio);
			if (h > layoutParams.height) {
				h = layoutParams.height;
				w = (int) (h * targetRatio);
			}
		} else {
			// 根据空间的高度缩放宽
			w = (int) (h * targetRatio);
			if (w > layoutParams.width) {
				w = layoutParams.width;
				h = (int) (w / targetRatio);
			}
		}
		layoutParams.height = h;
		layoutParams.width = w;
	}

	/**
	 * When the box fits inside the target, it only fits the aspect ratio; otherwise it scales the
	 * box with its own ratio, using integer arithmetic, to fit inside the target. For example, a
	 * 1000x2000 box with a 720x1280 target first tries 720x1440, which is still too tall, and ends
	 * at 640x1280.
	 */
	protected void getOptimalSurfaceSize2(FrameLayout.LayoutParams layoutParams,
			int targetWidth, int targetHeight) {
		if (layoutParams == null || layoutParams.height <= 0
				|| layoutParams.width <= 0)
			return;

		if (layoutParams.height <= targetHeight
				&& layoutParams.width <= targetWidth) {
			getOptimalSurfaceSize(layoutParams, targetWidth, targetHeight);
			return;
		} else {
			int tempH = 0, tempW = 0;
			boolean bNeedFitH = false;
			if (layoutParams.height > targetHeight) {
				bNeedFitH = true;
			}

			if (bNeedFitH) {
				tempW = targetWidth;
				tempH = layoutParams.height * targetWidth / layoutParams.width;
			}
			if (tempH == 0 || tempH > targetHeight) {
				tempH = targetHeight;
				tempW = layoutParams.width * targetHeight / layoutParams.height;
			}
			layoutParams.width = tempW;
			layoutParams.height = tempH;
		}
	}

	// 创建屏幕中央矩形图片
	private Point _createCenterPictureRect(int rect_width, int rect_height) {

		int wSurfaceView = 0, hSurfaceView = 0;

		Log.i(TAG, "矩形拍照尺寸:w = " + rect_width + " h = " + rect_height);

		if (mSurfaceView == null) {
			// Screen metrics stand in when no surface view exists.
			wSurfaceView = DisplayUtil.getScreenMetrics(this).x;
			hSurfaceView = DisplayUtil.getScreenMetrics(this).y;
		} else {
			wSurfaceView = mSurfaceView.getWidth();
			hSurfaceView = mSurfaceView.getHeight();
		}

		// 默认竖屏
		int wSavePicture = mCamera.getParameters().getPictureSize().height;
		int hSavePicture = mCamera.getParameters().getPictureSize().width;

		// 计算 单位记录点：
		float wRate = wSavePicture / (float) wSurfaceView;
		float hRate = hSavePicture / (float) hSurfaceView;

		int wRectPicture = (int) (rect_width * wRate);
		int hRectPicture = (int) (rect_height * hRate);

		// 矩形图片最大尺寸只可以为最大保存图片尺寸
		if (wRectPicture > wSavePicture) {
			wRectPicture = wSavePicture;
		}

		if (hRectPicture > hSavePicture) {
			hRectPicture = hSavePicture;
		}

		Log.i(TAG, "矩形拍照尺寸:width = " + wRectPicture + " h = " + hRectPicture);

		return new Point(wRectPicture, hRectPicture);

	}
}

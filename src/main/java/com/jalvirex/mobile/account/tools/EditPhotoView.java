/*
 * Camera preview view that opens the front or back camera once its surface exists, shows a
 * portrait preview and takes a JPEG whose bytes are stored in State. The static flag ifFoucs is
 * shared by the touch listener, the autofocus callbacks, onSensorChanged and takePicture:
 * autofocus callbacks set it, device movement clears it, and takePicture fires at once only while
 * it is set. isPreview keeps initCamera from opening a second camera until close resets it. The
 * JPEG callback swaps the hosting Activity's buttons into confirm mode, so that Activity must
 * contain the buttons it looks up.
 */
package com.jalvirex.mobile.account.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.PhotographActivity;
import com.jalvirex.mobile.account.base.State;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍照的类
 *
 */
public class EditPhotoView extends FrameLayout {
    private SurfaceView photoView = null;
    private SurfaceHolder photoHolder = null;
    /**
     * Set after startPreview succeeds and cleared only by close; while true, initCamera does
     * nothing.
     */
    private boolean isPreview = false;
    private Camera camera;
    /**
     * Static, so every instance and callback shares one focus state.
     */
    public static boolean ifFoucs;
    public static boolean ifFirstFoucs = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int width;
    private int height;
    private ImageView imageView;
    /**
     * Holds the last id passed to initCamera, using FRONT_CAMERA (1) and BEHIND_CAMERA (0).
     */
    public static int cameraType;// 0表示后置，1表示前置
    private int FRONT_CAMERA = 1;
    private int BEHIND_CAMERA = 0;

    /**
     * Previous accelerometer reading used by onSensorChanged; mInitialized is false until the
     * first reading is seeded.
     */
    private boolean mInitialized = false;
    private float mLastX = 0.0f;
    private float mLastY = 0.0f;
    private float mLastZ = 0.0f;

    private Context context;

    public EditPhotoView(Context context) {
        super(context);

    }

    /**
     * Only this constructor inflates the layout, wires the surface and stores the context that the
     * JPEG callback and toasts use.
     */
    public EditPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View photoViewLayout = LayoutInflater.from(context).inflate(R.layout.control_photo_view, this, true);
        photoView = (SurfaceView) photoViewLayout.findViewById(R.id.photo_view);
        photoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (camera != null) {
                    try {
                        camera.autoFocus(new Camera.AutoFocusCallback() {

                            @Override
                            public void onAutoFocus(boolean success,
                                                    Camera camera) {
                                if (success)
                                    ifFoucs = true;
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                // Returning false leaves the touch unconsumed, so a touch only adds an autofocus
                // request.
                return false;
            }
        });
        photoHolder = photoView.getHolder();
        photoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initPhotoView();

    }

    public EditPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * The camera is opened only when the surface is created, because setPreviewDisplay needs a
     * live holder; imageType "3" selects the front camera and any other value selects the back
     * camera.
     */
    private void initPhotoView() {
        photoHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (PhotographActivity.imageType.equals("3")) {
                    open(FRONT_CAMERA);
                } else {
                    open(BEHIND_CAMERA);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });

    }

    @SuppressLint("NewApi")
    private void initCamera(int CAMER_STAUTS) {
        cameraType = CAMER_STAUTS;
        if (!isPreview) {
            try {
                // Camera.open()会返回后置Camera实例对象

                if (CAMER_STAUTS == BEHIND_CAMERA) {
                    try {
                        camera = Camera.open();
                        // 获取Camera实例对象
                    } catch (Throwable e) {
                        Toast.makeText(this.context, "无法启动相机服务", Toast.LENGTH_SHORT).show();
                    }
                } else if (CAMER_STAUTS == FRONT_CAMERA && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // Scans the camera ids and opens the first one facing front; if none faces
                    // front, camera stays null.
                    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            try {
                                camera = Camera.open(i);
                                // 获取Camera实例对象
                            } catch (Throwable e) {
                                Toast.makeText(this.context, "无法启动相机服务", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                    }
                }
                if (camera != null) {
                    // Rotates the preview 90 degrees so that a sensor mounted in landscape shows
                    // upright in a portrait screen.
                    int rotationDegree = 90;
                    camera.setDisplayOrientation(rotationDegree);
                    Camera.Parameters parameters = camera.getParameters();

                    // JPEG rotation is set only when imageType is "3": 270 for the front camera
                    // and 90 for the back camera. Other types keep the driver default.
                    if (PhotographActivity.imageType.equals("3")) {
                        if (CAMER_STAUTS == FRONT_CAMERA)
                            parameters.setRotation(270);
                        else
                            parameters.setRotation(90);
                    }
                    parameters.getSupportedPreviewSizes();
                    List<Camera.Size> sizePic = parameters.getSupportedPictureSizes();
                    // The supported picture sizes and a 2592 by 1456 target go to CamerUtil, and
                    // its choice becomes the picture size.
                    Camera.Size picturePic = CamerUtil.getInstance().getPictureSize(sizePic, 2592, 1456);

                    parameters.setPictureSize(picturePic.width, picturePic.height);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    // If the driver rejects the parameters, the preview still starts with its
                    // previous settings.
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    camera.setPreviewDisplay(photoHolder);
                    camera.startPreview();
                    isPreview = true;
                }

            } catch (IOException e) {
                // An IOException from setPreviewDisplay releases the camera, so a later open can
                // try again.
                close();
            }
        }

    }

    /**
     * Autofocus starts right after initialisation; the catch also absorbs the NullPointerException
     * when no camera could be opened.
     */
    public void open(int CAMER_STAUTS) {
        initCamera(CAMER_STAUTS);
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success)
                        ifFoucs = true;
                }
            });
        } catch (Exception e) {
        }
    }

    public void openTimecon() {
    }

    public void closeTimecon() {
    }

    /**
     * Resetting isPreview is what allows the next initCamera call to open a camera again.
     */
    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            isPreview = false;
        }
    }

    /**
     * Does nothing unless a preview is running. If focus is already held it shoots at once;
     * otherwise it focuses first and shoots in the callback whether or not focus succeeded.
     */
    public void takePicture() {
        if (camera != null && isPreview) {
            if (ifFoucs) {
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            } else {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                        }
                    });
                } catch (Exception e) {
                    // 对焦失败也照常拍照
                    camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                }
            }
        }
    }

    /**
     * 快门按下的回调，在这里我们可以设置快门按下时的一些效果，如播放一段声音，但是不能处理拍照得到的图片
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
    /**
     * 取得未经压缩的图片的回调
     */
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] _data, Camera _camera) {
        }
    };
    /**
     * camera.takePicture方法的第三个参数：取得压缩后的图片数据
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        // Hides the shutter and camera-switch buttons, shows OK and cancel, stores the JPEG bytes
        // in State and stops the preview so the captured frame stays on screen. isPreview is left
        // true.
        public void onPictureTaken(byte[] _data, Camera _camera) {
            // The cast requires the view's context to be an Activity whose layout contains all
            // five button ids.
            Button ok = (Button) ((Activity) context).findViewById(R.id.btn_photo_ok);
            Button cancle = (Button) ((Activity) context).findViewById(R.id.btn_photo_cancel);
            Button takePhoto = (Button) ((Activity) context).findViewById(R.id.btn_get_photo);
            Button getfrontPhoto = (Button) ((Activity) context).findViewById(R.id.btn_getfront_photo);
            Button getbehindPhoto = (Button) ((Activity) context).findViewById(R.id.btn_getbehind_photo);
            takePhoto.setVisibility(View.INVISIBLE);
            takePhoto.setEnabled(true);

            getfrontPhoto.setVisibility(View.GONE);
            getbehindPhoto.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
            cancle.setVisibility(View.VISIBLE);

            // Types other than "3" get the landscape OK and cancel drawables.
            if (!PhotographActivity.imageType.equals("3")) {
                ok.setBackgroundResource(R.drawable.ok_land_draw);
                cancle.setBackgroundResource(R.drawable.cancel_land_draw);
            }

            State.getState().setByteImage(_data);
            camera.stopPreview();
            System.gc();
        }
    };

    /**
     * Unlike the other focus callbacks, this one sets ifFoucs even when focusing failed.
     */
    private Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean autoFocusSuccess, Camera focusCamera) {
            ifFoucs = true;
        }
    };

    /**
     * Uses the first reading only to seed the previous values. After that, movement over 0.1 on x
     * or y, or over 1 on z, clears the focus flag, and a still reading triggers autofocus when
     * focus is not held. Example: x goes from 0.00 to 0.15, clearing the flag; at the next reading
     * of 0.16 the deltas are small, so autofocus is requested. A delta of exactly 0.1 matches
     * neither branch.
     */
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        } else {
            float deltaX = Math.abs(mLastX - x);
            float deltaY = Math.abs(mLastY - y);
            float deltaZ = Math.abs(mLastZ - z);
            if (deltaX > 0.1 || deltaY > 0.1 || deltaZ > 1) {
                ifFoucs = false;
            }
            if (deltaX < 0.1 && deltaY < 0.1 && deltaZ < 1) {
                if (ifFoucs == false && camera != null) {
                    camera.autoFocus(myAutoFocusCallback);
                }
            }
            mLastX = x;
            mLastY = y;
            mLastZ = z;
        }
    }

    /**
     * Requests autofocus on each run while a camera is open, and sets the flag only on success.
     */
    class CameraTimerTask extends TimerTask {

        @Override
        public void run() {
            if (camera != null) {
                camera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success)
                            ifFoucs = true;
                    }
                });
            }
        }

    }

}

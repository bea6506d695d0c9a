/*
 * Runs one image capture for a web page. It copies request fields from the launching intent, then
 * either starts the system camera writing to PATH/filename or opens a gallery picker, as the
 * CAMERA_TYPE extra selects. onActivityResult shows a wait dialog and starts a task that shrinks
 * the image to 1400 by 1400 bounds, stores it as a data URI in the static base64Str and posts a
 * code to mHandler. mHandler then shows a toast and finishes, or hands the string and img_type to
 * imgState in the plugin's web view and finishes. Cancelling deletes the file and finishes.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.adf.ui.DialogFrame;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.media.listeners.CameraListenerController;
import com.jalvirex.mobile.account.phonegap.plugins.CarmeraPlugin;
import com.jalvirex.mobile.account.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureUtils;
import com.jalvirex.mobile.account.tools.PortableView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.CordovaWebView;
import org.apache.http.entity.mime.content.FileBody;

/**
 * @Description: 调用相机以及从手机相册获取图片的界面
 */

public class CameraActivity extends BasicActivity {
	/* 返回按钮Id */
	public final static int BACK_BUTTON_ID = 135004162;
	/* 确定按钮 */
	public final static int OK_BUTTON_ID = 135004163;
	/**
	 * Codes that the processing tasks post to mHandler; each code's handling ends the activity.
	 */
	private final static int MSG_SELECT_FAILED = 1;
	private final static int MSG_TAKE_FAILED = 2;
	private final static int MSG_GET_IMAGE_SUCCESS = 3;
	
	private boolean isBig = false; // 是否正在大图
	private byte[] byteImage;
	private String name;
	
	/* 上传图片组件 */
	private LinearLayout displayPanel;
	/* 取消确定按钮 */
	private TextView tvbut_ok = null;
	/* 文件名 */
	private String filename;
	/* 临时存储数据 */
	private FileBody fileBody = null;
	/* 参数 */
	private Parameter param = null;
	/* portableView */
	private PortableView portableView = null;
	/**
	 * It is built on the main thread at the end of onCreate, so handleMessage, with its toasts,
	 * finish() and the web view call, runs on the main thread even when a task posts the message.
	 */
	private Handler mHandler;
	
	public FileBody getFileBody() {
		return fileBody;
	}

	public Parameter getParameter() {
		return param;
	}

	public CordovaWebView getWebView() {
		return portableView.getWebView();
	}

	// 保存图片存放的地址
	private static final String PATH = Environment.getExternalStorageDirectory()
			+ ConfigStore.getConfigValue("business", "VIDEO_SAVE_PATH");

	public String getImageFileName(){
		// For user_id u1 and img_type 4 this gives PATH/u1_4.jpg, the same file used by the
		// camera, the resize step, fileBody and detletPicture.
		return PATH + "/" + filename;
	}
	
	/**
	 * The field is static, so the processing task writes it and returnImageBase64 reads it later
	 * through the class.
	 */
	public static String base64Str = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		name = getIntent().getStringExtra("PHOTO_TYPE");
		
		// 8437760, the default when the extra is missing, selects the camera branch of the switch
		// below, and 8437761 selects the gallery; any other value starts nothing.
		int action = getIntent().getIntExtra("CAMERA_TYPE",
				8437760);

		param = new Parameter();
		// 请求的参数
		param.addParameter("uuid", getIntent().getStringExtra("uuid"));
		param.addParameter("user_id", getIntent().getStringExtra("user_id"));
		param.addParameter("r", getIntent().getStringExtra("rodam"));
		param.addParameter("signMsg", getIntent().getStringExtra("md5"));
		param.addParameter("img_type", getIntent().getStringExtra("img_type"));
		param.addParameter("url", getIntent().getStringExtra("url"));
			param.addParameter("clientinfo", getIntent().getStringExtra("clientinfo"));
		param.addParameter("jsessionid", getIntent().getStringExtra("jsessionid"));
		param.addParameter("funcNo", getIntent().getStringExtra("funcNo"));
		// mobile_no is added only when present, while the other fields are passed as read, null or
		// not.
		if (getIntent().getStringExtra("mobile_no") != null) {
			param.addParameter("mobile_no",
					getIntent().getStringExtra("mobile_no"));
		}
		
		// Any exception here is ignored, and the fields not yet added stay out of param.
		try{
			param.addParameter("id_no", getIntent().getStringExtra("id_no"));
			param.addParameter("client_name", getIntent().getStringExtra("client_name"));
			param.addParameter("mobile_tel", getIntent().getStringExtra("mobile_tel"));
			param.addParameter("qq", getIntent().getStringExtra("qq"));
		}catch(Exception e){
		}
		// The name depends only on the user and the image type, so a new capture for the same pair
		// overwrites the earlier file.
		filename = getFileName(param.getString("user_id") + "_"
				+ param.getString("img_type"));
		
		
		switch (action) {
			case 8437760: // 调用系统相机拍照
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				File f = new File(PATH, filename);
				File dir = f.getParentFile();
				// 如果文件夹不存在就创建文件夹
				if (!dir.exists()) {
					// mkdir creates only the last directory level, so its parent must already
					// exist.
					dir.mkdir();
				}
				// EXTRA_OUTPUT makes the camera write the full image to this file, which case 1 of
				// onActivityResult then reads back.
				Uri imageUri = Uri.fromFile(f);
				//指定存储路径，这样就可以保存原图了
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				
				// Request code 1 routes the result to the camera case of onActivityResult; code 2
				// below routes to the gallery case.
				startActivityForResult(intent, 1); // 采用ForResult打开
				
				break;
			case 8437761: // 从系统相册选择
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				albumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				try {
					startActivityForResult(albumIntent, 2);
				} catch (ActivityNotFoundException e) {
					// Falls back to ACTION_GET_CONTENT when no app handles ACTION_PICK, and keeps
					// request code 2 so the result stays on the gallery path.
					albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					albumIntent.setType("image/*");
					startActivityForResult(albumIntent, 2);
				}
				
				break;
		}
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what) {
					case MSG_SELECT_FAILED:
						try {
							//弹出提示框提示用户重新进行获取用户相册图片信息
							Toast.makeText(CameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
							CameraActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
					case MSG_TAKE_FAILED:
						try {
							Toast.makeText(CameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
							CameraActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
					case MSG_GET_IMAGE_SUCCESS:
						returnImageBase64();
						return;
						
				}
			}
			
		};
	}
	
	/**
	 * 图片buffer已经获取完毕，返回系统
	 */
	private void returnImageBase64(){
		// img_type is escaped before it goes into the JavaScript call, so a quote or backslash in
		// it cannot end the string literal; base64Str is inserted as built.
		String type = param.getString("img_type");
		try {
			CordovaWebView webview = CarmeraPlugin.staWebview;
			webview.sendJavascript("imgState('" + escapeJsString(type) + "','" + base64Str + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// finish() runs whether or not the web view call threw.
		finish();
	}

	/**
	 * 将文本转义为可放入单引号 JavaScript 字符串中的内容
	 */
	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private int dip2px(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 7 at density 1.5 gives 10.5
		// + 0.5 = 11.
		return (int) (pxValue * scale + 0.5f);
	}
	
	 

	private void builderRootPanel(Bitmap img) {
		View view =  LayoutInflater.from(this).inflate(R.layout.uploadcard, null);
		TextView tvbut_ok = (TextView) view.findViewById(R.id.tv_upload);
        ImageView img_preview = (ImageView) view.findViewById(R.id.image_photo);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView img_close = (ImageView) view.findViewById(R.id.image_delete);
        // The ids are replaced with fixed values so the one CameraListenerController can tell the
        // buttons apart; the title and the close image both carry BACK_BUTTON_ID.
        tvbut_ok.setId(OK_BUTTON_ID);
        tv_title.setId(BACK_BUTTON_ID);
        img_close.setId(BACK_BUTTON_ID);
        
        tv_title.setText(name);
        if(img != null){
        	img_preview.setImageBitmap(img);
        }
        
        // 确定按钮
        CameraListenerController listenerController = new CameraListenerController();

		// 注册返回按钮监听事件
        registerListener(EVENT_CLICK,  tv_title,  listenerController);
		// 注册确定按钮监听事件
        registerListener(EVENT_CLICK,  tvbut_ok,  listenerController);
		// 关闭按钮监听事件
        registerListener(EVENT_CLICK,  img_close,  listenerController);
        setContentView(view);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Each exit inside the tasks below closes the dialog again, whether it succeeds or
			// fails.
			final DialogFrame dialog = new DialogFrame(this);
			try {
				dialog.waitDialog("请稍等...", "影像正在处理中", false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Integer.valueOf(ConfigStore
					.getConfigValue("business", "IMG_SIZE"));
			switch (requestCode) {
			case 1:
				try {
					startTask(new CallBack.SchedulerCallBack() {

						@Override
						public void handler(MessageAction messageAction) {
							try {
								System.gc();
								// Reads the file the camera wrote through EXTRA_OUTPUT; if that
								// file is absent, the capture counts as failed.
								File file = new File(PATH + File.separator + filename);
								if(file.exists()){
									Bitmap bitmap = PictureUtils.getSmallBitmap(file.getAbsolutePath(), 1400, 1400);
									// The shrunken bitmap overwrites the original file, so
									// fileBody later points at the smaller image.
									ImageUtil.saveBitmap(bitmap, file.getAbsolutePath());
									base64Str = ImageUtil.bitmapToBase64(bitmap);
									// The data URI prefix is added here, so base64Str holds a
									// whole image URI by the time the success message is handled.
									base64Str = "data:image/jpg;base64,"+base64Str;
								}else{
									// MSG_TAKE_FAILED finishes the activity.
									dialog.unWaitDialog();
									mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								dialog.unWaitDialog();
								mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
								return;
							} 
							// Sent only after base64Str is assigned, so the handler reads the
							// string built from this capture.
							mHandler.sendEmptyMessage(MSG_GET_IMAGE_SUCCESS);
							
							try {
								if (dialog != null) {
									dialog.unWaitDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
				}
				break;
			case 2:
				try {
					// A null result intent carries no URI, so the gallery path fails before any
					// task starts.
					if (data == null) {
						dialog.unWaitDialog();
						mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
						break;
					}
					startTask(new CallBack.SchedulerCallBack() {

						@Override
						public void handler(MessageAction messageAction) {
							try {
								// The picked URI is turned into a file path before decoding, and a
								// failure at that step ends the task with MSG_SELECT_FAILED.
								Uri imgUri = data.getData();
								System.gc();
								String strImgPath = null;
								try {
									strImgPath = ImageUtil.uri2FilePath(
											CameraActivity.this, imgUri);
								} catch (Exception e) {
									e.printStackTrace();
									dialog.unWaitDialog();
									mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
									return;
								}
								
								try {
									System.gc();
									// Unlike the camera path, this leaves the picked file
									// untouched and only builds the string from the shrunken
									// bitmap.
									base64Str = ImageUtil.bitmapToBase64(PictureUtils.getSmallBitmap(strImgPath, 1400, 1400));
									base64Str = "data:image/jpg;base64,"
											+ base64Str;
								} catch (Exception e) {
									e.printStackTrace();
									dialog.unWaitDialog();
									mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
									return;
								}
								mHandler.sendEmptyMessage(MSG_GET_IMAGE_SUCCESS);
								if (dialog != null) {
									dialog.unWaitDialog();
								}
							} catch (Exception e) {
								Logger.info(getClass(), "");
								dialog.unWaitDialog();
								mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
								return;
							}
						}
					});
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
				}

				break;
			default:
				break;
			}
			// Set on every RESULT_OK path, failures included, and always points at PATH/filename,
			// which the gallery path does not write.
			fileBody = new FileBody(new File(PATH, filename));
		} else if (resultCode == RESULT_CANCELED) {
			// 放弃操作 清除图片 ，否则就清除
			detletPicture();
			finish();
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 私有方法，用于对水印进行图片添加水印的操作
	 * @param bitmap
	 * @return
	 */
	private Bitmap addWaterMark(Bitmap bitmap){
		String strText = "思迪信息\n"+Utilities.parseDateTimeToString(new Date(), true);
		
		
		return ImageUtil.doodle (bitmap, ImageUtil.makeWaterMark(strText));
	}
	/**
	 * 将拍摄的照片存为本地文件
	 * 
	 * @param
	 */
	public void saveBitmap(Bitmap bm) {
		File f = new File(PATH, filename);
		File dir = f.getParentFile();
		// 如果文件夹不存在就创建文件夹
		if (!dir.exists()) {
			dir.mkdir();
		}
		FileOutputStream out;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			out = new FileOutputStream(f);
			// Writes JPEG at quality 85 and replaces any earlier content of the file.
			bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			Logger.info(getClass(),
					"CameraActivity中图片保存文件错误", e);
		} catch (IOException e) {
			Logger.info(getClass(), "CameraActivity中图片保存磁盘错误", e);
		}
	}

	/**
	 * 删除保存好的照片
	 */
	public void detletPicture() {

		File f = new File(PATH, filename);
		// Deletes only a regular file that exists, so a missing path or a directory is left as is.
		if (f.isFile() && f.exists()) {
			f.delete();
		}
	}
	
	public static long getBitmapsize(Bitmap bitmap){
		// Byte size of the pixel buffer: an ARGB_8888 bitmap 1000 pixels wide usually has 4000 row
		// bytes, so 800 rows give 3,200,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 根据前缀生成jpg文件名
	 * 
	 * @return 生成的文件名
	 */
	private String getFileName(String prefix) {
		return prefix + ".jpg";
	}

	
}

/*
 * Embeds a camera activity in a portrait screen and turns integer status messages from the
 * body-check flow into hint text, action prompts and rows of check marks. Each resume embeds the
 * camera view, initializes the shared sound, config and check-flow singletons, and gives the flow
 * this activity's Handler so its messages reach OnMsg. When the config enables it, a timer task
 * posts frame counters through the same Handler. On completion, native photos are turned from NV21
 * into rotated, scaled JPEGs and written back, the data buffer is broadcast inside this package as
 * a string, and the app exits.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.szt.R;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.ImageUtil;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.szt.util.gCount;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends ActivityGroup so that its LocalActivityManager can run the camera activity and this
 * layout can host that activity's decor view.
 */
public class AuthActivity extends ActivityGroup {

	/**
	 * Id under which the camera activity is started and then looked up; both calls in
	 * CreateCameraView must use the same id.
	 */
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";

	/**
	 * Working objects for one photo conversion in _getBestPhotoFromBottom; each call overwrites
	 * them.
	 */
	private Bitmap mBMPTemp = null;
	private YuvImage mYuvImg = null;

	/**
	 * Created fresh for each photo and closed in that method's finally block.
	 */
	private ByteArrayOutputStream mOutStream;
	private Bitmap mBitmap;
	private Timer mTimer;
	/**
	 * Records in onPause whether media was playing, so onResume restarts only what onPause paused.
	 */
	private boolean bBeforePauseTickPlay = false;
	
	/**
	 * Built when the activity is constructed, so it is bound to that thread's looper; messages
	 * posted from the flow or the timer thread are handled there, where OnMsg can touch views.
	 */
	private final Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            OnMsg(msg);
        }  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		
		App.AddActivity(this);
		
		//多个地方会使用到所以可以放到这里来
		if(PlaySoundInstance.getInstance() == null) {
			// The one-argument getInstance is called only after the no-argument lookup returned
			// null.
			PlaySoundInstance.getInstance(this);
		}
		
		if(SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}
		
		if(BodyCheckFlowInstance.getInstance() == null) {
			BodyCheckFlowInstance.getInstance(this);
		}
		
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.auth, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// App gets the key first; the default handling runs only when App returns false.
		return App.onKeyDown(this, keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		
		return App.dispatchKeyEvent(this, event) ? true : super.dispatchKeyEvent(event);
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{ 
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
		
		// Runs on every resume and starts the camera activity again under the same id; if the view
		// cannot be embedded, the app exits.
		if(!CreateCameraView())
		{
			App.ExitApp();
		}
		
		if(PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Init();
		}
		
		if(BodyCheckFlowInstance.getInstance() != null) {
			//注意要设置handler
			BodyCheckFlowInstance.getInstance().setHandler(mHandler);
			
			// The handler is set on every resume, but Init runs only while the flow reports it is
			// not yet initialized.
			if(!BodyCheckFlowInstance.getInstance().IsInit()) {
				BodyCheckFlowInstance.getInstance().Init();
			}
		}
		
		if(SharedPrefCfgInstance.getInstance() != null) {
			if(!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}
		
		if(SharedPrefCfgInstance.getInstance().IsFrameShow()){
			if(mTimer == null) {
				mTimer = new Timer();
			}
			
			//3s 延迟，3s执行一次
			mTimer.schedule(new ShowFPSInfo(), 3000, 3000);
		}
		
		if(bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}
		
		App.setLockScreenAndPattern(this, true);
	}

	/**
	 * Runs on the timer thread and only posts a string; the text view is updated in OnMsg case 10
	 * on the handler's thread.
	 */
	class ShowFPSInfo extends TimerTask{     
        public void run(){    
            // The count is in milliseconds and is truncated to whole seconds, so nothing is posted
            // until at least one second has been counted.
            long time = gCount.getTimeCount() / 1000;
            String info = ""; 
            
            if(0 != time)
            {
            	int iCameraFrame = gCount.getCameraFrameCount();
            	
            	// The rate is kept as a hundredfold value: 45 camera frames over 3 s gives 100.0 *
            	// 45 / 3 = 1500, i.e. 15 frames per second.
            	int fCamera = (int)(100.0 * iCameraFrame / time);
                int fProcess = (int)(100.0 * gCount.getProcessFrameCount() / time);
                info = "[" + time + ";" + iCameraFrame + "]照" + fCamera + ";处理:" + fProcess + ";空:" + (gCount.getNullCountTime() / 1000) + ";丢弃:" + gCount.getDropFrameCount();

                if(mHandler != null) {
                	 Message message = new Message();
            		 message.what = 10;
            		 message.obj = info;
            		 mHandler.sendMessage(message); // 将Message对象发送出去
                }
            }
        }   
	}// class   
	
	@Override
	protected void onPause(){
		super.onPause();
		
		App.setLockScreenAndPattern(this, false);
		
		// Read before pausing, so onResume resumes playback only if it was running at this point.
		bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		
		if(bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases each shared singleton that onCreate may have created, then stops the FPS timer
		// so no task posts to a destroyed activity.
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}
		
		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Release();
		}
		
		if (SharedPrefCfgInstance.getInstance() != null) {
			SharedPrefCfgInstance.getInstance().Release();
		}
		
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
	}
	
	/**
	 * Starts OnlyCameraViewActivity through the LocalActivityManager with the surface size rate
	 * from the config, then places its decor view in the CameraActivity_TakeInfo frame. Returns
	 * true only when the manager, the frame and the started activity are all found.
	 */
	@SuppressLint("ResourceAsColor")
	private boolean CreateCameraView() {
		boolean result = false;
		
		LocalActivityManager Mgr = getLocalActivityManager();
		
		if(Mgr != null)
		{
			//create first camera window
			Intent CameraViewIntent = new Intent(this, OnlyCameraViewActivity.class);
			
			// With these flags, starting again under the same id reuses the running camera
			// activity instead of stacking a new one.
			CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			if(SharedPrefCfgInstance.getInstance() != null)
			{
				CameraViewIntent.putExtra("SURFACE_SIZE_RATE_BFULL", SharedPrefCfgInstance.getInstance().getSurfaceSizeRate());
			}
			
			Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);
	
			FrameLayout fLayout = (FrameLayout)findViewById(R.id.CameraActivity_TakeInfo);
	
			if(fLayout != null)
			{
				// Cleared first because every resume adds the decor view again; without this the
				// frame would collect copies.
				fLayout.removeAllViews();
				
				OnlyCameraViewActivity cCameraView = (OnlyCameraViewActivity)Mgr.getActivity(CAMERAACTIVITYNAME);
				if(cCameraView != null)
				{
					//GreenSurface 在不显示自动从findViewById中返回null
					ImageView greenSurface = (ImageView)cCameraView.findViewById(R.id.GreenSurface); 
					if(greenSurface != null)
					{
						greenSurface.setBackgroundResource(R.drawable.shape_corner_line_green);
					}
					
					View v = cCameraView.getWindow().getDecorView();
					fLayout.addView(v);	
					
					result = true;
				}
			}
		}
		
		return result;
	}
	
	
	//注意这个msg是循环从子线程中发出来的
	private void OnMsg(Message msg) {
		
		 Object oText = msg.obj;

		 // Codes 0 to 9 expect obj to be an Integer, which the casts unbox; 0 hint, 1 action, 2
		 // target count and its ring, 3 result highlight, 4 and 5 success and fail totals, 6
		 // countdown, 7 done count, 8 action ring, 9 finish, 10 the FPS string from ShowFPSInfo.
		 switch(msg.what)
		 {
		 	case 0:
		 		if(oText != null) {
					  parseHintMsg((int)oText);
				}
				
				break;
		 	case 1:	
				if(oText != null) {
					  parseTargetOperationAction((int)oText);
				}
				
				break;	
		 	case 2: 
		 		if(oText != null) {
		 			//标题
					parseTargetOperationCount((int)oText);
					//内圈的状态
			 		parseCheckImgView(R.id.operation_count_range, (int)oText);
				}
				
				break;	
		 	case 3:
		 		if(oText != null) {
					  parseOperationResult((int)oText);
				}
				
				break;	
		 	case 4:
		 		if(oText != null) {
					  parseTotalCount(R.id.operation_success_count, (int)oText);
				}
				
				break;	
		 	case 5:
		 		if(oText != null) {
					  parseTotalCount(R.id.operation_fail_count, (int)oText);
				}
				
				break;	
		 	case 6:
		 		if(oText != null) {
					  parseClockTimeCheckImgView(R.id.operation_count_time, (int)oText);
				}
				
				break;	
		 	case 7:
		 		if(oText != null) {
					  parseDoneOperationCount((int)oText);
				}
				
				break;
				
		 	case 8:
		 		if(oText != null) {
					  parseCheckImgView(R.id.operation_action_range, (int)oText);
				}
				
				break;
		 	case 9:
		 		if(oText != null) {
		 			parseFinishBodyCheck((int)oText);
				}
		 		break;
		 	case 10:
		 		String strText = (String)msg.obj;
	            TextView tvWarning = (TextView)findViewById(R.id.CountTime_Warning);
	            tvWarning.setText(strText);
	            break;
            default:
                break;
		 }
	}
	
	/**
	 * Negative values, or a missing view, return false; values above 7 leave the text unchanged
	 * but still return true.
	 */
	private boolean parseHintMsg(int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {
			
			TextView hintTV = (TextView)findViewById(R.id.hint_msg);
			
			if(hintTV != null) {
				if(iReturn == 0)
				{
					hintTV.setText("");
				}
				else if(iReturn == 1)
				{
					hintTV.setText(R.string.hint_msg_nodo_warn);
				}
				else if(iReturn == 2)
				{
					hintTV.setText(R.string.hint_msg_nodo_fail);
				}
				else if(iReturn == 3)
				{
					hintTV.setText(R.string.hint_msg_straight_camera);
				}
				else if(iReturn == 4)
				{
					hintTV.setText(R.string.hint_msg_close_camera);
				}
				else if(iReturn == 5)
				{
					hintTV.setText(R.string.hint_msg_moreface);
				}
				else if(iReturn == 6)
				{
					hintTV.setText(R.string.hint_msg_nobody);
				}
				else if(iReturn == 7)
				{
					hintTV.setText(R.string.hint_msg_timeout);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Values 0 to 3 pick the title text; larger values leave it as it was and still return true.
	 */
	private boolean parseTargetOperationCount(int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {

			TextView operationTV = (TextView)findViewById(R.id.operation_count);
			
			if(operationTV != null) {
				//正常的时候传的是当前的ID
				if(iReturn == 0)
				{
					operationTV.setText(R.string.operation_default);
				}
				else if(iReturn == 1)
				{
					operationTV.setText(R.string.operation_count1);
				}
				else if(iReturn == 2)
				{
					operationTV.setText(R.string.operation_count2);
				}
				else if(iReturn == 3)
				{
					operationTV.setText(R.string.operation_count3);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Values 0 to 6 pick the action prompt; larger values leave it unchanged.
	 */
	private boolean parseTargetOperationAction(int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {
			TextView operationTV = (TextView)findViewById(R.id.operation_action);
			
			if(operationTV != null) {
				if(iReturn == 0)
				{
					operationTV.setText(R.string.operation_default);
				}
				else if(iReturn == 1)
				{
					operationTV.setText(R.string.operation_action_lefthead);
				}
				else if(iReturn == 2)
				{
					operationTV.setText(R.string.operation_action_righthead);
				}
				else if(iReturn == 3)
				{
					operationTV.setText(R.string.operation_action_uphead);
				}
				else if(iReturn == 4)
				{
					operationTV.setText(R.string.operation_action_downhead);
				}
				else if(iReturn == 5)
				{
					operationTV.setText(R.string.operation_action_openmouth);
				}
				else if(iReturn == 6)
				{
					operationTV.setText(R.string.operation_action_closeeye);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 0 brightens the success label, 1 the fail label, and any other non-negative value dims both.
	 */
	private boolean parseOperationResult(int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {
			TextView operationFailTV = (TextView)findViewById(R.id.operation_fail);
			TextView operationSuccessTV = (TextView)findViewById(R.id.operation_success);
			
			if(operationFailTV != null && operationSuccessTV != null) {
				
				//你只要返回0说明成功数+1了，返回1说明失败数+1了
				if(iReturn == 0)
				{
					operationSuccessTV.setTextColor(getResources().getColor(R.color.white));
					operationFailTV.setTextColor(getResources().getColor(R.color.lowwhite));
				}
				else if(iReturn == 1)
				{
					operationFailTV.setTextColor(getResources().getColor(R.color.white));
					operationSuccessTV.setTextColor(getResources().getColor(R.color.lowwhite));
				}
				else
				{
					//两个都没有
					operationFailTV.setTextColor(getResources().getColor(R.color.lowwhite));
					operationSuccessTV.setTextColor(getResources().getColor(R.color.lowwhite));
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Shared by the success and fail totals; the caller's id chooses the view, and values 0 to 3
	 * pick the text.
	 */
	private boolean parseTotalCount(int id, int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {
			TextView operationTV = (TextView)findViewById(id);
			
			if(operationTV != null)
			{
				if(iReturn == 0)
				{
					operationTV.setText(R.string.operation_done_count0);
				}
				else if(iReturn == 1)
				{
					operationTV.setText(R.string.operation_done_count1);
				}
				else if(iReturn == 2)
				{
					operationTV.setText(R.string.operation_done_count2);
				}
				else if(iReturn == 3)
				{
					operationTV.setText(R.string.operation_done_count3);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Marks the first n children enabled but never clears earlier marks, so the row only grows;
	 * values above 3 are ignored. For 2, children 1 and 2 get check2_enable.
	 */
	private boolean parseDoneOperationCount(int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {
			LinearLayout parentLinear = (LinearLayout)findViewById(R.id.operation_count_range);
			
			if(parentLinear != null) {
				//直接传个次数就好了
				if(iReturn >= 0 && iReturn <= 3)
				{
					setCheckAbleImgViewChanged(parentLinear, iReturn);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Checks children 1 to n and unchecks the rest: with 3 children and n = 2, children 1 and 2
	 * are checked and child 3 is not; n = 0 unchecks all.
	 */
	private boolean parseCheckImgView(int checkParentId, int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {
			LinearLayout parentLinear = (LinearLayout)findViewById(checkParentId);
			
			if(parentLinear != null) {
				//直接传个次数就好了
				if(iReturn >= 0)
				{
					setCheckImgViewChanged(parentLinear, 1, iReturn);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Checks positions 6 - n to 5, so the marks fill as n grows. n = 3 checks children 3 to 5; n =
	 * 0 gives the range 6 to 5, which checks none; any n of 5 or more checks 1 to 5.
	 */
	private boolean parseClockTimeCheckImgView(int checkParentId, int iReturn) {
		boolean result = false;
		
		if(iReturn < 0) {
			
		}
		else {
			LinearLayout parentLinear = (LinearLayout)findViewById(checkParentId);
			
			if(parentLinear != null) {
				
				if(iReturn >= 0)
				{
					setCheckImgViewChanged(parentLinear, 6 - iReturn, 5);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * A negative result exits with a failure toast. Zero collects the photos and data and
	 * broadcasts them (the failure toast when the data can't be read), other values show the
	 * failure toast. In every branch the app exits and the method returns false.
	 */
	private boolean parseFinishBodyCheck(int iReturn) {
		if(iReturn < 0) {
			App.ExitApp();
			Toast.makeText(AuthActivity.this, "活体检测失败", Toast.LENGTH_LONG).show();
		}
		else {
			if(BodyCheckFlowInstance.getInstance() != null) {
				// Releases the flow before the results are read; the photos and data come from
				// InvokeSoLib by index.
				BodyCheckFlowInstance.getInstance().Release();
			}
			
			if(0 == iReturn) {
				String strPhoto = "";
				
				//获取所有的图片
				
				int iTotalCount = 0;
				
				if(InvokeSoLib.getInstance() != null)
				{
					iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
					Log.i("CA2", "???????????????:"+iTotalCount);
				}
				
				// Each index from 0 to count - 1 is converted; the filled NV21PhotoBufParam is
				// dropped here because the JPEG is written back to the native library under the
				// same index.
				for(int i = 0; i < iTotalCount; i++) {
					NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
					_getBestPhotoFromBottom(outImgParam, i);
				}
				
				//获取OF数据
				OFDataParam outParam = new OFDataParam();
				// Null here means the native data could not be read or converted.
				strPhoto = _getOFDataFromBottom(outParam);
				if (strPhoto == null) {
					// 检测数据读取失败，按检测失败处理
					Toast.makeText(AuthActivity.this, "活体检测失败", Toast.LENGTH_LONG).show();
					App.ExitApp();
					return false;
				}
				
				Intent intent = new Intent("com.jalvirex.android.account.vivo");
				// Setting the package limits delivery to receivers inside this app.
				intent.setPackage(getPackageName());
				intent.putExtra("vivoImg", strPhoto);
				sendBroadcast(intent);
			}
			else {
				Toast.makeText(AuthActivity.this, "活体检测失败", Toast.LENGTH_LONG).show();
			}

			App.ExitApp();
		}

		return false;
	}
	
	/**
	 * NV21 buffer to JPEG at quality 100, decoded to a Bitmap, rotated -90 degrees and scaled,
	 * compressed by ImageUtil, then stored back by index. Returns true only when every step
	 * finished; an exception is printed and gives false.
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex){
		boolean bResult = false;
		
		try{
			if(InvokeSoLib.getInstance() != null)
			{
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam); 
			}
			 
			Log.i("CA2", "\ufffd\ufffd\u01acsize:"+outParam.FeatureBuf.length);
			if (outParam.FeatureBuf != null) {

				mOutStream = new ByteArrayOutputStream();
				
				mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());
				
				//旋转  
                Matrix matrix = new Matrix();  
                // The scale is computed from the height before rotation, and that side becomes the
                // width: 640x480 gives ratio 180 / 480 = 0.375 and a 180x240 result.
                matrix.postRotate(-90);  
                //然后进行缩放
                if(mBMPTemp.getHeight() > 180.0F) {
                	float ratio = 180.0F / mBMPTemp.getHeight();
                	
                    matrix.postScale(ratio, ratio);
                }
                //放在这里直接旋转
                mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true); 
                
                //压缩
                mBMPTemp = ImageUtil.compressImage(mBMPTemp);
                
                byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
				
				bResult = true;
			}
		}catch(Exception e){
            e.printStackTrace();
        }finally{
        	//注意YuvImage直接置空，因为里面基本引用了outParam.FeatureBuf数据
        	
			try {
				if (mOutStream != null)
					mOutStream.close();
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		
		return bResult;
	}
	
	
	 /**
	  * Asks InvokeSoLib to fill outParam, then turns DataBuf into a string with
	  * Base64ImgUtil.GetImageStr. Returns null when the buffer is null or any step throws.
	  */
	 private String _getOFDataFromBottom(OFDataParam outParam){
	        String temp = null;
	        try{
				if(InvokeSoLib.getInstance() != null)
				{
					InvokeSoLib.getInstance().getDataBuffer(outParam);
				}
				
	            Log.i("CA2", "\ufffd\ufffdsize:"+outParam.DataBuf.length);
	            if(outParam.DataBuf!=null){
	               temp= Base64ImgUtil.GetImageStr(outParam.DataBuf);
	            }
	 
	       }catch(Exception e){
	            e.printStackTrace();
	        
	       }
	        return temp;
	    }

	 
	/**
	 * Children are counted from 1; positions iStart to iEnd inclusive get the check image and all
	 * others the uncheck image, so each child must be an ImageView.
	 */
	private boolean setCheckImgViewChanged(LinearLayout ParentLinear, int iStart, int iEnd) {
		boolean result = false;
		
		if(ParentLinear != null) {
			for(int i = 1; i <= ParentLinear.getChildCount(); i++) {
				ImageView img = (ImageView)ParentLinear.getChildAt(i - 1);
				
				if(iStart <= i && i <= iEnd) {
					img.setImageResource(R.drawable.check);
				}
				else {
					img.setImageResource(R.drawable.uncheck);
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Only sets the enabled image on positions 1 to iStart and never resets the rest, unlike
	 * setCheckImgViewChanged.
	 */
	private boolean setCheckAbleImgViewChanged(LinearLayout ParentLinear, int iStart) {
		boolean result = false;
		
		if(ParentLinear != null) {
			for(int i = 1; i <= ParentLinear.getChildCount(); i++) {
				ImageView img = (ImageView)ParentLinear.getChildAt(i - 1);
				
				if(1 <= i && i <= iStart) {
					img.setImageResource(R.drawable.check2_enable);
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	

}
